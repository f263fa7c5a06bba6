/*
 * Handles a fired alarm broadcast in one of two ways, chosen by the ALARM_TYPE_IS_REMEMBER extra.
 * A plain alarm copies its id, request code, trigger time and enable-after flag into an intent and
 * opens SelfAlarmActivity. A reminder posts a notification whose tap opens AddAlarmActivity.
 */
package com.ixnedex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.ui.activity.AddAlarmActivity;
import com.ixnedex.ui.activity.SelfAlarmActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isEnableAfterAlarm = intent.getBooleanExtra(AppConstant.IS_ENABLE_AFTER_ALARM, false);
        boolean isRemember = intent.getBooleanExtra(AppConstant.ALARM_TYPE_IS_REMEMBER, false);
        // A broadcast without the remember extra defaults to false, so it is treated as a plain
        // alarm.
        if (!isRemember) {
            String alarm_id = intent.getStringExtra(AppConstant.ALARM_ID);
            // A missing request code or trigger time arrives as 0, and the alarm screen receives
            // that 0 as is.
            int requestCode = intent.getIntExtra(AppConstant.ALARM_REQUEST_CODE, 0);
            long timeMills = intent.getLongExtra(AppConstant.ALARM_TIME_MILLS, 0);

            Intent alarmAlert = new Intent(context, SelfAlarmActivity.class);
            alarmAlert.putExtra(AppConstant.IS_ENABLE_AFTER_ALARM, isEnableAfterAlarm);
            alarmAlert.putExtra(AppConstant.ALARM_ID, alarm_id);
            alarmAlert.putExtra(AppConstant.ALARM_REQUEST_CODE, requestCode);
            alarmAlert.putExtra(AppConstant.ALARM_TIME_MILLS, timeMills);
            // NEW_TASK is required to start an activity from a receiver context. SINGLE_TOP with
            // CLEAR_TOP reuses an existing SelfAlarmActivity in place of stacking a second one.
            // EXCLUDE_FROM_RECENTS keeps the alarm screen out of recents.
            alarmAlert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(alarmAlert);
        } else {
            Intent intentNotification = new Intent(context, AddAlarmActivity.class);
            intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentNotification.putExtra("message", "FajrWakeUp");
            // Request code 100 with FLAG_UPDATE_CURRENT reuses one pending intent for
            // AddAlarmActivity and replaces its extras on each reminder.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 100, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine("Remember to set your alarm for Fajr");
            inboxStyle.setSummaryText("new message");
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

            mBuilder.setSmallIcon(R.drawable.notification_bar_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_icon))
                    .setContentTitle("FajrWakeUp")
                    .setContentText("Remember to set your alarm for Fajr")
                    .setStyle(inboxStyle)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setCategory("msg")
                    .setColor(ContextCompat.getColor(context, R.color.app_background))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);

            Notification notification = mBuilder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 100 is also the id PushReceiver uses for its chat and team notifications, so a
            // reminder replaces whichever of those is showing, and the reverse also holds.
            notificationManager.notify(100, notification);
        }

    }
}
