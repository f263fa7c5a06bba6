/*
 * Immutable event carrying a list of TeamMember entries; the constructor stores the given list
 * reference itself.
 */
package com.ixnedex.eventbus;

import com.ixnedex.model.TeamMember;

import java.util.List;

/**
 * Showing list of alarm participators
 */
public class ShowAllUserEvent {
    public final List<TeamMember> users;

    public ShowAllUserEvent(List<TeamMember> users) {
        this.users = users;
    }
}
