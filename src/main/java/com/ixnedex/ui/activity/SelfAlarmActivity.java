/*
 * Shows a ringing alarm screen over the lock screen and lets the user open the app or snooze.
 * initUI wakes the device, reads the alarm's id, flag and request code from the intent, and starts
 * sound and vibration. Either button stops them and passes those values to Alarms before
 * finishing. onDestroy releases the wake lock and re-enables the keyguard that
 * showWhenScreenIsLock took, so that method must run first.
 */
package com.ixnedex.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.util.AudioPlayer;

import java.util.Date;

/*
* This activity is opened, when alarm is trigged.
* */
public class SelfAlarmActivity extends ToolBarActivity {

    private String mStr_alarmId;
    private int m_nRequestCode;
    private long m_lTimeMills;

    private Vibrator mVibrator;
    private PowerManager.WakeLock wakeLock;    //use this when screen is locked
    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean m_isEnableAfterAlarm;

    /**
     * Vibration timing in milliseconds: no delay, then 1000 on, 1000 off and 1000 on.
     */
    final long[] pattern = {0, 1000, 1000, 1000};

    @Override
    protected int getLayoutID() {
        return R.layout.activity_self_alarm;
    }

    /* shows the alarm over the lock screen and wakes the device */
    private void showWhenScreenIsLock() {
        // These window flags let the screen appear over the lock screen and stay on. The wake lock
        // and the disabled keyguard are both held until onDestroy.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mPowerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        wakeLock.acquire();

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("TAG");
        keyguardLock.disableKeyguard();

    }

    @Override
    protected void initUI() {
        showWhenScreenIsLock();
        addToolbar();
        title.setText("Fajr WakeUp");
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mStr_alarmId = getIntent().getStringExtra(AppConstant.ALARM_ID);

        // Missing extras fall back to true, 0 and 0.
        m_isEnableAfterAlarm = getIntent().getBooleanExtra(AppConstant.IS_ENABLE_AFTER_ALARM, true);
        m_nRequestCode = getIntent().getIntExtra(AppConstant.ALARM_REQUEST_CODE, 0);
        m_lTimeMills = getIntent().getLongExtra(AppConstant.ALARM_TIME_MILLS, 0);

        AudioPlayer.playAlarm();
        // A repeat index of 1 makes the pattern loop from its second entry, so the vibration keeps
        // going until cancel is called.
        mVibrator.vibrate(pattern, 1);

    }

    // when click open app btn
    @OnClick(R.id.btn_openApp)
    protected void openApp() {
        AudioPlayer.stopAlarm();
        mVibrator.cancel();

        Alarms.setAlarmDisable(this, mStr_alarmId, m_isEnableAfterAlarm, m_nRequestCode);

        finish();

        AppGlobal.MainFragmentNeedRefresh = true;
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with SINGLE_TOP reuses a MainActivity that is already on top instead
        // of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    // snooze btn to stop vibrating and sound for a while
    @OnClick(R.id.btn_snooze)
    protected void snooze() {
        AudioPlayer.stopAlarm();
        mVibrator.cancel();

        long time = new Date().getTime();
        // 5 × 60 × 1000 = 300000 ms, so the snooze alert is set for five minutes after the current
        // time.
        long snoozeTime = 5 * 60 * 1000; //5 minutes

        Alarms.setSnoozeAlert(this, time + snoozeTime, mStr_alarmId, m_isEnableAfterAlarm, m_nRequestCode);
        AppGlobal.MainFragmentNeedRefresh = true;
        finish();
    }

    // However the screen goes (a button, Back or Up), the sound, vibration, wake lock and
    // disabled keyguard end with it.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.stopAlarm();
        mVibrator.cancel();
        wakeLock.release();
        keyguardLock.reenableKeyguard();
    }

}
