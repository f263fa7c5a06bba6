// Stand-in for the Sinch SMS verification SDK: the settings of a verification (stubs/).
package com.sinch.verification;

/**
 * Carries nothing, as no server is contacted.
 */
public class Config {

    Config() {
    }
}
