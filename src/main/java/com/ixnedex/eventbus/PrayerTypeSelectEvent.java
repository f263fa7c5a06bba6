package com.ixnedex.eventbus;

/**
 * Posted when a prayer type is selected
 */
public class PrayerTypeSelectEvent {
    public final int prayerType;
    public PrayerTypeSelectEvent(int _type){
        prayerType = _type;
    }
}
