// Stand-in for the Sinch voice-calling SDK: the client listener with an extra notification callback (stubs/).
package com.sinch.android.rtc.internal.client;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;

/**
 * onNotification is never called here.
 */
public interface InternalSinchClientListener extends SinchClientListener {

    void onNotification(SinchClient client, String s, String s1);
}
