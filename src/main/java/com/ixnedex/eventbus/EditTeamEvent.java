/*
 * Immutable event pairing one PFTeam with an integer type code for its subscribers.
 */
package com.ixnedex.eventbus;

import com.ixnedex.model.PFTeam;

public class EditTeamEvent {
    public final PFTeam team;
    public final int type;
    public EditTeamEvent(PFTeam _team, int _type)
    {
        team = _team;
        type = _type;
    }

}
