// Stand-in for the Sinch SMS verification SDK: the builder of a Config; its settings are ignored (stubs/).
package com.sinch.verification;

import android.content.Context;

/**
 * Accepts the settings; no server is contacted, so none of them is kept.
 */
public class ConfigBuilder {

    ConfigBuilder() {
    }

    public ConfigBuilder applicationKey(String applicationKey) {
        return this;
    }

    public ConfigBuilder context(Context context) {
        return this;
    }

    public Config build() {
        return new Config();
    }
}
