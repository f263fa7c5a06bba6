// Stand-in for the Sinch voice-calling SDK: the listener for calls to a started client (stubs/).
package com.sinch.android.rtc.calling;

/**
 * Called on the main thread with the callee's own Call.
 */
public interface CallClientListener {

    void onIncomingCall(CallClient callClient, Call call);
}
