// Stand-in for the Sinch voice-calling SDK: places calls to the started clients of this process (stubs/).
package com.sinch.android.rtc.calling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The calling side of one user. Started clients are kept by user id, so a call reaches the
 * started client of the called id in this process.
 */
public class CallClient {

    private static final Map<String, CallClient> startedClients = new HashMap<>();

    private final String userId;
    private final List<CallClientListener> listeners = new ArrayList<>();

    /**
     * Made by SinchClient for its user.
     */
    public CallClient(String userId) {
        this.userId = userId;
    }

    /**
     * Called by SinchClient.start() and terminate().
     */
    public void setStarted(boolean started) {
        synchronized (startedClients) {
            if (started) {
                startedClients.put(userId, this);
            } else if (startedClients.get(userId) == this) {
                startedClients.remove(userId);
            }
        }
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    /**
     * Starts ringing at once. Without a started client for remoteUserId the call only times out.
     */
    public Call callUser(String remoteUserId) {
        CallClient callee;
        synchronized (startedClients) {
            callee = startedClients.get(remoteUserId);
        }
        Call call = new Call(remoteUserId, false);
        call.ring();
        if (callee != null) {
            Call incoming = new Call(userId, true);
            call.connect(incoming);
            callee.receive(incoming);
        }
        return call;
    }

    private void receive(final Call call) {
        Call.post(new Runnable() {
            @Override
            public void run() {
                for (CallClientListener listener : new ArrayList<>(listeners)) {
                    listener.onIncomingCall(CallClient.this, call);
                }
            }
        });
    }
}
