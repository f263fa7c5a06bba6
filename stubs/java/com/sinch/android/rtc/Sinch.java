// Stand-in for the Sinch voice-calling SDK: the entry point that builds a client (stubs/).
package com.sinch.android.rtc;

/**
 * Hands out client builders. Calls are connected inside this process only; there is no audio.
 */
public class Sinch {

    private Sinch() {
    }

    public static SinchClientBuilder getSinchClientBuilder() {
        return new SinchClientBuilder();
    }
}
