// Stand-in for the Sinch SMS verification SDK: the result of a started verification (stubs/).
package com.sinch.verification;

/**
 * Handed to onInitiated; carries nothing.
 */
public class InitiationResult {

    InitiationResult() {
    }
}
