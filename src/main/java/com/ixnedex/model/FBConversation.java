/*
 * Plain mutable conversation summary with a room id, a date string, another user, a team and two
 * flags.
 */
package com.ixnedex.model;

public class FBConversation {
    public String roomId;
    public String lastDate;
    public boolean isTeam;
    public PFUser otherUser;
    public PFTeam team;
    public boolean isNewMessage;
}
