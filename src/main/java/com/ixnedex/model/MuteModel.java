/*
 * Serializable mute flag for a user, optionally scoped to a team, mapped to JSON through Gson
 * names.
 */
package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * MuteModel holds the mute status of a user
 * uses USERID as constructor and object value
 */

public class MuteModel implements Serializable {
    /**
     * Serialized under the JSON key userName rather than userID, so JSON must use that key.
     */
    @SerializedName("userName")
    public String userID;
    @SerializedName("isMute")
    public boolean isMute;
    @SerializedName("teamID")
    public String teamID;

    public MuteModel(String userID)
    {
        this.userID = userID;
    }
    public MuteModel(String userID, Boolean isMute)
    {
        this.userID = userID;
        this.isMute = isMute;
    }

    public MuteModel(String userID, Boolean isMute, String teamID)
    {
        this.userID = userID;
        this.isMute = isMute;
        this.teamID = teamID;
    }


    @Override
    public boolean equals(Object obj) {
        MuteModel user = (MuteModel) obj;
        // Equality compares only userID and ignores isMute and teamID, so list lookups such as
        // contains or remove match by user alone; a null userID or a non-MuteModel argument
        // throws.
        return user.userID.equals(userID);
    }
}
