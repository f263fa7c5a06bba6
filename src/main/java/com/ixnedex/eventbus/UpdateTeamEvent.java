package com.ixnedex.eventbus;

/**
 * Signals whether there are changes in teams
 */
public class UpdateTeamEvent {
    public final boolean isUpdate;
    public UpdateTeamEvent(boolean _update)
    {
        isUpdate = _update;
    }
}
