package com.ixnedex.model;

import com.google.gson.annotations.SerializedName;

/**
 * One chat message kept in the local history files (a JSON list per user or group, see
 * ChatHistoryManage and GsonUtils). date is formatted as "h:mm a dd/MM/yy ".
 */
public class ChatLog {
    @SerializedName("message")
    public String message;
    @SerializedName("sender")
    public String sender;
    @SerializedName("receiver")
    public String receiver;
    @SerializedName("date")
    public String date;

    public ChatLog()
    {
    }
}
