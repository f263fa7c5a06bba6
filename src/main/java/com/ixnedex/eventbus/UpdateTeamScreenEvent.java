package com.ixnedex.eventbus;

/**
 * Signals whether the team screen needs to be updated
 */
public class UpdateTeamScreenEvent {
    public final boolean isUpdate;
    public UpdateTeamScreenEvent(boolean _update)
    {
        isUpdate = _update;
    }
}
