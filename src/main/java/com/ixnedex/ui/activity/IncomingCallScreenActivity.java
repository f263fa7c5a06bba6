package com.ixnedex.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.eventbus.IncomingCallEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.fragment.CallSuccessFragment;
import com.ixnedex.ui.fragment.InComingCallFragment;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

/**
 * The callee's side of a voice call, shown over the lock screen: the caller with answer and
 * decline, then the connected call once answered. The screen closes when the call ends.
 */
public class IncomingCallScreenActivity extends BaseAppCompatActivity implements CallListener
{
    private InComingCallFragment incomingFragment;
    private CallSuccessFragment  successFragment;
    private Call                 callClient;
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_sinch_call;
    }

    @Override
    protected void initUI()
    {
        showWhenScreenIsLock();
        EventBus.getDefault().register(this);
    }

    /**
     * As AdhanPlayActivity: the wake lock and window flags turn the screen on and show this
     * activity over the keyguard. The wake lock is released, and the keyguard re-enabled, in
     * onDestroy.
     */
    private void showWhenScreenIsLock()
    {
        Window window = getWindow();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    /**
     * Sticky: SinchCallService posts the call before it starts this screen.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void incomingCallEvent(IncomingCallEvent event)
    {
        callClient = event.call;
        callClient.addCallListener(this);

        incomingFragment = new InComingCallFragment();
        incomingFragment.setCallClient(callClient);
        switchContent(incomingFragment, null, R.id.content);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
        super.onDestroy();
    }

    @Override
    public void onCallProgressing(Call call)
    {
    }

    /**
     * The caller found by InComingCallFragment is shown; if its lookup has not answered yet, the
     * caller is looked up here by the call's remote user id, the caller's Parse object id.
     */
    @Override
    public void onCallEstablished(final Call call)
    {
        PFUser sender = incomingFragment != null ? incomingFragment.getSender() : null;
        if (sender != null) {
            showCallSuccess(sender, call);
            return;
        }

        ParseQuery<PFUser> query = PFUser.getUserQuery();
        query.whereEqualTo(AppConstant.OBJECT_ID, call.getRemoteUserId());
        query.getFirstInBackground(new GetCallback<PFUser>() {
            @Override
            public void done(PFUser object, ParseException e) {
                if (e == null) {
                    showCallSuccess(object, call);
                } else {
                    PrettyToast.showError(IncomingCallScreenActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    private void showCallSuccess(PFUser caller, Call call)
    {
        successFragment = new CallSuccessFragment();
        successFragment.setUser(caller);
        successFragment.setCallClient(call);
        switchContent(successFragment, null, R.id.content);
    }

    @Override
    public void onCallEnded(Call call)
    {
        finish();
    }

    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> list)
    {
    }
}
