// Stand-in for the Sinch voice-calling SDK: why a call ended (stubs/).
package com.sinch.android.rtc.calling;

/**
 * NONE while the call goes on. TIMEOUT and FAILURE are never given here.
 */
public enum CallEndCause {
    NONE,
    TIMEOUT,
    NO_ANSWER,
    DENIED,
    HUNG_UP,
    FAILURE,
    CANCELED
}
