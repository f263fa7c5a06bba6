package com.ixnedex.eventbus;

import com.sinch.android.rtc.calling.Call;

/**
 * Posted when a call happens
 */
public class IncomingCallEvent {
    public final Call call;

    public IncomingCallEvent(Call call) {
        this.call = call;
    }
}
