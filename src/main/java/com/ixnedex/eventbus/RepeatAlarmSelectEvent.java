package com.ixnedex.eventbus;

import java.util.HashMap;

/**
 * Carries the repeat day selection of an alarm
 */
public class RepeatAlarmSelectEvent {
    public final HashMap<String, Boolean> repeatSelect;
    public RepeatAlarmSelectEvent(HashMap<String, Boolean> _selectInfo)
    {
        repeatSelect = _selectInfo;
    }
}
