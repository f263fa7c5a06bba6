/*
 * Application user stored in Parse's built-in _User class. A new user is built from a phone
 * number, which becomes both the username and the base of a generated email, with the password
 * taken from a constant. Profile fields, wake counters and four string-id arrays (pending friends,
 * friends, chat history and blocked users) are read and written through typed accessors. Array
 * setters merge or remove ids locally, and getters copy the stored arrays into new lists,
 * returning an empty list when a field is missing.
 */
package com.ixnedex.model;

import com.ixnedex.AppConstant;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Primary User Data model
 * Name, Gender, UserCode, Birthday, Avatar and friend lists
 */
@ParseClassName("_User")
public class PFUser extends ParseUser {
    public PFUser()
    {

    }

    public PFUser(String phoneNumber)
    {
        setPhoneNumber(phoneNumber);
        // The password is the AppConstant.PASS value rather than anything the user enters.
        setPassword(AppConstant.PASS);
    }

    /**
     * The phone number is the username, and the email is built from it.
     */
    public void setPhoneNumber(String phoneNumber)
    {
        setUsername(phoneNumber);
        setEmail(phoneNumber + "@alarmapp.example");
    }

    public void setFullName(String fullname)
    {
        put("full_name", fullname);
    }
    public String getFullName()
    {
        return getString("full_name");
    }

    public void setGender(int gender){
        put("gender", gender);
    }
    public int getGender()
    {
        return getInt("gender");
    }

    public void setUserCode(String code){
        put("user_code", code);
    }
    public String getUserCode(){
        return getString("user_code");
    }

    public void setBirthday(String day, String month, String year)
    {
        // Stored as a single year.month.day string: day 7, month 3 and year 1990 give 1990.3.7,
        // with no padding or checks applied.
        put("birthday", year + "." + month + "." + day);
    }

    public String getBirthday()
    {
        return getString("birthday");
    }

    public void setAvatar(ParseFile avatar){
        // Null removes the avatar field instead of writing a null value.
        if (avatar != null) {
            put("avatar", avatar);
        } else {
            remove("avatar");
        }
    }

    public ParseFile getAvatar(){return getParseFile("avatar");
    }

    public void setVocieCallStatus(Boolean status)
    {
        put("voice_call", status);
    }
    public Boolean getVoiceCallStatus()
    {
        // getBoolean returns false when voice_call has never been set; getReminderStatus behaves
        // the same for alarm_reminder.
        return getBoolean("voice_call");
    }

    public void setReminderStatus(Boolean status)
    {
        put("alarm_reminder", status);
    }

    public Boolean getReminderStatus()
    {
        return getBoolean("alarm_reminder");
    }

    public void setLatestOpenDate(Date date){put("latestOpenDate", date);}
    /**
     * getDate returns null if no open date was stored.
     */
    public Date getLatestOpenDate(){return getDate("latestOpenDate");}

    /**
     * The wake counters are overwritten, not incremented, and their getters return 0 when unset.
     */
    public void setOutGoingWakes(int wakes){put("outgoing_wake", wakes);}
    public int getOutGoingWakes(){return getInt("outgoing_wake");}
    public void setIncomingWakes(int wakes){put("incoming_wake", wakes);}
    public int getIncomingWakes(){return getInt("incoming_wake");}
    /**
     * addAllUnique skips ids already present in friend_pending.
     */
    public void addPendingFriends(List<String>pendingFriendIds){addAllUnique("friend_pending", pendingFriendIds);}
    public void deletePendingFriends(List<String>pendingFriendIds){removeAll("friend_pending", pendingFriendIds);}
    public List<String> getPendingFriends(){
        // Copies friend_pending into a new list; a missing field makes getJSONArray return null,
        // the resulting exception is printed, and an empty list is returned.
        List<String> pendingFriendIds = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("friend_pending");
            for (int i = 0; i < array.length(); i++) {
                pendingFriendIds.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return pendingFriendIds;
    }

    public void addFriends(List<String>friendIds){addAllUnique("friends", friendIds);}
    public void deleteFriends(List<String>friendIds){removeAll("friends", friendIds);}
    public List<String> getFriends(){
        // Same copy-and-fallback pattern over the friends array, so a user with no friends field
        // gets an empty list.
        List<String> friendIds = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("friends");
            for (int i = 0; i < array.length(); i++) {
                friendIds.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return friendIds;
    }

    public void addChatHistory(List<String>histories){addAllUnique("chatHistory", histories);}
    public void deleteChatHistory(List<String>histories){removeAll("chatHistory", histories);}
    /**
     * Same copy-and-fallback pattern over chatHistory.
     */
    public List<String> getChatHistory(){
        List<String> histories = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("chatHistory");
            for (int i = 0; i < array.length(); i++) {
                histories.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return histories;
    }

    /**
     * The field key is BlockingUsers with capitals, so queries on this array must use that exact
     * key.
     */
    public void addBlockingUsers(List<String>userIds){addAllUnique("BlockingUsers", userIds);}
    public void deleteBlockingUsers(List<String>userIds){removeAll("BlockingUsers", userIds);}
    public List<String> getBlockingUsers(){
        List<String> userIds = new ArrayList<>();
        try {
            JSONArray array = this.getJSONArray("BlockingUsers");
            for (int i = 0; i < array.length(); i++) {
                userIds.add(array.getString(i));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return userIds;
    }

    /**
     * Starts a server query over the _User class with results typed as PFUser.
     */
    public static ParseQuery<PFUser> getUserQuery(){
        return ParseQuery.getQuery(PFUser.class);
    }

    @Override
    public boolean equals(Object obj) {
        PFUser user = (PFUser) obj;
        // The same instance is always equal to itself; otherwise both users need the same non-null
        // object id. An unsaved user equals only itself, and a non-PFUser argument fails on the
        // cast before the identity check runs.
        return this == obj || this.getObjectId() != null && this.getObjectId().equals(user.getObjectId());
    }

}
