package com.ixnedex.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixnedex.AppConstant;
import com.ixnedex.AppPreference;
import com.ixnedex.model.ActiveAlarm;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Alarms {
    public static final String ALARM_ALERT_ACTION = "com.ixnedex.ALARM_ALERT";
    public static String rememberAlarmID = "remember alarm at 21";
    public static int rememberAlarmHour = 21; // this 21 is not prayer start hour but remember alarm hour .
    public static int rememberAlarmMin = 0;
    /**
     * One past the last minute of the day (24*60 = 1440), so the reminder's PendingIntent never
     * shares a request code with a user alarm, which is keyed by minutes since midnight.
     */
    public static int rememberAlarmRequestCode = 24 * 60;
    public static String rememberAlarmWeek = "0123456";

    // Calculate the time of the next alert and schedule it with the alarm manager
    public static void setAlarm(Context context, int hour, int min, String weeks, String parseAlarmID) {
        // Minutes since midnight, e.g. 05:30 gives 330. The request code identifies the
        // PendingIntent, so two alarms with the same start time replace each other.
        int requestCode = hour * 60 + min;

        long timeInMillisToActivate = calculateAlarm(hour, min, weeks).getTimeInMillis();

        // a one-time alarm does not enable the after-alarm
        if (weeks.equals(AppConstant.ALARM_ONCE)) {
            enableAlert(context, timeInMillisToActivate, false, parseAlarmID, requestCode);
        } else {
            enableAlert(context, timeInMillisToActivate, true, parseAlarmID, requestCode);
        }
    }


    // Load the alarm; either switch it off, or reschedule it for its end time
    public static void setAlarmDisable(final Context context, final String alarm_id, final boolean isEnableAfterAlarm, final int requestCode) {
        ParseQuery<PFAlarm> query_alarms = PFAlarm.getQuery();
        query_alarms.whereEqualTo(AppConstant.OBJECT_ID, alarm_id);

        // Runs asynchronously. On a query error nothing is cancelled, rescheduled or saved.
        query_alarms.getFirstInBackground(new GetCallback<PFAlarm>() {
            @Override
            public void done(PFAlarm alarmModel, ParseException e) {
                if (e == null) {
                    // Without an after-alarm the alarm is switched off. Otherwise it is
                    // rescheduled for its end time under the same request code, and
                    // FLAG_CANCEL_CURRENT replaces the pending alert.
                    if (!isEnableAfterAlarm) {
                        alarmModel.setAlarmStatus(false);
                        disableAlert(context, requestCode);
                    } else {
                        long timeInMillisToActivate = Alarms.calculateAlarm(alarmModel.getAlarmHourEnd(), alarmModel.getAlarmMinuteEnd(), alarmModel.getWeeks()).getTimeInMillis();
                        Alarms.enableAlert(context, timeInMillisToActivate, isEnableAfterAlarm, alarmModel.getObjectId(), requestCode);
                    }
                    // Persists the status change. In the reschedule branch the model itself is
                    // unchanged.
                    alarmModel.saveInBackground();
                }
            }
        });
    }

    // cancel an alarm and set the reminder alarm if no alarm stays active
    public static void disableAlert(final Context context, int requestCode) {
        // disable first alarm_alert
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Alarms.ALARM_ALERT_ACTION);
        // Extras play no part in PendingIntent matching, so the same action and request code find
        // the alert set by enableAlert or setSnoozeAlert.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        am.cancel(sender);

        // disable alarm in preference also
        AppPreference appPreference = new AppPreference(context);
        ArrayList<ActiveAlarm> activeAlarms = appPreference.getActiveAlarmArray();
        removeActiveAlarm(activeAlarms, requestCode);
        appPreference.saveActiveAlarmArray(activeAlarms);

        final PFUser curUser = (PFUser) PFUser.getCurrentUser();
        // check weather '21' remember alarm is needed or not
        ParseQuery<PFAlarm> query = PFAlarm.getQuery();
        query.whereEqualTo("user", PFUser.getCurrentUser());
        query.addAscendingOrder("hourStart");
        query.addAscendingOrder("minuteStart");

        // Without network the reminder is not considered at all and only the error is shown.
        if (CommonUtil.isNetworkAvailable(context)) {
            query.findInBackground(new FindCallback<PFAlarm>() {
                @Override
                public void done(List<PFAlarm> objects, ParseException e) {
                    if (e == null) {
                        boolean isExistActiveAlarm = false;
                        ArrayList<PFAlarm> alarmsData = (ArrayList) objects;
                        // check for any active alarm
                        for (int i = 0; i < alarmsData.size(); i++) {
                            if (alarmsData.get(i).getAlarmStatus()) {
                                isExistActiveAlarm = true;
                                break;
                            }
                        }

                        // if no active alarm and reminder is true, set remember alarm
                        if (!isExistActiveAlarm && curUser.getReminderStatus()) {
                            allowReminder(context);
                        }
                    }

                }
            });
        } else {
            CommonUtil.showNetworkError(context);
        }

    }


    public static void setSnoozeAlert(Context context, long atTimeInMillis, String alarm_id, boolean isEnableAfterAlarm, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.putExtra(AppConstant.IS_ENABLE_AFTER_ALARM, isEnableAfterAlarm);
        intent.putExtra(AppConstant.ALARM_ID, alarm_id);
        intent.putExtra(AppConstant.ALARM_REQUEST_CODE, requestCode);
        intent.putExtra(AppConstant.ALARM_TIME_MILLS, atTimeInMillis);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        // Schedule the alarm!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, sender), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        }

        AppPreference appPreference = new AppPreference(context);
        ArrayList<ActiveAlarm> activeAlarms = appPreference.getActiveAlarmArray();
        // Removing first keeps a single entry per request code when a snooze is set again.
        removeActiveAlarm(activeAlarms,requestCode);

        // Snoozes are recorded as active, which keeps allowReminder from scheduling the reminder.
        activeAlarms.add(new ActiveAlarm(requestCode,true));
        appPreference.saveActiveAlarmArray(activeAlarms);

    }


    /**
     * Unlike setSnoozeAlert, this does not add the request code to the stored active-alarm list.
     */
    private static void enableAlert(Context context, long atTimeInMillis, boolean isEnableAfterAlarm, String parseAlarmID, int requestcode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        intent.putExtra(AppConstant.ALARM_TYPE_IS_REMEMBER, false);
        intent.putExtra(AppConstant.IS_ENABLE_AFTER_ALARM, isEnableAfterAlarm);
        intent.putExtra(AppConstant.ALARM_ID, parseAlarmID);
        intent.putExtra(AppConstant.ALARM_REQUEST_CODE, requestcode);
        intent.putExtra(AppConstant.ALARM_TIME_MILLS, atTimeInMillis);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        PendingIntent sender = PendingIntent.getBroadcast(context, requestcode, intent, flags);

        // Schedule the alarm!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            am.setAlarmClock(new AlarmManager.AlarmClockInfo(atTimeInMillis, sender), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
        }

        // disable the reminder alarm
        dontAllowReminder(context);
    }

    // remove an active alarm RequestCode from activealarm array
    public static void removeActiveAlarm(ArrayList<ActiveAlarm> activeAlarms,int requestcode) {
        // remove active-alarms list that have this requestcode
        for (int i = 0; i < activeAlarms.size(); i++) {
            if (activeAlarms.get(i).requestCode == requestcode) {
                activeAlarms.remove(i);
            }
        }
    }


    // Find the minimum time from now until the next alarm based on the hour, minute and days inside a week.
    public static Calendar calculateAlarm(int hour, int min, String daysInWeek) {

        // Get the Current Time
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMin = c.get(Calendar.MINUTE);

        // If the time is already reached today, including the current minute, start from tomorrow
        // so the result lies in the future.
        if ((hour < nowHour || (hour == nowHour && min <= nowMin))) //for today
        {
            // Calendar.add on DAY_OF_WEEK advances the date by whole days, rolling over month and
            // year.
            c.add(Calendar.DAY_OF_WEEK, 1);
        }

        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Hour and minute are set first so the weekday search starts from the candidate day rather
        // than from now.
        int addDays = getNextDaysOfWeek(daysInWeek, c);
        // -1 (no listed day) and 0 (candidate day already listed) both leave the date unchanged.
        if (addDays > 0) {
            c.add(Calendar.DAY_OF_WEEK, addDays);
        }
        return c;
    }


    /**
     * Days from current to the first day whose digit (0 = Sunday to 6 = Saturday, the index in
     * AppConstant.Days that AddAlarmActivity stores) appears in daysOfWeek, or -1 if none does.
     * Example: current Tuesday (2), daysOfWeek "14", Thursday (4) matches first, giving 2.
     */
    public static int getNextDaysOfWeek(String daysOfWeek, Calendar current) {
        int addDays = -1;
        Calendar tmpC = Calendar.getInstance();
        // Works on a copy so the caller's calendar is not moved by the scan.
        tmpC.setTimeInMillis(current.getTimeInMillis());

        int currentDay = tmpC.get(Calendar.DAY_OF_WEEK);
        int endDay;

        for (int i = 0; i < 7; i++) {
            if (daysOfWeek.contains(getStringFromDay(tmpC.get(Calendar.DAY_OF_WEEK)))) {
                endDay = tmpC.get(Calendar.DAY_OF_WEEK);
                // wrap past the end of the week so the offset is never negative
                addDays = (endDay - currentDay + 7) % 7;
                break;
            }
            tmpC.add(Calendar.DAY_OF_WEEK, 1);
        }
        return addDays;
    }

    // Calendar.DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday; the stored digits run 0 to 6.
    private static String getStringFromDay(int day) {
        return String.valueOf(day - 1);
    }


    // cancel its pending intent too
    public static void deleteAllAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);
        // Each alarm is a broadcast keyed by its end time in minutes since midnight.
        for (int requestCode = 0; requestCode < 24 * 60; requestCode++) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null)
                am.cancel(pendingIntent);
        }
    }


