// Stand-in for the Sinch SMS verification SDK: the listener of one verification (stubs/).
package com.sinch.verification;

/**
 * Called on the main thread.
 */
public interface VerificationListener {

    void onInitiated(InitiationResult result);

    void onInitiationFailed(Exception e);

    void onVerified();

    void onVerificationFailed(Exception e);
}
