package com.ixnedex.eventbus;

import com.ixnedex.model.PFUser;

/**
 * Listener when chatHistory list item selected.
 */
public class ChatLogUserSelectEvent {
    public PFUser user = null;
    public ChatLogUserSelectEvent(PFUser _user) {
        user = _user;
    }
}
