/*
 * Places a voice call to the user who owns an alarm. A sticky SinchCallEvent, delivered once
 * initUI registers on the bus, shows the calling fragment, stores the alarm and sends that user a
 * call-request push through the SendPush cloud function. A later SinchCallStartEvent dials the
 * user through the shared Sinch client and listens to the call. When the call connects, the
 * success fragment is shown and the alarm is switched off; when the call ends, the activity
 * closes. The alarm must already be stored by the sticky event before startCalling or
 * onCallEstablished run.
 */
package com.ixnedex.ui.activity;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.eventbus.SinchCallEvent;
import com.ixnedex.eventbus.SinchCallStartEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.fragment.CallSuccessFragment;
import com.ixnedex.ui.fragment.SinchCallingFragment;
import com.ixnedex.util.AudioPlayer;
import com.parse.ParseCloud;
import com.sinch.android.rtc.PushPair;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallDetails;
import com.sinch.android.rtc.calling.CallListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class SinchCallActivity extends BaseAppCompatActivity implements CallListener
{
    private PFAlarm             alarm;
    private SinchCallingFragment callingFragment;
    private CallSuccessFragment  successFragment;
    private Call                 callClient;

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_sinch_call;
    }

    @Override
    protected void initUI()
    {
        EventBus.getDefault().register(this);
    }

    /**
     * Because this subscriber is sticky, an event posted before this activity registered is still
     * delivered when it registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void sinchCallEvent(SinchCallEvent event)
    {
        callingFragment = new SinchCallingFragment();
        callingFragment.setAlarmInfo(event.alarm);
        alarm = event.alarm;
        switchContent(callingFragment, null, R.id.content);

        // The push goes to the alarm's user with the current user as sender. Dialing waits for a
        // separate SinchCallStartEvent.
        sendSinchCallRequest(event.alarm.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startSinchCallingEvent(SinchCallStartEvent event)
    {
        startCalling();
    }

    private void startCalling()
    {
        // With no call client nothing is dialed and callClient stays null, so closeCalling later
        // does nothing.
        if(AppGlobal.sinchClient.getCallClient() != null)
        {
            // The callee is the alarm's user id, so alarm must be set by sinchCallEvent first.
            callClient = AppGlobal.sinchClient.getCallClient().callUser(alarm.getUserID());
            callClient.addCallListener(this);
        }
    }

    public void closeCalling()
    {
        if(callClient != null)
        {
            callClient.hangup();
        }
    }

    private void sendSinchCallRequest(PFUser receiver)
    {
        HashMap<String, Object> param = new HashMap<>();
        param.put(AppConstant.USERID, receiver.getObjectId());
        param.put(AppConstant.SENDER_ID, PFUser.getCurrentUser().getObjectId());

        param.put(AppConstant.TYPE, AppConstant.SINCH_CALL_REQUEST);
        ParseCloud.callFunctionInBackground("SendPush", param);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        // A call still ringing or connected ends with the screen.
        closeCalling();
        super.onDestroy();
    }

    @Override
    public void onCallProgressing(Call call)
    {
        AudioPlayer.playProgressTone();    // need to play progressing tone now
    }

    @Override
    public void onCallEstablished(Call call)
    {

        AudioPlayer.stopProgressTone();

        //SINCH CALL START ...//
        successFragment = new CallSuccessFragment();
        successFragment.setUser(alarm.getUser());
        successFragment.setCallClient(call);
        switchContent(successFragment, null, R.id.content);

        // The alarm is switched off and saved in the background only after the call connects. A
        // call that never connects leaves it on.
        disableAlarm();

        AppGlobal.MainFragmentNeedRefresh = true;
    }

    @Override
    public void onCallEnded(Call call)
    {
        CallDetails details = call.getDetails();
        // Only timeout, no answer and denial show a toast. Every other end cause closes the screen
        // silently.
        switch(details.getEndCause())
        {
            case TIMEOUT:
                PrettyToast.showDim(this, "Timeout error");
                break;
            case NO_ANSWER:
                PrettyToast.showDim(this, "No Answer");
                break;
            case DENIED:
                PrettyToast.showDim(this, "Denied");
                break;
            default:
                break;
        }

        AudioPlayer.stopProgressTone();
        // Finishing runs onDestroy, which unregisters from the bus and calls closeCalling on the
        // same call.
        finish();
    }

    @Override
    public void onShouldSendPushNotification(Call call, List<PushPair> list)
    {
    }

    /**
     * Clears the alarm's status and saves it asynchronously, with no callback.
     */
    public void disableAlarm()
    {
        alarm.setAlarmStatus(false);
        alarm.saveInBackground();
    }
}
