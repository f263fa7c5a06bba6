package com.ixnedex.eventbus;

import com.ixnedex.model.PFAlarm;

/**
 * Notification event for a team alarm
 */
public class TeamAlarmNotifyEvent {
    public final PFAlarm alarm;
    public TeamAlarmNotifyEvent(PFAlarm _alarm){
        alarm = _alarm;
    }
}
