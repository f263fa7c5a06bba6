package com.ixnedex.eventbus;

import com.ixnedex.model.PFAlarm;

/**
 * Listener when an alarm is selected to be opened
 */
public class AlarmSelectedEvent {
    public final PFAlarm alarm;
    public AlarmSelectedEvent(PFAlarm _alarm)
    {
        alarm = _alarm;
    }

}
