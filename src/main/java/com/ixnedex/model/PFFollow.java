/*
 * Parse record in the Follows class that links an owner user, also stored as an id string, to a
 * follower array of id strings.
 */
package com.ixnedex.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@ParseClassName("Follows")
public class PFFollow extends ParseObject
{
    public void setOwner(PFUser user)
    {
        put("owner", user);
    }
    public PFUser getOwner()
    {
        return (PFUser) getParseUser("owner");
    }
    public void setOwnerUserID(String userID)
    {
        put("owner_userID", userID);
    }
    public String getOwnerUserID()
    {
        return getString("owner_userID");
    }

    public void addFollowers(List<String> followers)
    {
        // addAllUnique appends only ids not already in the follower array, so repeated ids are
        // ignored.
        addAllUnique("follower", followers);
    }

    public void deleteFollowers(List<String> followers)
    {
        // removeAll drops every listed id found in the array; ids that are not present are
        // ignored.
        removeAll("follower", followers);
    }
    //get the followers as a list
    public List<String> getFollowers(){
        // Copies the follower JSON array into a new list; when the field is missing, getJSONArray
        // returns null, the loop throws, and the catch leaves the list empty.
        List<String> followers = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("follower");
            for (int i = 0; i < array.length(); i++) {
                followers.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return followers;
    }

    public static ParseQuery<PFFollow> getQuery()
    {
        return ParseQuery.getQuery(PFFollow.class);
    }
}
