// Stand-in for the Sinch voice-calling SDK: one side of a call between two clients of this process, without audio (stubs/).
package com.sinch.android.rtc.calling;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The caller and the callee each hold their own Call for the same call. answer() connects both,
 * hangup() ends both, and an unanswered call ends with NO_ANSWER after NO_ANSWER_TIMEOUT.
 * Listeners are called on the main thread.
 */
public class Call {

    static final long NO_ANSWER_TIMEOUT = 45000;

    private final String remoteUserId;
    private final boolean incoming;
    private final List<CallListener> listeners = new ArrayList<>();
    private final CallDetails details = new CallDetails();
    private Call other;
    private boolean established;
    private Handler timeoutHandler;
    private Runnable timeout;

    Call(String remoteUserId, boolean incoming) {
        this.remoteUserId = remoteUserId;
        this.incoming = incoming;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallDetails getDetails() {
        return details;
    }

    /**
     * Only the callee answers, and only a call that still rings.
     */
    public void answer() {
        if (!incoming || established || isEnded()) {
            return;
        }
        established = true;
        other.established = true;
        other.cancelTimeout();
        notifyEstablished();
        other.notifyEstablished();
    }

    /**
     * HUNG_UP once connected; before that DENIED from the callee and CANCELED from the caller.
     */
    public void hangup() {
        if (isEnded()) {
            return;
        }
        end(established ? CallEndCause.HUNG_UP : incoming ? CallEndCause.DENIED : CallEndCause.CANCELED);
    }

    void connect(Call incomingCall) {
        other = incomingCall;
        incomingCall.other = this;
    }

    /**
     * Reports progress to the caller and starts the no-answer timeout.
     */
    void ring() {
        post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<>(listeners)) {
                    listener.onCallProgressing(Call.this);
                }
            }
        });
        timeout = new Runnable() {
            @Override
            public void run() {
                if (!established && !isEnded()) {
                    end(CallEndCause.NO_ANSWER);
                }
            }
        };
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(timeout, NO_ANSWER_TIMEOUT);
    }

    private boolean isEnded() {
        return details.getEndCause() != CallEndCause.NONE;
    }

    private void end(CallEndCause cause) {
        endSide(cause);
        if (other != null) {
            other.endSide(cause);
        }
    }

    private void endSide(CallEndCause cause) {
        cancelTimeout();
        details.setEndCause(cause);
        post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<>(listeners)) {
                    listener.onCallEnded(Call.this);
                }
            }
        });
    }

    private void cancelTimeout() {
        if (timeout != null) {
            timeoutHandler.removeCallbacks(timeout);
            timeout = null;
        }
    }

    private void notifyEstablished() {
        post(new Runnable() {
            @Override
            public void run() {
                for (CallListener listener : new ArrayList<>(listeners)) {
                    listener.onCallEstablished(Call.this);
                }
            }
        });
    }
}
