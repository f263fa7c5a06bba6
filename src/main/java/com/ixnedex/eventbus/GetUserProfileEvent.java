package com.ixnedex.eventbus;

import com.ixnedex.model.PFUser;

/**
 * Listener when user profile is retrieved and the sender is notified
 */
public class GetUserProfileEvent {
    public final PFUser user;
    public GetUserProfileEvent(PFUser _user)
    {
        user = _user;
    }

}
