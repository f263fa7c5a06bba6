/*
 * Parse record in the Team class holding a name, an avatar, a team number and three string-id
 * arrays for admins, members and pending members. Add methods merge ids with addAllUnique and
 * delete methods call removeAll, both only staging changes until the caller saves. Each array
 * getter copies its JSON array into a new list and falls back to an empty list on any read
 * failure.
 */
package com.ixnedex.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A team among users with admins, members and pending members
 */
@ParseClassName("Team")
public class PFTeam extends ParseObject {
    public void setTeamName(String fullName){put("full_name", fullName);}
    public String getTeamName(){return getString("full_name");}
    /**
     * Ids already in members are skipped, so adding an existing member changes nothing.
     */
    public void addTeamMembers(List<String>memberIds){addAllUnique("members", memberIds);}
    public void addTeamAdmins(List<String> admins){ addAllUnique("admins", admins);}
    public List<String> getTeamAdmins(){
        // If the admins array is missing, the loop throws, the catch prints it, and an empty list
        // is returned.
        List<String> admins = new ArrayList<>();
        admins.clear();
        try {
            JSONArray array = this.getJSONArray("admins");
            for (int i = 0; i < array.length(); i++) {
                admins.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return admins;
    }
    /**
     * removeAll drops every listed id found in admins; ids that are not present are ignored.
     */
    public void deleteAdmins(List<String> admins) {
        removeAll("admins", admins);
    }
    public void deleteMembers(List<String>members) {
        removeAll("members", members);
    }

    public List<String> getTeamMembers(){
        List<String> members = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("members");
            for (int i = 0; i < array.length(); i++) {
                members.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return members;
    }
    public void addPendingTeamMembers(List<String>pendingMemberIds){addAllUnique("pending_members", pendingMemberIds);}
    public void deletePendingMembers(List<String>pendingMemberIds) {removeAll("pending_members", pendingMemberIds);}
    public List<String> getPendingTeamMembers(){
        List<String> members = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("pending_members");
            for (int i = 0; i < array.length(); i++) {
                members.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return members;
    }
    public void setAvatar(ParseFile avatar) {
        // Passing null removes the avatar field rather than storing a null value.
        if (avatar != null) {
            put("avatar", avatar);
        } else {
            remove("avatar");
        }
    }

    public ParseFile getAvatar() {
        return getParseFile("avatar");
    }
    public void setTeamNumber(int number){put("teamNumber", number);}
    /**
     * getInt returns 0 when teamNumber was never set.
     */
    public int getTeamNumber(){return getInt("teamNumber");}
    public static ParseQuery<PFTeam> getQuery()
    {
        return ParseQuery.getQuery(PFTeam.class);
    }
}
