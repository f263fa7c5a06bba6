/*
 * Shows a prompt to wake the user of an alarm, with three buttons. Cancel goes back. adhanWake
 * asks a TeamChatActivity host to show its adhan fragment. call starts SinchCallActivity once
 * audio recording is allowed. The alarm must be supplied through newInstance before the view is
 * built, because initUI reads the alarm user's name.
 */
package com.ixnedex.ui.fragment;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.eventbus.SinchCallEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.ui.activity.BaseAppCompatActivity;
import com.ixnedex.ui.activity.SinchCallActivity;
import com.ixnedex.ui.activity.TeamChatActivity;

import org.greenrobot.eventbus.EventBus;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class NotifyFragment extends BaseFragment {

    @BindView(R.id.alarmInfo) protected TextView alarmInfo;


    private PFAlarm alarm;

    public NotifyFragment() {

    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_notify;
    }

    @Override
    protected void initUI(View fragmentView) {
        // Uses the first space-separated word of the full name, so a full name "A B" shows "Wake A
        // now".
        alarmInfo.setText("Wake "+alarm.getUser().getFullName().split(" ")[0]+" now");
    }


    @OnClick(R.id.btn_cancel)
    protected void cancelBtn() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.adhanWake)
    protected void adhanWake() {
        // With any other host, an error toast is shown and nothing else happens.
        if (getActivity() instanceof TeamChatActivity) {
            ((TeamChatActivity) getActivity()).showAdhanFragment();
        } else {
            PrettyToast.showError(getActivity(), "Error Converting activit to WakeAlarmActivity");
        }
    }

    @OnClick(R.id.call)
    protected void call() {
        // From API 23 on, if canRecordAudio is false, REQUIRED_AUDIO is requested with code 103
        // and no call starts on this tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!((BaseAppCompatActivity) getActivity()).canRecordAudio()) {
                requestPermissions(BaseAppCompatActivity.REQUIRED_AUDIO, 103);
            } else {
                // The alarm is posted as a sticky event before startActivity, so it is still there
                // when the call activity subscribes.
                EventBus.getDefault().postSticky(new SinchCallEvent(alarm));
                startActivity(new Intent(getActivity(), SinchCallActivity.class));
            }
        } else {
            EventBus.getDefault().postSticky(new SinchCallEvent(alarm));
            startActivity(new Intent(getActivity(), SinchCallActivity.class));
        }
    }

    public static NotifyFragment newInstance(PFAlarm alarm) {
        NotifyFragment frag = new NotifyFragment();
        frag.alarm = alarm;
        // Kept across the host's recreation (e.g. rotation), so alarm is still set in initUI.
        frag.setRetainInstance(true);
        return frag;
    }
}
