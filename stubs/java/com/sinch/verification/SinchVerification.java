// Stand-in for the Sinch SMS verification SDK: makes verifications without sending any SMS (stubs/).
package com.sinch.verification;

/**
 * Entry point: a config builder and SMS verifications.
 */
public class SinchVerification {

    private SinchVerification() {
    }

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    public static Verification createSmsVerification(Config config, String number, VerificationListener listener) {
        return new Verification(number, listener);
    }
}
