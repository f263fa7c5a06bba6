/*
 * Starts FollwerAlarmNotifyService for every broadcast it receives, without reading the intent's
 * action or extras.
 */
package com.ixnedex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnedex.services.FollwerAlarmNotifyService;

public class FollowerServiceStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, FollwerAlarmNotifyService.class);
        context.startService(serviceIntent);
    }
}
