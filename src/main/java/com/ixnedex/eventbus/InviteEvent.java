package com.ixnedex.eventbus;

import com.ixnedex.model.Contact;

/**
 * Carries a non-registered contact to invite
 */
public class InviteEvent {
    public final Contact contact;
    public InviteEvent(Contact _contact)
    {
        contact = _contact;
    }

}
