/*
 * Holds the fields of one push payload, filled from JSON keys by Gson's SerializedName mapping.
 * The receivers pick a handler by type and read the sender, team and message fields. It is
 * Serializable so it can travel whole as an Intent extra.
 */
package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushInfo implements Serializable {

    @SerializedName("alarmID")
    public String alarmID;

    @SerializedName("alarmHour")
    public int alarmHour;

    @SerializedName("alarmWeeks")
    public String alarmWeeks;

    @SerializedName("alarmMin")
    public int alarmMin;

    @SerializedName("teamID")
    public String teamID;

    @SerializedName("userID")
    public String userID;

    @SerializedName("type")
    public int type;

    @SerializedName("message")
    public String message;

    @SerializedName("sender")
    public String sender;

    @SerializedName("senderName")
    public String senderName;

    @SerializedName("senderAvatar")
    public String senderAvatar;

    @SerializedName("teamName")
    public String teamName;

    /**
     * The JSON key is firebaseRoomID, but the Java field is fbRoomID.
     */
    @SerializedName("firebaseRoomID")
    public String fbRoomID;
}