//***********************************************************************************************
//******************* functions for tracking of those, who has no oddBeat entered ***************
//***********************************************************************************************

    // schedule the 21 o'clock reminder alarm when no alarm is active
    public static void allowReminder(Context context) {
        // check if in preference of 21remider no active alarm is present
        AppPreference appPreference = new AppPreference(context);
        ArrayList<ActiveAlarm> activeAlarms = appPreference.getActiveAlarmArray();
        // Any locally recorded active alarm, a snooze included, blocks the reminder.
        if (activeAlarms.size() == 0) {
            PFUser curUser = (PFUser) PFUser.getCurrentUser();
            if (curUser.getReminderStatus()) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(ALARM_ALERT_ACTION);
                intent.putExtra(AppConstant.ALARM_TYPE_IS_REMEMBER, true);
                intent.putExtra(AppConstant.IS_ENABLE_AFTER_ALARM, true);
                intent.putExtra(AppConstant.ALARM_ID, rememberAlarmID);
                intent.putExtra(AppConstant.ALARM_REQUEST_CODE, rememberAlarmRequestCode);

                long timeInMillis = Alarms.calculateAlarm(rememberAlarmHour, rememberAlarmMin, rememberAlarmWeek).getTimeInMillis();

                intent.putExtra(AppConstant.ALARM_TIME_MILLS, timeInMillis);

                int flags = PendingIntent.FLAG_CANCEL_CURRENT;
                PendingIntent sender = PendingIntent.getBroadcast(context, rememberAlarmRequestCode, intent, flags);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(timeInMillis, sender), sender);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
                }
            }
        }
    }

    public static void dontAllowReminder(Context context) {
        PFUser currentUser = (PFUser) PFUser.getCurrentUser();

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ALERT_ACTION);

        int flags = 0;
        // Only the action and request code 1440 have to match to cancel the reminder, so no extras
        // are needed here.
        PendingIntent sender = PendingIntent.getBroadcast(context, rememberAlarmRequestCode, intent, flags);
        am.cancel(sender);
    }


}
