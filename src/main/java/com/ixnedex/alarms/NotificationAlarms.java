package com.ixnedex.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationAlarms {

    public static final String NOTIFICATION_ON_ACTION = "com.ixnedex.NOTIFICATION_ON";

    public static void setNotificationOnAfter(Context context, long delayMs, String preferenceKey, int requestCode) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The delay counts from the current wall-clock time. RTC_WAKEUP wakes the device when it
        // expires.
        long atTimeInMillis = delayMs + System.currentTimeMillis();

        Intent intent = new Intent(NOTIFICATION_ON_ACTION);
        intent.putExtra("preferenceKey", preferenceKey);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        // One request code per switch (the team number, or AppConstant.NOTIFICATION_ALARM_ID for
        // the global one): a call replaces that switch's still-pending alarm (FLAG_CANCEL_CURRENT)
        // and leaves the others.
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
    }

    public static void disableAlert(Context context, int requestCode) {
        // disable first alarm_alert
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(NOTIFICATION_ON_ACTION);

        // Cancels the alarm setNotificationOnAfter set under the same requestCode. Extras do not
        // affect matching.
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, 0);
        am.cancel(sender);
    }
}
