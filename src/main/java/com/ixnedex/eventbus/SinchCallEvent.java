/*
 * Immutable event holding one PFAlarm, set once in the constructor.
 */
package com.ixnedex.eventbus;

import com.ixnedex.model.PFAlarm;

/**
 * Reserved for SinchService events
 */
public class SinchCallEvent {
    public final PFAlarm alarm;

    public SinchCallEvent(PFAlarm alarm) {
        this.alarm = alarm;
    }
}
