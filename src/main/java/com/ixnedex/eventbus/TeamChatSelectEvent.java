/*
 * Immutable event that hands one PFTeam to its subscribers.
 */
package com.ixnedex.eventbus;

import com.ixnedex.model.PFTeam;

public class TeamChatSelectEvent {
    public final PFTeam team;
    public TeamChatSelectEvent(PFTeam _team)
    {
        team = _team;
    }

}
