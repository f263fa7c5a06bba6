/*
 * Appends chat messages to JSON chat logs stored on the device, one file per conversation. For
 * each message it reads the stored list for the conversation, adds a new entry with the current
 * time, and writes the whole list back. A new file is started when nothing can be read. Group
 * chats are keyed by group name and are also recorded in the current user's chat history.
 */
package com.ixnedex.util;

import android.text.TextUtils;

import com.ixnedex.model.ChatLog;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ChatHistoryManage {
    private static ChatHistoryManage instance = null;

    /**
     * Creates the shared instance on first use and returns the same one afterwards.
     */
    public static ChatHistoryManage getInstance() {
        if (instance == null) {
            instance = new ChatHistoryManage();
            return instance;
        } else {
            return instance;
        }
    }

    public void saveChatHistory(PushInfo info) {
        String userID;
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        // The log key is always the other party: if the current user sent the message, the file is
        // named after the receiver, otherwise after the sender.
        if (TextUtils.equals(info.sender, curUser.getObjectId())) {
            userID = info.userID;
        } else {
            userID = info.sender;
        }

        curUser.getChatHistory();

        String messageListJson = DataStore.getInstance().readJsnFromDisk(userID);
        ChatLog chatLog = new ChatLog();
        chatLog.message = info.message;
        chatLog.sender = info.sender;
        chatLog.receiver = info.userID;
        // Stores the time as text in the default locale, formatted hour:minute AM/PM followed by
        // day/month/two-digit year and a trailing space.
        chatLog.date = CommonUtil.getDateStr(new Date(), "h:mm a dd/MM/yy ");
        // A null read covers both a missing file and an unreadable one, and either way a one-entry
        // list replaces the file.
        if (messageListJson == null) {
            List<ChatLog> chatLogList = Arrays.asList(chatLog);
            messageListJson = GsonUtils.getChatLogStr(chatLogList);
            DataStore.getInstance().writeJsonToDisk(userID, messageListJson);
        } else {
            // Read, add and write again make up the whole update, so two calls at once for the
            // same key can lose a message.
            List<ChatLog> chatLogList = GsonUtils.getChatLog(messageListJson);
            chatLogList.add(chatLog);
            messageListJson = GsonUtils.getChatLogStr(chatLogList);
            DataStore.getInstance().writeJsonToDisk(userID, messageListJson);
        }

    }

    public void saveTeamChatHistory(PushInfo info, String groupName) {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();

        List<String> chattedUser = curUser.getChatHistory();
        // Adds the group to the user's chat history once, then saves the user in the background
        // without waiting.
        if (!chattedUser.contains(groupName)) {
            curUser.addChatHistory(Arrays.asList(groupName));
            curUser.saveInBackground();
        }

        String messageListJson = DataStore.getInstance().readJsnFromDisk(groupName);
        ChatLog chatLog = new ChatLog();
        chatLog.message = info.message;
        chatLog.sender = info.sender;
        chatLog.receiver = info.userID;
        chatLog.date = CommonUtil.getDateStr(new Date(), "h:mm a dd/MM/yy ");
        if (messageListJson == null) {
            List<ChatLog> chatLogList = Arrays.asList(chatLog);
            messageListJson = GsonUtils.getChatLogStr(chatLogList);
            DataStore.getInstance().writeJsonToDisk(groupName, messageListJson);
        } else {
            List<ChatLog> chatLogList = GsonUtils.getChatLog(messageListJson);
            chatLogList.add(chatLog);
            messageListJson = GsonUtils.getChatLogStr(chatLogList);
            DataStore.getInstance().writeJsonToDisk(groupName, messageListJson);
        }

    }

}
