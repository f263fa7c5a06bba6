package com.ixnedex.eventbus;

/**
 * Listening when the wake interval is changed.
 */
public class WakeIntervalSelectEvent {

    public final int selectedInterval;

    public WakeIntervalSelectEvent(int interval){
        this.selectedInterval = interval;
    }
}
