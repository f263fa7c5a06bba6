/*
 * Receives Parse pushes, parses the com.parse.Data JSON into a PushInfo and dispatches on its
 * type. Depending on the type, the handler opens a screen, posts an EventBus event, replies
 * through the SendPush cloud function or shows a notification. onPushReceive stores the context
 * and a DataStore in fields before dispatching, so handlers that use them only work after that
 * setup. Chat handlers check the foreground screen, the global notification setting and two mute
 * logs on disk before notifying, and they record the room as having new messages.
 */
package com.ixnedex.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.eventbus.SinchCallStartEvent;
import com.ixnedex.eventbus.UpdateTeamEvent;
import com.ixnedex.eventbus.UpdateTeamInfoEvent;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.services.SinchCallService;
import com.ixnedex.ui.activity.AdhanPlayActivity;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.util.DataStore;
import com.ixnedex.util.GsonUtils;
import com.parse.ParseCloud;
import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends ParsePushBroadcastReceiver {

    /**
     * Set on each push in onPushReceive, and read by the handlers and by foregroundActivityName.
     * It is null until the first push arrives.
     */
    private Context mContext = null;
    /**
     * Rebuilt on each push from mContext; the chat handlers read the mute logs through it.
     */
    private DataStore store;

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        mContext = context;
        store = new DataStore(mContext);

        // Any exception is caught here and only printed, so a bad push is dropped without leaving
        // this method. Examples are an absent extras bundle, unparseable JSON or a null field used
        // later.
        try {
            Log.d("PushReceiver", intent.getExtras().getString("com.parse.Data"));

            GsonUtils gson = new GsonUtils(context);
            PushInfo pushInfo = gson.getPushInfo(intent.getExtras().getString("com.parse.Data"));

            // Each type value reaches at most one handler. A type matching no branch falls through
            // and nothing happens.
            if (pushInfo.type == AppConstant.ADHAN_PLAY_REQUEST) {
                adhanPlay(pushInfo);
            } else if (pushInfo.type == AppConstant.ADHAN_PLAY_RESPONSE
                    || pushInfo.type == AppConstant.ADHAN_TURN_OFF_RESPONSE
                    || pushInfo.type == AppConstant.ADHAN_SNOOZE_RESPONSE
                    || pushInfo.type == AppConstant.ADHAN_AWAKE_RESPONSE
                    || pushInfo.type == AppConstant.ADHAN_PRAYED_RESPONSE) {
                // The five response types are forwarded unchanged. A plain post is not kept for
                // later subscribers, so it reaches only subscribers registered at this moment.
                EventBus.getDefault().post(new ReceivePushEvent(pushInfo));
            } else if (pushInfo.type == AppConstant.CHAT_FROM_HISTORY || pushInfo.type == AppConstant.CHAT_FROM_WAKEUP) {
                // Both chat types share one handler, which then picks the screen to open by type.
                adhanChat(pushInfo);
            } else if (pushInfo.type == AppConstant.SINCH_CALL_REQUEST) {
                startSinchListening(pushInfo);
            } else if (pushInfo.type == AppConstant.SINCH_CALL_RESPONSE) {
                startSinchCalling(pushInfo);
            } else if (pushInfo.type == AppConstant.TEAM_ADD_NOTIF) {
                teamAdded(pushInfo);
            } else if (pushInfo.type == AppConstant.CHAT_FROM_TEAM) {
                teamChat(pushInfo);
            } else if (pushInfo.type == AppConstant.TEAM_ADMIN_NOTIF) {
                teamAddedwithAdmin(pushInfo);
            } else if (pushInfo.type == AppConstant.TEAM_ADMIN_REVOKE) {
                teamAddedwithAdminRevoke(pushInfo);
            } else if (pushInfo.type == AppConstant.TEAM_USER_REMOVED) {
                teamRemovedUser(pushInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers an adhan play request by replying to the sender with ADHAN_PLAY_RESPONSE and the
     * current user's full name, then opening AdhanPlayActivity.
     */
    private void adhanPlay(PushInfo pushInfo) {

        HashMap<String, Object> param = new HashMap<>();
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        // The reply is sent in the background, so the receiver does not wait on the network. If
        // building it fails, the failure is printed and the screen still opens.
        try {
            // USERID is set to the sender, so the reply is addressed back to whoever sent the
            // request.
            param.put(AppConstant.USERID, pushInfo.sender);
            param.put(AppConstant.SENDER_NAME, curUser.getFullName());
            param.put(AppConstant.TYPE, AppConstant.ADHAN_PLAY_RESPONSE);
            ParseCloud.callFunctionInBackground("SendPush", param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted sticky before the activity starts, so AdhanPlayActivity can still receive the
        // push when it registers later.
        EventBus.getDefault().postSticky(new ReceivePushEvent(pushInfo));

        Intent intent = new Intent(mContext, AdhanPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Returns the class name of the top activity of the first task that getRunningTasks reports.
     * The chat handlers use it to skip notifying when the matching screen is already showing. It
     * needs mContext set, and an empty task list makes get(0) throw, which the catch in
     * onPushReceive absorbs.
     */
    public String foregroundActivityName() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        String activityName = componentInfo.getClassName();
        return activityName;

    }

    /**
     * Shows a team chat notification unless TeamChatActivity is on top, notifications are off, or
     * a mute entry matches. It then records the team as a room with new messages.
     */
    private void teamChat(PushInfo pushInfo) {

        if (foregroundActivityName().equals("com.ixnedex.ui.activity.TeamChatActivity"))
            return;
        // The global switch defaults to true, so notifications show until the preference is
        // written as false.
        boolean isNotify = PreferenceConnector.readBoolean(Fajr.getContext(), PreferenceConnector.NOTIFICATION_SETTING, true);

        if (!isNotify)
            return;


        List<MuteModel> muteModels = GsonUtils.getMuteLog(store.readJsnFromDisk("singleMuteLog"));

        // A null list is treated as empty, so an absent mute log mutes no one.
        if (muteModels == null) {
            muteModels = new ArrayList<>();
        }


        // This flag records that the sender has an explicit unmuted entry, and it skips the
        // teamMuteLog check against pushInfo.userID. Example: singleMuteLog holds the sender with
        // isMute false, and teamMuteLog has a muted entry for that userID. The message still goes
        // ahead.
        boolean isCheckedFromSingleMute = false;

        for (int i = 0; i < muteModels.size(); i++) {
            MuteModel model = muteModels.get(i);
            // A muted entry returns at once. An unmuted entry only sets the flag and the scan goes
            // on, so a later muted duplicate for the same sender still silences the message.
            if (model.userID.equals(pushInfo.sender)) {
                if (model.isMute)
                    return;
                else
                    isCheckedFromSingleMute = true;
            }
        }

        if (isCheckedFromSingleMute == false) {
            List<MuteModel> muteModels1 = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));

            if (muteModels1 == null) {
                muteModels1 = new ArrayList<>();
            }

            for (int i = 0; i < muteModels1.size(); i++) {
                MuteModel model = muteModels1.get(i);
                if (model.userID.equals(pushInfo.userID) && model.isMute) {
                    return;
                }
            }
        }


        // This pass runs whatever the flag says. It rereads teamMuteLog and matches each entry's
        // userID against the push's teamID, so a muted team silences the message even when the
        // sender is unmuted.
        List<MuteModel> muteModels2 = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));

        if (muteModels2 == null) {
            muteModels2 = new ArrayList<>();
        }

        for (int i = 0; i < muteModels2.size(); i++) {
            MuteModel model = muteModels2.get(i);
            if (model.userID.equals(pushInfo.teamID) && model.isMute) {
                return;
            }
        }

        // Records the team as a room with new messages; addRoomId skips ids that are already
        // saved.
        addRoomId(pushInfo.teamID);

        Intent intent = new Intent(mContext, TeamChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PushInfo being Serializable is what lets the whole object reach the opened screen as
        // this extra.
        intent.putExtra("message", pushInfo);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses the pending intent for this screen and
        // replaces its extras, so a tap opens the latest message.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The style holds one line, so only the latest message shows.
        inboxStyle.addLine(pushInfo.senderName + ": " + pushInfo.message);
        inboxStyle.setSummaryText("new message");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon))
                .setContentTitle("FajrWakeUp ")
                .setContentText("Messages")
                .setStyle(inboxStyle)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setCategory("msg")
                .setColor(ContextCompat.getColor(mContext,R.color.app_background))
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 100 is shared with the other notifications here and with AlarmReceiver's reminder, so
        // this one replaces whichever is showing.
        notificationManager.notify(100, notification);

    }

    /**
     * Uses the same checks as teamChat but is skipped when any of three screens is on top. It also
     * drops senders in the current user's blocking list and picks the tap target by type.
     */
    private void adhanChat(PushInfo pushInfo) {

        // foregroundActivityName is called again for each comparison, so the running tasks can be
        // queried up to three times.
        if (foregroundActivityName().equals("com.ixnedex.ui.activity.AdhanResponseActivity")
                || foregroundActivityName().equals("com.ixnedex.ui.activity.WakeAlarmActivity")
                || foregroundActivityName().equals("com.ixnedex.ui.activity.ChatActivity")) {
            return;
        }
        boolean isNotify = PreferenceConnector.readBoolean(Fajr.getContext(), PreferenceConnector.NOTIFICATION_SETTING, true);

        if (!isNotify)
            return;

        List<MuteModel> muteModels = GsonUtils.getMuteLog(store.readJsnFromDisk("singleMuteLog"));

        if (muteModels == null) {
            muteModels = new ArrayList<>();
        }


        boolean isCheckedFromSingleMute = false;

        for (int i = 0; i < muteModels.size(); i++) {
            MuteModel model = muteModels.get(i);
            if (model.userID.equals(pushInfo.sender)) {
                if (model.isMute)
                    return;
                else
                    isCheckedFromSingleMute = true;
            }
        }

        // Unlike teamChat, there is no later pass that matches teamMuteLog against teamID.
        if (isCheckedFromSingleMute == false) {

            List<MuteModel> muteModels1 = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));

            if (muteModels1 == null) {
                muteModels1 = new ArrayList<>();
            }

            for (int i = 0; i < muteModels1.size(); i++) {
                MuteModel model = muteModels1.get(i);
                if (model.userID.equals(pushInfo.userID) && model.isMute) {
                    return;
                }
            }
        }

        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        boolean isBlockUser = false;
        // The blocking list is scanned for the sender id, and the scan stops at the first match.
        for (int i = 0; i < curUser.getBlockingUsers().size(); i++) {
            String blockUserId = curUser.getBlockingUsers().get(i);
            if (blockUserId.equals(pushInfo.sender)) {
                isBlockUser = true;
                break;
            }
        }

        if (!isBlockUser) {
            Intent intent;

            // CHAT_FROM_WAKEUP opens AdhanResponseActivity. CHAT_FROM_HISTORY, the only other type
            // sent here, opens ChatActivity.
            if (pushInfo.type == AppConstant.CHAT_FROM_WAKEUP) {
                intent = new Intent(mContext, AdhanResponseActivity.class);
            } else {
                intent = new Intent(mContext, ChatActivity.class);
            }


            // The room recorded is whatever teamID the push carries, and it is recorded only when
            // the sender is not blocked.
            addRoomId(pushInfo.teamID);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("message", pushInfo);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(pushInfo.senderName + ": " + pushInfo.message);
            inboxStyle.setSummaryText("new message");
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

            mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon))
                    .setContentTitle("FajrWakeUp ")
                    .setContentText("Messages")
                    .setStyle(inboxStyle)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setCategory("msg")
                    .setColor(ContextCompat.getColor(mContext,R.color.app_background))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(100, notification);
        }

    }


    /**
     * Callee side: starts the call service if no client exists yet, then answers the sender with
     * SINCH_CALL_RESPONSE. This call runs in the background, as the one in adhanPlay does.
     */
    private void startSinchListening(PushInfo pushInfo) {

        // The service is started only when no client exists, while the SendPush reply below is
        // sent in both cases.
        if (AppGlobal.sinchClient == null) {
            Intent service = new Intent(mContext, SinchCallService.class);
            mContext.startService(service);
        }

        HashMap<String, Object> param = new HashMap<>();

        param.put(AppConstant.USERID, pushInfo.sender);
        param.put(AppConstant.TYPE, AppConstant.SINCH_CALL_RESPONSE);
        ParseCloud.callFunctionInBackground("SendPush", param);
    }

    /**
     * Caller side, run when SINCH_CALL_RESPONSE arrives. With no client, it starts
     * SinchCallService. With a client, it posts SinchCallStartEvent carrying SINCH_CALL_RESPONSE,
     * so the event is posted only when a client already exists.
     */
    private void startSinchCalling(PushInfo pushInfo) {
        if (AppGlobal.sinchClient == null) {
            Intent service = new Intent(mContext, SinchCallService.class);
            mContext.startService(service);
        } else {
            EventBus.getDefault().post(new SinchCallStartEvent(AppConstant.SINCH_CALL_RESPONSE));
        }
    }

    /**
     * Notifies the user that the sender added them to a team, and opens EditTeamActivity with the
     * push on tap. It checks neither the notification setting, the mute logs nor the foreground
     * screen.
     */
    private void teamAdded(PushInfo pushInfo) {
        Intent intent = new Intent(mContext, EditTeamActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", pushInfo);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The inbox line and the content text repeat the same sentence, so both collapsed and
        // expanded views show it.
        inboxStyle.addLine(pushInfo.senderName + " added you to his team");
        inboxStyle.setSummaryText("new message");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon))
                .setContentTitle("FajrWakeUp ")
                .setContentText(pushInfo.senderName + " added you to his team")

                .setStyle(inboxStyle)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setCategory("msg")
                .setColor(ContextCompat.getColor(mContext,R.color.app_background))
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
    }

    /**
     * Works like teamAdded with the team name in the text, then posts an UpdateTeamEvent.
     */
    private void teamAddedwithAdmin(PushInfo pushInfo) {
        Intent intent = new Intent(mContext, EditTeamActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", pushInfo);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(pushInfo.senderName + " made you admin of " + pushInfo.teamName);
        inboxStyle.setSummaryText("new message");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.notification_icon))
                .setContentTitle("FajrWakeUp ")
                .setContentText(pushInfo.senderName + " made you admin of " + pushInfo.teamName)
                .setStyle(inboxStyle)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setCategory("msg")
                .setColor(ContextCompat.getColor(mContext,R.color.app_background))
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(100, notification);
        // Sticky, so a team screen that registers later still receives the update. EventBus keeps
        // one sticky event per class, so this replaces any earlier UpdateTeamEvent.
        EventBus.getDefault().postSticky(new UpdateTeamEvent(true));

    }

    /**
     * Shows nothing and only posts the same sticky UpdateTeamEvent as the admin grant does.
     */
    private void teamAddedwithAdminRevoke(PushInfo pushInfo) {
        EventBus.getDefault().postSticky(new UpdateTeamEvent(true));
    }

    private void teamRemovedUser(PushInfo pushInfo) {
        // Not sticky: it closes the team screen open now, and no team screen opened later.
        EventBus.getDefault().post(new UpdateTeamInfoEvent(true));
    }

    /**
     * Appends roomId to the saved list of rooms with new messages, and saves only when the list
     * changed. Example: with [A, B] saved, addRoomId(B) saves nothing, while addRoomId(C) saves
     * [A, B, C].
     */
    private void addRoomId(String roomId) {

        boolean isExist = false;
        ArrayList<String> roomIds = PreferenceConnector.getNewMessageRoomsArray(Fajr.getContext());
        for (int i = 0; i < roomIds.size(); i++) {
            if (roomIds.get(i).equals(roomId)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            roomIds.add(roomId);
            PreferenceConnector.saveNewMessageRooms(Fajr.getContext(), roomIds);
        }
    }

}
