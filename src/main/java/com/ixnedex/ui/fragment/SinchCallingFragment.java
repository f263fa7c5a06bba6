/*
 * Shows the calling screen for an alarm's user, with avatar and name taken from the PFAlarm set
 * through setAlarmInfo. A Timer ticks once a second to move a large dot across three small ones.
 * stopTimer, which onDestroy also runs, ends the ticks.
 */
package com.ixnedex.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.R;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.SinchCallActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SinchCallingFragment extends BaseFragment {

    @BindView(R.id.txt_receiverName) TextView receiverName;
    @BindView(R.id.avatar) CircleImageView avatar;
    @BindViews({R.id.img_vi1, R.id.img_vi2, R.id.img_vi3}) List<ImageView> loadingImg;

    private UpdateCallDurationTask mDurationTask;
    private Timer mTimer;

    private int mLoading = 0;
    private PFAlarm alarm;

    @Override protected int getViewId() {
        return R.layout.fragment_sinch_calling;
    }

    @Override protected void initUI(View view) {
        // setAlarmInfo must run before initUI, since alarm is read here without a null check.
        PFUser alarmUser = alarm.getUser();

        // When the user has no avatar, this fixed string is passed to Glide in place of a URL.
        String s = "http://";
        if ( alarmUser.getAvatar() != null ) {
            s = alarmUser.getAvatar().getUrl();
        }

        Glide.with(getActivity()).load(s).into(avatar);
        receiverName.setText(alarmUser.getFullName());

        // The null check stops a repeated initUI from starting a second timer.
        if ( mTimer == null ) {
            mTimer = new Timer();
            mDurationTask = new UpdateCallDurationTask();
            mTimer.schedule(mDurationTask, 0,1000);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        stopTimer();
    }

    public void stopTimer() {
        if ( mTimer != null ) {
            mTimer.cancel();
            mDurationTask.cancel();
        }
    }

    public void setAlarmInfo(PFAlarm alarm) {
        this.alarm =  alarm;
    }

    /**
     * Ends the call through the host SinchCallActivity before closing it; the host must be that
     * class or the cast fails.
     */
    @OnClick(R.id.img_cancelCall) protected void cancelCallClicked() {
        ((SinchCallActivity)getActivity()).closeCalling();
        getActivity().finish();
    }

    private class UpdateCallDurationTask extends TimerTask {
        @Override public void run() {
            // TimerTask runs on the timer's own thread, so the view change is posted to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallDuration();
                }
            });
        }
    }

    private void updateCallDuration() {

        for (int i = 0; i < 3; i++) {
            loadingImg.get(i).setImageResource(R.drawable.calling_progress_small_ball);
        }

        // Each tick resets all three dots and enlarges the one at mLoading % 3, e.g. the fifth
        // tick (mLoading 4) enlarges index 1.
        int i = mLoading % 3;
        loadingImg.get(i).setImageResource(R.drawable.calling_progress_big_ball);

        mLoading ++;
    }
}
