package com.ixnedex.eventbus;

import com.ixnedex.model.PFAlarm;

/**
 * Event to edit selected alarm information or add a new alarm.
 */
public class AlarmSettingEvent {
    public final PFAlarm alarm;
    public AlarmSettingEvent(PFAlarm _alarm)
    {
        alarm = _alarm;
    }

}
