/*
 * Shows the progress of an adhan wake request the current user has just sent. initUI fills the
 * card with the user's name, avatar, the current time and the message taken from the host
 * activity, then registers for push events. Each ReceivePushEvent stops any running countdown,
 * writes a status line for its response type and updates the host: WakeAlarmActivity when
 * parentActivity is set, otherwise the host is cast to TeamChatActivity. Play and turn-off
 * responses start a one-second countdown whose task posts each tick to the UI thread, rewriting
 * the remaining-time text and, on WakeAlarmActivity, the adhan button. onDestroyView unregisters
 * from EventBus and onDestroy cancels the countdown.
 */
package com.ixnedex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.util.CommonUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdhanCallStatusFragment extends BaseFragment {
    @BindView(R.id.senderName)
    TextView senderName;

    @BindView(R.id.msg_time)
    TextView msgTime;

    @BindView(R.id.messageContent)
    TextView msgContent;

    @BindView(R.id.profileImageView)
    CircleImageView avatar;

    @BindView(R.id.txt_status)
    TextView status;

    @BindView(R.id.txt_leftPlayingTime)
    TextView leftTime;

    /**
     * Set only when the host is WakeAlarmActivity. A null value selects the TeamChatActivity
     * branches in getPushEvent and makes the countdown skip its button updates.
     */
    private WakeAlarmActivity parentActivity = null;
    /**
     * Created and cancelled together with elpsedTime; destroyTimer treats a non-null mTimer as the
     * sign that both exist.
     */
    private Timer mTimer;
    private UpdateElapsedTime elpsedTime;
    /**
     * Latest push received. It is set before any countdown starts, and the countdown reads its
     * senderName when it reaches zero.
     */
    private PushInfo mInfo;

    @Override
    protected int getViewId() {
        return R.layout.fragment_adhan_call_fragment;
    }

    @Override
    protected void initUI(View view) {
        String message = "";
        if(getActivity() instanceof WakeAlarmActivity){
            parentActivity = (WakeAlarmActivity)getActivity();
            message = parentActivity.getMessage();
        }
        else if(getActivity() instanceof TeamChatActivity){
            message = ((TeamChatActivity)getActivity()).getMessage();
        }
        PFUser curUser = (PFUser)PFUser.getCurrentUser();
        msgTime.setText(CommonUtil.getDateStr(new Date(), "h:mm a dd/MM/yy "));
        senderName.setText(curUser.getFullName());
        msgContent.setText(message);

        // When the user has no avatar, Glide is still given the string s as it stands.
        String s = "http://";
        if(curUser.getAvatar() != null) {
            s = curUser.getAvatar().getUrl();
        }
        Glide.with(getActivity()).load(s).into(avatar);
        setStatusInfo("Sending...");

        // Paired with the unregister in onDestroyView, so replies still arrive after the screen
        // was stopped and started again.
        EventBus.getDefault().register(this);
    }

    public void setStatusInfo(String info){
        status.setText(info);
    }
    public void setLeftTime(String info){
        leftTime.setText(info);
    }

    /**
     * Delivered on the main thread, so views are updated directly. A response type that matches no
     * branch still stops the countdown and leaves the status text as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getPushEvent(ReceivePushEvent event){
        mInfo = event.pushInfo;

        destroyTimer();

        if(mInfo.type == AppConstant.ADHAN_PLAY_RESPONSE){
            setStatusInfo(mInfo.senderName + " " + getActivity().getResources().getString(R.string.status_adhan_is_now_playing));
            // The first tick shows 203 / 60 = 3 and 203 % 60 = 23, that is "3 minutes 23 seconds
            // left", and the count then drops by one each second down to 0.
            startTimer(203);

            if(parentActivity != null){
                parentActivity.setState(false, R.id.adhanBtn);
            }else{
                ((TeamChatActivity)getActivity()).setAlarmingFinish();
            }
        }
        else if(mInfo.type == AppConstant.ADHAN_TURN_OFF_RESPONSE){
            // Clears the remaining-time text; the new countdown rewrites it on its first tick as
            // "30 seconds left".
            setLeftTime("");
            setStatusInfo(mInfo.senderName + " " + getActivity().getResources().getString(R.string.status_adhan_turned_off));

            startTimer(30);

            if(parentActivity != null){
                parentActivity.setState(false, R.id.adhanBtn);
                parentActivity.setState(false, R.id.callBtn);
            }else{
                ((TeamChatActivity)getActivity()).setAlarmingFinish();
            }
        }
        else if(mInfo.type == AppConstant.ADHAN_SNOOZE_RESPONSE){
            setStatusInfo(mInfo.senderName + " " + getActivity().getResources().getString(R.string.status_adhan_is_snoozed));

            if(parentActivity != null){
                parentActivity.setState(false, R.id.adhanBtn);
            }else{
                ((TeamChatActivity)getActivity()).setAlarmingFinish();
            }
        }
        else if(mInfo.type == AppConstant.ADHAN_AWAKE_RESPONSE){
            destroyTimer();
            setStatusInfo(mInfo.senderName + " " + getResources().getString(R.string.status_adhan_user_wakeup));

            if(parentActivity != null){
                parentActivity.setState(false, R.id.adhanBtn);
                parentActivity.setState(false, R.id.callBtn);
                parentActivity.disableAlarm();
            }else{
                ((TeamChatActivity)getActivity()).setAlarmingFinish();
            }
        }
        else if(mInfo.type == AppConstant.ADHAN_PRAYED_RESPONSE){
            destroyTimer();
            setStatusInfo(mInfo.senderName + " has now prayed fajr");

            if(parentActivity != null){
                parentActivity.setState(false, R.id.adhanBtn);
                parentActivity.setState(false, R.id.callBtn);
                parentActivity.disableAlarm();
            }else{
                ((TeamChatActivity)getActivity()).setAlarmingFinish();
            }
        }
    }

    /**
     * Replaces any running countdown. With delay 0 and period 1000 ms the first tick runs at once,
     * so a duration of 30 gives 31 ticks, from 30 down to 0, where the task stops the timer.
     */
    private void startTimer(int duration) {
        destroyTimer();
        mTimer = new Timer();
        elpsedTime = new UpdateElapsedTime(duration);
        mTimer.schedule(elpsedTime, 0, 1000);
    }

    /**
     * Cancels the task and the timer and clears both fields. When nothing is running it does
     * nothing, so it can be called from any branch or twice in a row.
     */
    private void destroyTimer() {
        if (mTimer != null) {
            elpsedTime.cancel();
            mTimer.cancel();
            mTimer = null;
            elpsedTime = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, no push reaches getPushEvent once the views are destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Stops further ticks from posting to the activity after the fragment is gone.
        destroyTimer();
        super.onDestroy();
    }

    /**
     * Counts totalTime seconds down to zero; totalTime is read and lowered only inside the
     * runnable posted to the UI thread.
     */
    public class UpdateElapsedTime extends TimerTask {

        private int totalTime;
        public UpdateElapsedTime(int totalTime){
            this.totalTime = totalTime;
        }

        @Override
        public void run() {
            // Once the fragment is detached, getActivity() returns null and the tick is skipped
            // without lowering totalTime; onDestroy cancels the timer.
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example, totalTime 125 gives min 2 and second 5, shown as "2 minutes 5
                    // seconds left".
                    int min = totalTime / 60;
                    int second = totalTime % 60;
                    leftTime.setText(getLeftTimeString(min, second));

                    // Cancelling at zero does not end this runnable, so the zero case below still
                    // runs on this tick.
                    if(totalTime <= 0){
                        destroyTimer();
                    }

                    // Below COUNT_DOWN_START_VALUE the WakeAlarmActivity button shows the bare
                    // number of seconds left.
                    if(totalTime < AppConstant.COUNT_DOWN_START_VALUE) {
                        if(parentActivity != null)
                            parentActivity.setAdhanBtnText(""+totalTime);
                    }

                    // At zero getLeftTimeString returned an empty string, so the text is replaced
                    // with the no-wake-up message, and the button is relabelled to play again and
                    // enabled.
                    if(totalTime == 0){
                        leftTime.setText(mInfo.senderName + " " + getResources().getString(R.string.status_adhan_user_didnot_wakeup));
                        if(parentActivity != null) {
                            parentActivity.setAdhanBtnText(getResources().getString(R.string.play_again));
                            parentActivity.setState(true, R.id.adhanBtn);
                        }
                    }

                    // Lowered after display, so the first tick shows the full duration.
                    totalTime--;
                }
            });
        }

        /**
         * Builds the minute and second parts with singular or plural words and drops any part that
         * is zero: (1, 0) gives "1 minute " with no "left", and (0, 0) gives an empty string.
         */
        private String getLeftTimeString(int minute, int second){
            String result = "";
            if(minute > 1){
                result = minute + " minutes ";
            }else if(minute == 1){
                result = minute + " minute ";
            }

            if(second > 1)
                result += second + " seconds left";
            else if(second == 1){
                result += second + " second left";
            }

            return result;
        }
    }
}
