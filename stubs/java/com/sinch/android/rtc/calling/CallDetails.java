// Stand-in for the Sinch voice-calling SDK: the details of a call, here only why it ended (stubs/).
package com.sinch.android.rtc.calling;

/**
 * The end cause is NONE until the call ends.
 */
public class CallDetails {

    private CallEndCause endCause = CallEndCause.NONE;

    CallDetails() {
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    void setEndCause(CallEndCause endCause) {
        this.endCause = endCause;
    }
}
