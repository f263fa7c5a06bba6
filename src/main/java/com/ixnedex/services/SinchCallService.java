/*
 * Runs a Sinch client for the logged-in Parse user so the app can receive calls. Each start
 * request calls listenIncoming, which builds and starts a client only when none is running. When
 * Sinch reports the client started, it is stored in AppGlobal and announced with a
 * SinchCallStartEvent on EventBus. Incoming calls reach IncomingCallScreenActivity through a
 * sticky IncomingCallEvent posted just before the activity is launched. onDestroy terminates the
 * client.
 */
package com.ixnedex.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.eventbus.IncomingCallEvent;
import com.ixnedex.eventbus.SinchCallStartEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.IncomingCallScreenActivity;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;
import com.sinch.android.rtc.internal.client.InternalSinchClientListener;

import org.greenrobot.eventbus.EventBus;

public class SinchCallService extends Service {

    /**
     * Null until the first start request, and set back to null after terminate so a later start
     * builds a fresh client.
     */
    private SinchClient sinchClient;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        listenIncoming();
        return super.onStartCommand(intent, flags, startId);
    }

    private void listenIncoming() {

        if(!isStarted()) {
            // The Parse objectId is used as the Sinch user id, so callers reach this user by that
            // id.
            PFUser cur = (PFUser) PFUser.getCurrentUser();

            sinchClient = Sinch.getSinchClientBuilder()
                    .context(getApplicationContext())
                    .userId(cur.getObjectId())
                    .applicationKey(AppConstant.APP_KEY)
                    .applicationSecret(AppConstant.APP_SECRET)
                    .environmentHost(AppConstant.ENVIRONMENT)
                    .build();

            sinchClient.setSupportCalling(true);
            // Keeps the client listening for incoming calls on its open connection while it runs.
            sinchClient.startListeningOnActiveConnection();

            // Only onClientStarted acts; the other callbacks are left empty.
            sinchClient.addSinchClientListener(new InternalSinchClientListener() {
                @Override
                public void onNotification(SinchClient sinchClient, String s, String s1) {
                }

                @Override
                public void onClientStarted(SinchClient sinchClient) {
                    // Makes the started client available to the rest of the app, before the event
                    // lets SinchCallActivity call through it.
                    AppGlobal.sinchClient = sinchClient;
                    EventBus.getDefault().post(new SinchCallStartEvent(AppConstant.SINCH_CALL_RESPONSE));
                }

                @Override
                public void onClientStopped(SinchClient sinchClient) {

                }

                @Override
                public void onClientFailed(SinchClient sinchClient, SinchError sinchError) {

                }

                @Override
                public void onRegistrationCredentialsRequired(SinchClient sinchClient, ClientRegistration clientRegistration) {

                }

                @Override
                public void onLogMessage(int i, String s, String s1) {

                }
            });

            sinchClient.start();
            // The call listener is attached to the client's call client, so every incoming call
            // goes to SinchCallClientListener.
            sinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());
        }
    }

    private void stopListening() {
        // Only a started client is terminated and cleared.
        if(sinchClient != null && sinchClient.isStarted()) {
            sinchClient.terminate();
            sinchClient = null;
        }
    }

    @Override
    public void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    private boolean isStarted() {
        return (sinchClient != null && sinchClient.isStarted());
    }

    private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Intent i = new Intent(SinchCallService.this, IncomingCallScreenActivity.class);
            // NEW_TASK is needed to launch from a service; SINGLE_TOP with CLEAR_TOP reuses a
            // running call screen instead of stacking another, and EXCLUDE_FROM_RECENTS keeps it
            // out of the recents list.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Sticky, and posted before startActivity, so the call screen still receives the call
            // when it registers with EventBus after this post.
            EventBus.getDefault().postSticky(new IncomingCallEvent(call));
            startActivity(i);
        }
    }
}
