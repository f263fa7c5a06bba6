// Stand-in for the Sinch voice-calling SDK: the builder of a client; only the user id is kept (stubs/).
package com.sinch.android.rtc;

import android.content.Context;

/**
 * Collects the client settings. Keys, secret and host are accepted and ignored, as no server is
 * contacted.
 */
public class SinchClientBuilder {

    private String userId;

    SinchClientBuilder() {
    }

    public SinchClientBuilder context(Context context) {
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String applicationSecret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        return new SinchClient(userId);
    }
}
