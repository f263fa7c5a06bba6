/*
 * Full-screen alarm screen that wakes the device, appears over the lock screen, plays the alarm
 * audio and vibrates when a sticky ReceivePushEvent arrives. It shows the sender's name and
 * message and loads the sender's profile in the background. Turn-off disables the alarm, sends the
 * sender a turn-off response through the SendPush cloud function, and passes the push on to
 * AdhanResponseActivity. Snooze sends a snooze response and schedules the alarm again five minutes
 * later. The wake lock is released either by a button or at onDestroy, and the keyguard is
 * re-enabled at onDestroy.
 */
package com.ixnedex.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.util.AudioPlayer;
import com.ixnedex.util.CommonUtil;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AdhanPlayActivity extends ToolBarActivity {

    @BindView(R.id.img_userLogo)
    CircleImageView avatar;
    @BindView(R.id.txt_userName)
    TextView userName;
    @BindView(R.id.txt_userGender)
    TextView userGender;
    @BindView(R.id.txt_message_title)
    TextView messageTitle;
    @BindView(R.id.txt_message_content)
    TextView messageContent;

    /**
     * Acquired in showWhenScreenisLock and released once: by stopAlarm, or at onDestroy when it is
     * still held.
     */
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;
    private Vibrator mVibrator;
    private PushInfo info;
    private String alarmId;
    private PFAlarm alarm;
    /**
     * Vibration timings in milliseconds starting with a zero delay; with repeat index 1 the
     * pattern loops until mVibrator.cancel is called.
     */
    private long[] pattern = {0, 1000, 1000, 1000};

    @Override
    protected int getLayoutID() {
        return R.layout.activity_adhan_play;
    }

    @Override
    protected void initUI() {
        // Registration receives the sticky ReceivePushEvent that carries the alarm details.
        EventBus.getDefault().register(this);
        addToolbar();
        title.setText("You are being waked by");
        showWhenScreenisLock ();
    }

    /**
     * The wake lock and window flags turn the screen on and show this activity over the keyguard,
     * and the keyguard is also disabled. The wake lock is released in stopAlarm, or at onDestroy
     * when the screen goes without a button; the keyguard is re-enabled at onDestroy.
     */
    private void showWhenScreenisLock (){
        Window window = getWindow();
        PowerManager pm = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        wakeLock = pm
                .newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "TAG");
        wakeLock.acquire();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(
                Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager
                .newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getPushEvent(final ReceivePushEvent eventData){
        // Removes every sticky event and unregisters, so the push is handled only once.
        // turnOffAlarm re-posts the info for the next screen.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        info = eventData.pushInfo;
        alarmId = info.alarmID;
        userName.setText(info.senderName);
        messageTitle.setText("Message from " + info.senderName);
        messageContent.setText(info.message);
        getUserInfo();
        startAdhanSong();
    }

    private void startAdhanSong() {
        mVibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
        // Repeats from index 1 of the pattern and keeps vibrating until stopAlarm or onDestroy
        // cancels it.
        mVibrator.vibrate(pattern, 1);
        AudioPlayer.playAlarm();
    }

    private void getUserInfo(){
        ParseQuery<PFUser> query = PFUser.getUserQuery();
        query.whereEqualTo(AppConstant.OBJECT_ID, info.sender);
        progressDilog.show();
        query.getFirstInBackground(new GetCallback<PFUser>() {
            @Override
            public void done(PFUser pfUser, ParseException e) {
                progressDilog.dismiss();
                if (e == null) {
                    // Fallback URL passed to Glide when the sender has no avatar.
                    String avatarUrl = "http://";
                    if (pfUser.getAvatar() != null)
                        avatarUrl = pfUser.getAvatar().getUrl();
                    Glide.with(AdhanPlayActivity.this).load(avatarUrl).into(avatar);
                    // The gender text and the age computed from the birthday year are concatenated
                    // into one label.
                    userGender.setText(getGender(pfUser.getGender()) + CommonUtil.getAgeFromYear(pfUser.getBirthday()));
                } else {
                    PrettyToast.showError(AdhanPlayActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    @OnClick(R.id.turnOff)
    protected void turnOffAlarm(){

            // Minutes since midnight; for example, 6:30 gives 6 * 60 + 30 = 390.
            int alarmTime = info.alarmHour * 60 + info.alarmMin;
            Alarms.setAlarmDisable(this, info.alarmID, false, alarmTime);

            PFUser curUser = (PFUser) PFUser.getCurrentUser();
            HashMap<String, Object> params = new HashMap<>();
            params.put(AppConstant.SENDER_ID, curUser.getObjectId());
            params.put(AppConstant.SENDER_NAME, curUser.getFullName());
            params.put(AppConstant.USERID, info.sender);
            params.put(AppConstant.TYPE, AppConstant.ADHAN_TURN_OFF_RESPONSE);
            // Fire-and-forget: no callback, so a failed push is not reported.
            ParseCloud.callFunctionInBackground("SendPush", params);

        stopAlarm();

        // Re-posted as sticky because the original sticky events were removed in getPushEvent.
        EventBus.getDefault().postSticky(new ReceivePushEvent(info));
        Intent intent = new Intent(AdhanPlayActivity.this, AdhanResponseActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.snooze)
    protected void snoozeAlarm(){
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        HashMap<String, Object> params = new HashMap<>();
        params.put(AppConstant.SENDER_ID, curUser.getObjectId());
        params.put(AppConstant.SENDER_NAME, curUser.getFullName());
        params.put(AppConstant.USERID, info.sender);
        params.put(AppConstant.TYPE, AppConstant.ADHAN_SNOOZE_RESPONSE);
        ParseCloud.callFunctionInBackground("SendPush", params);

        stopAlarm();

        Date date = new Date();
        long dateInMillis = date.getTime();
        // 300 * 1000 ms is five minutes from now.
        dateInMillis += 300 * 1000;
        int alarmTime = info.alarmHour * 60 + info.alarmMin;
        boolean isEnabled = true;
        // Alarms that include ALARM_ONCE pass isEnabled false; repeating alarms pass true.
        if (info.alarmWeeks.contains(AppConstant.ALARM_ONCE))
            isEnabled = false;
        Alarms.setSnoozeAlert(AdhanPlayActivity.this, dateInMillis, info.alarmID, isEnabled, alarmTime);

        finish();
    }

    /**
     * Depends on startAdhanSong having set mVibrator, so it runs only after the push event has
     * arrived.
     */
    private void stopAlarm(){
        AudioPlayer.stopAlarm();
        mVibrator.cancel();
        wakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters even if the push has not arrived yet; getPushEvent may already have
        // unregistered.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still held when neither turn-off nor snooze ran, e.g. after Back: the adhan ends here.
        if (wakeLock.isHeld()) {
            AudioPlayer.stopAlarm();
            if (mVibrator != null)
                mVibrator.cancel();
            wakeLock.release();
        }
        // Always runs, undoing disableKeyguard from showWhenScreenisLock.
        keyguardLock.reenableKeyguard();
    }
}
