/*
 * Parse record in the PendingUser class keeping a unique list of phone numbers plus a name and an
 * avatar file; setters only stage changes until the caller saves.
 */
package com.ixnedex.model;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//This class stores the Users who are not registered at current moment
@ParseClassName("PendingUser")
public class PFPendingUser extends ParseObject {

    public void addPendingFriendPhoneNums(List<String> phoneNum){
        // A null list removes the phones field entirely instead of adding nothing; a non-null list
        // appends only numbers not already present.
        if (phoneNum != null) {
            addAllUnique("phones", phoneNum);
        } else {
            remove("phones");
        }
    }
    public void deletePendingFriendPhoneNums(List<String> phoneNum){
        removeAll("phones", phoneNum);
    }

    public List<String> getPendingFriendPhoneNumbers(){
        // Returns a fresh copy of the phones array; if the field is missing or unreadable, the
        // exception is printed and an empty list is returned.
        List<String> pendingNumbers = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("phones");
            for (int i = 0; i < array.length(); i++) {
                pendingNumbers.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return pendingNumbers;
    }

    public void setName(String name)
    {
        put("name", name);
    }
    public String getName()
    {
        return getString("name");
    }
    public void setAvatar(ParseFile image)
    {
        put("avatar", image);
    }
    public ParseFile getAvatar()
    {
        return getParseFile("avatar");
    }

    /**
     * Starts a server query over the PendingUser class with results typed as PFPendingUser.
     */
    public static ParseQuery<PFPendingUser> getUserQuery(){
        return ParseQuery.getQuery(PFPendingUser.class);
    }

}
