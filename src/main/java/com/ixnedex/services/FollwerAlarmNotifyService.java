/*
 * Polls the Parse backend for enabled alarms of the users the current user follows and posts one
 * high-priority notification per alarm due within the next ten minutes. onStartCommand starts a
 * single Timer whose tick runs getFollowers on the timer thread. That call fetches the current
 * user's follow record and stores it in the follower field, then getFollowersAlarmInfo builds one
 * combined query over the followed users and passes its results to manageAlarms. Each step runs in
 * a Parse background callback and starts only when the previous one succeeded, so any error ends
 * that tick quietly. onDestroy cancels the timer.
 */
package com.ixnedex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.ixnedex.AppConstant;
import com.ixnedex.Fajr;
import com.ixnedex.R;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFFollow;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FollwerAlarmNotifyService extends Service {

    /**
     * Null means no polling is scheduled; the check in onStartCommand uses it to keep a single
     * timer however many start requests arrive.
     */
    Timer timer = null;
    /**
     * Latest follow record fetched for the current user, written by the getFollowers callback and
     * read by getFollowersAlarmInfo straight after.
     */
    PFFollow follower;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (timer == null) {
            timer = new Timer();
            // First poll after 1000 ms, then every 600000 ms, which is ten minutes and matches the
            // width of the end-time window queried below.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d("FollwerService", "Working");
                    getFollowers();
                }
            }, 1000, 600000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Looks up the first PFFollow whose owner_userID is the current user's objectId; a missing
     * record comes back from Parse as an error, so no alarm query is made.
     */
    private void getFollowers() {
        final PFUser cur = (PFUser) ParseUser.getCurrentUser();
        if (cur != null) {
            ParseQuery<PFFollow> query = PFFollow.getQuery();
            query.whereEqualTo("owner_userID", cur.getObjectId());
            query.getFirstInBackground(new GetCallback<PFFollow>() {
                @Override
                public void done(PFFollow object, ParseException e) {
                    if (e == null) {
                        follower = object;
                        getFollowersAlarmInfo();
                    }
                }
            });
        } else {
            // Shown from the main thread: this runs on the timer's thread, which has no looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), "Can't get current user from server. please login again.", Toast.LENGTH_SHORT).show());
        }
    }

    private void getFollowersAlarmInfo() {

        // Skipped when nobody is followed, so no OR query is built from an empty list.
        if (follower != null && follower.getFollowers().size() > 0) {
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6; on a
            // Wednesday it is 3 and the weekly branch matches WEEKS strings containing "3".
            int current_weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // Minutes since local midnight: 5:42 gives 5 * 60 + 42 = 342, the same unit as
            // END_TIME.
            int current_EndTime = now.getHours() * 60 + now.getMinutes();

            List<ParseQuery<PFAlarm>> queries = new ArrayList<>();
            // Each followed id gets an OR of a one-time branch and a repeats-today branch, and the
            // per-user queries are then joined by one outer OR.
            for (int i = 0; i < follower.getFollowers().size(); i++) {
                ParseQuery<PFAlarm> query_alarmOnce = PFAlarm.getQuery();
                ParseQuery<PFAlarm> query_alarmWeeks = PFAlarm.getQuery();
                query_alarmOnce.whereContains(AppConstant.WEEKS, AppConstant.ALARM_ONCE);
                query_alarmWeeks.whereContains(AppConstant.WEEKS, "" + current_weekDay);

                List<ParseQuery<PFAlarm>> small = new ArrayList<>();
                small.add(query_alarmOnce);
                small.add(query_alarmWeeks);
                ParseQuery<PFAlarm> query2 = ParseQuery.or(small);
                // Added after building the OR, so this owner filter limits both the one-time and
                // the weekly branch.
                query2.whereEqualTo("ownerID", follower.getFollowers().get(i));

                queries.add(query2);
            }

            ParseQuery<PFAlarm> alarmQuery = ParseQuery.or(queries);
            // Brings the owner's user object back with each alarm, so manageAlarms can read
            // getFullName without another fetch.
            alarmQuery.include("user");

            // Leaves out the current user's own alarms even when their id is in the followed list.
            alarmQuery.whereNotEqualTo("ownerID", ParseUser.getCurrentUser().getObjectId());
            // At 342 this matches end times 342 to 351, so polls ten minutes apart leave no gap.
            alarmQuery.whereLessThan(AppConstant.END_TIME, current_EndTime + 10);
            alarmQuery.whereGreaterThanOrEqualTo(AppConstant.END_TIME, current_EndTime);
            alarmQuery.whereEqualTo("alarmStatus", true);

            alarmQuery.findInBackground(new FindCallback<PFAlarm>() {
                @Override
                public void done(List<PFAlarm> objects, ParseException e) {
                    if (e == null) {
                        manageAlarms(objects);
                    }
                }
            });
        }
    }

    private void manageAlarms(List<PFAlarm> alarms) {

        for (int i = 0; i < alarms.size(); i++) {
            PFAlarm item = alarms.get(i);

            // The alarm's objectId travels in the extras so WakeAlarmActivity knows which alarm
            // was tapped; NEW_TASK is required to start an activity from a service context.
            Intent alarm_intent = new Intent(Fajr.getContext(), WakeAlarmActivity.class);
            alarm_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            alarm_intent.putExtra("alarmID", item.getObjectId());
            // Request code 100 + i gives each notification its own PendingIntent with its own
            // alarmID; FLAG_UPDATE_CURRENT swaps in the newest extras on the next poll.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(Fajr.getContext(), 100 + i, alarm_intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // The same text as the content line, shown when the inbox style is expanded.
            inboxStyle.addLine("Wake " + item.getUser().getFullName() + " for Fajr now");
            inboxStyle.setSummaryText("new message");

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(Fajr.getContext());
            mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(Fajr.getContext().getResources(), R.drawable.notification_icon))
                    .setContentTitle("FajrWakeUp ")
                    .setContentText("Wake " + item.getUser().getFullName() + " for Fajr now")
                    .setStyle(inboxStyle)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setCategory("msg")
                    .setColor(ContextCompat.getColor(Fajr.getContext(), R.color.app_background))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

            // Auto-cancel removes the notification once it is tapped.
            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) Fajr.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Ids 100, 101, ... keep one notification per alarm found in this poll.
            notificationManager.notify(100 + i, notification);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops later ticks; a query already in flight may still call manageAlarms. Clearing the
        // field lets a later start request schedule a new timer.
        timer.cancel();
        timer = null;
    }

}
