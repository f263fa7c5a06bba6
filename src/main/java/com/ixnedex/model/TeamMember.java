/*
 * Wraps an untyped member object with a type code and an admin flag.
 */
package com.ixnedex.model;

public class TeamMember {

    public int memberType;
    public Object member;
    public boolean isAdmin = false;
}
