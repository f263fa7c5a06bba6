// Stand-in for the Sinch voice-calling SDK: a client that, once started, can be called by its user id inside this process (stubs/).
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.calling.CallClient;

import java.util.ArrayList;
import java.util.List;

/**
 * start() makes the user reachable through its CallClient and terminate() takes it away again.
 * Listeners are called on the main thread.
 */
public class SinchClient {

    private final CallClient callClient;
    private final List<SinchClientListener> listeners = new ArrayList<>();
    private boolean started;

    SinchClient(String userId) {
        callClient = new CallClient(userId);
    }

    /**
     * Calling is always supported.
     */
    public void setSupportCalling(boolean supportCalling) {
    }

    /**
     * Incoming calls arrive through the in-process registry, so there is nothing to listen on.
     */
    public void startListeningOnActiveConnection() {
    }

    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        callClient.setStarted(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener listener : new ArrayList<>(listeners)) {
                    listener.onClientStarted(SinchClient.this);
                }
            }
        });
    }

    public boolean isStarted() {
        return started;
    }

    public CallClient getCallClient() {
        return callClient;
    }

    public void terminate() {
        started = false;
        callClient.setStarted(false);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SinchClientListener listener : new ArrayList<>(listeners)) {
                    listener.onClientStopped(SinchClient.this);
                }
            }
        });
    }
}
