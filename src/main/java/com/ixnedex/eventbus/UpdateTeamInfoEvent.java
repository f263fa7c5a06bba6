package com.ixnedex.eventbus;

/**
 * Signals whether team information has changed
 */
public class UpdateTeamInfoEvent {
    public final boolean isUpdate;
    public UpdateTeamInfoEvent(boolean _update)
    {
        isUpdate = _update;
    }
}
