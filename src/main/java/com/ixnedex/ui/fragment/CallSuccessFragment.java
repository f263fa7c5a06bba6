/*
 * Shows a call in progress with a countdown. initUI starts a one-second timer whose task hops to
 * the UI thread and runs updateCallDuration. That method shows the time left, beeps near the end
 * and hangs up at zero. setUser and setCallClient must be called before the view is created,
 * because initUI reads the user and the buttons use the call. The AudioManager, used by the mute
 * and speaker buttons, is fetched only when a user was set. onDestroy stops the timer and lifts
 * the mute.
 */
package com.ixnedex.ui.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.sinch.android.rtc.calling.Call;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CallSuccessFragment extends BaseFragment {

    private PFUser user;
    @BindView(R.id.img_userPhoto)
    CircleImageView avatar;
    @BindView(R.id.txt_name)
    TextView userName;
    @BindView(R.id.txt_duration)
    TextView durationTxt;
    @BindView(R.id.img_speaker)
    ImageView speaker;
    @BindView(R.id.img_mute)
    ImageView mute;
    private AudioManager audioManager;
    private Call callClient;
    private UpdateCallDurationTask mDurationTask;
    private Timer timer;
    /**
     * Seconds left in the call, lowered by one on each tick, so the first tick shows 02:00.
     */
    private int TOTAL_TIME = 120;
    /**
     * Marks for warning tones: one tone when 21 seconds remain, then one tone on each tick from 3
     * down to 1.
     */
    private int SHORT_BEEP_TIME = 21, LONG_BEEP_TIME = 3;
    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 80);

    @Override
    protected void initUI(View rootView) {
        timer = new Timer();
        mDurationTask = new UpdateCallDurationTask();
        // The first run has no delay and then repeats every 1000 ms, so the full time shows at
        // once.
        timer.schedule(mDurationTask, 0, 1000);
        if (user != null) {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            userName.setText(user.getFullName());
            // Fallback string given to Glide when the user has no avatar file.
            String url = "http://";
            if (user.getAvatar() != null) {
                url = user.getAvatar().getUrl();
            }
            Glide.with(getActivity()).load(url).into(avatar);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_call_success;
    }

    public void setUser(PFUser receiver) {
        user = receiver;
    }

    public void setCallClient(Call call) {
        callClient = call;
    }

    @OnClick(R.id.img_cancelCall)
    protected void cancelCall() {

        callClient.hangup();
    }

    @OnClick(R.id.img_mute)
    protected void mute()
    {
        // Flips the device-wide microphone mute and shows the icon for the new state.
        if (audioManager.isMicrophoneMute()) {
            audioManager.setMicrophoneMute(false);
            mute.setImageResource(R.drawable.icon_mute_off);
        } else {
            audioManager.setMicrophoneMute(true);
            mute.setImageResource(R.drawable.icon_mute_on);
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            mDurationTask.cancel();
        }
        // The microphone mute is device-wide, so it is lifted when the call screen goes.
        if (audioManager != null)
            audioManager.setMicrophoneMute(false);
        super.onDestroy();
    }

    @OnClick(R.id.img_speaker)
    protected void speaker() {
        // Communication mode is set on every press, before the speaker is toggled.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
            speaker.setImageResource(R.drawable.icon_speaker_off);
        } else {
            audioManager.setSpeakerphoneOn(true);
            speaker.setImageResource(R.drawable.icon_speaker);
        }
    }

    private void updateCallDuration() {
        // With 75 seconds left, minutes is 1 and seconds is 15, giving 01:15. Locale.US keeps the
        // digits ASCII whatever the device language.
        int minutes = TOTAL_TIME / 60;
        int seconds = TOTAL_TIME % 60;
        String text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        durationTxt.setText(text);
        // Zero is tested first, so the last tick hangs up instead of beeping. The second branch
        // fires only at 21, and the third at 3, 2 and 1.
        if (TOTAL_TIME == 0) {
            cancelCall();
        } else if (TOTAL_TIME == SHORT_BEEP_TIME) {
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        } else if (TOTAL_TIME <= LONG_BEEP_TIME) {
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        }
        TOTAL_TIME--;
    }

    public class UpdateCallDurationTask extends TimerTask {
        @Override
        public void run() {
            // A TimerTask runs on the timer's own thread, so the view update is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }
}
