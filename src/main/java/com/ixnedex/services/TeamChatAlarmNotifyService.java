/*
 * Polls the Parse backend every 30 seconds for an enabled alarm of a team member that is due
 * within the next half hour, and broadcasts it on EventBus. The member ids arrive in the start
 * intent, and each timer tick reads the latest list. getMembersAlarmInfo builds one OR query per
 * member for alarms that are one-time or repeat today and are owned by someone other than the
 * current user. manageAlarms then posts a TeamAlarmNotifyEvent with the first result, or with null
 * when nothing matched. onDestroy cancels the timer.
 */
package com.ixnedex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixnedex.AppConstant;
import com.ixnedex.eventbus.TeamAlarmNotifyEvent;
import com.ixnedex.model.PFAlarm;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TeamChatAlarmNotifyService extends Service {

    /**
     * Null means no polling is scheduled; it keeps one timer per service instance across repeated
     * start requests.
     */
    Timer timer = null;

    /**
     * Written in onStartCommand and read on the timer thread on each tick.
     */
    ArrayList<String> teamMembers = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Replaced on every start request; the running timer picks up the new list on its next
        // tick. A sticky restart brings no intent and so no list.
        if(intent != null)
            teamMembers = intent.getStringArrayListExtra("team_members");
        if(timer == null) {
            timer = new Timer();
            // First poll after 500 ms, then every 30000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getMembersAlarmInfo();
                }
            }, 500, 30000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void getMembersAlarmInfo() {

        // Nothing is polled until a member list with someone in it has been supplied.
        if(teamMembers != null && !teamMembers.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            Date now = new Date();
            // Sunday becomes 0 and Saturday 6, matching the digits stored in WEEKS.
            int current_weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int current_EndTime = now.getHours() * 60 + now.getMinutes();

            List<ParseQuery<PFAlarm>> queries = new ArrayList<>();
            for(int i = 0; i < teamMembers.size(); i ++) {
                ParseQuery<PFAlarm> query_alarmOnce = PFAlarm.getQuery();
                ParseQuery<PFAlarm> query_alarmWeeks = PFAlarm.getQuery();
                query_alarmOnce.whereContains(AppConstant.WEEKS, AppConstant.ALARM_ONCE);
                query_alarmWeeks.whereContains(AppConstant.WEEKS, current_weekDay + "");

                List<ParseQuery<PFAlarm>> small = new ArrayList<>();
                small.add(query_alarmOnce);
                small.add(query_alarmWeeks);
                ParseQuery<PFAlarm> query2 = ParseQuery.or(small);
                // Applied after the OR, so both branches are limited to this member.
                query2.whereEqualTo("ownerID", teamMembers.get(i));

                queries.add(query2);
            }

            ParseQuery<PFAlarm> alarmQuery = ParseQuery.or(queries);
            alarmQuery.include("user");

            alarmQuery.whereNotEqualTo("ownerID", ParseUser.getCurrentUser().getObjectId());
            // Strictly greater than now and below now + 31: at 342 the end times 343 to 372 match,
            // 30 minutes that exclude the current one.
            alarmQuery.whereLessThan(AppConstant.END_TIME, current_EndTime + 31);
            alarmQuery.whereGreaterThan(AppConstant.END_TIME, current_EndTime);
            alarmQuery.whereEqualTo("alarmStatus", true);

            alarmQuery.findInBackground(new FindCallback<PFAlarm>() {
                @Override
                public void done(List<PFAlarm> objects, ParseException e) {
                    if (e == null) {
                        // Only a successful query posts an event, so a failed one leaves
                        // subscribers with the previous event.
                        manageAlarms(objects);
                    }
                }
            });
        }

    }

    private void manageAlarms(List<PFAlarm> alarms) {

        // No sort order is set, so the first result is whichever the server returns first, not
        // necessarily the soonest alarm.
        if(alarms.size() > 0) {
            EventBus.getDefault().post(new TeamAlarmNotifyEvent(alarms.get(0)));
        } else {
            // Posted even when nothing matched, so every successful poll ends in exactly one
            // event.
            EventBus.getDefault().post(new TeamAlarmNotifyEvent(null));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops later ticks; clearing the field lets a new start request schedule a fresh timer.
        timer.cancel();
        timer = null;
    }
}
