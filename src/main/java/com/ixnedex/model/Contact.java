/*
 * Mutable holder for one phone contact: display data, phone numbers and status flags, optionally
 * linked to a PFUser or a PFPendingUser.
 */
package com.ixnedex.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact data model
 */
public class Contact {

    public String userName = "";
    public String userCode = "";
    public Bitmap avatar = null;
    public List<String> telephones = null;
    public Boolean isRegistered = false;
    public Boolean isRegisteredAsPending = false;
    public Boolean attemptToAdd = false;
    public Boolean alreadyAdded = false;
    public PFUser user = null;
    public PFPendingUser pendingUser = null;

    public Contact()
    {
        // The telephones list starts empty rather than null, so callers can add numbers without a
        // null check.
        telephones = new ArrayList<>();
    }

    @Override
    public boolean equals(Object obj) {
        Contact user = (Contact) obj;
        // Contacts are equal only when both have a linked user with the same object id; a contact
        // without a user never equals anything, itself included, and a non-Contact argument fails
        // on the cast.
        return user.user != null && this.user != null && this.user.getObjectId().equals(user.user.getObjectId());
    }
}
