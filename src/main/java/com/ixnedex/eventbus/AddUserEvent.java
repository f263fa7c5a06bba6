package com.ixnedex.eventbus;

import com.ixnedex.model.PFUser;

import java.util.List;

/**
 * Carries a single added user or a list of added users.
 */
public class AddUserEvent {
    public PFUser user = null;
    public List<PFUser> pfUserList = null;
    public AddUserEvent(PFUser _user)
    {
        user = _user;
    }
    public AddUserEvent(List<PFUser> _users){pfUserList = _users;}
}
