/*
 * Sends an adhan play request for an alarm, then switches the host activity to its status screen.
 * A tap on the adhan button takes the target user and alarm from the host, which must be
 * WakeAlarmActivity or TeamChatActivity, plus the typed message or a default. It passes sender,
 * target, message, alarm time, weekdays and team id to the SendPush cloud function. The host then
 * receives the message and shows the call status.
 */
package com.ixnedex.ui.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.parse.ParseCloud;

import java.util.HashMap;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AdhanFragment extends ToolBarFragment {

    @BindView(R.id.edit_message)
    EditText editMessage;

    @Override
    protected int getViewId() {
        return R.layout.fragment_adhan;
    }

    @Override
    protected void initUI(View view) {

    }

    @OnClick(R.id.adhanBtn)
    protected void adhanWake(){
        PFUser user;
        PFAlarm alarm;
        // In team chat the target is the alarm's owner; any other host gets an error toast and
        // nothing is sent.
        if(getActivity() instanceof WakeAlarmActivity) {
            user = ((WakeAlarmActivity) getActivity()).user;
            alarm = ((WakeAlarmActivity)getActivity()).alarm;
        }
        else if(getActivity() instanceof TeamChatActivity){
            alarm = ((TeamChatActivity) getActivity()).alarm;
            user = alarm.getUser();
        }
        else {
            PrettyToast.showError(getActivity(), "Error Converting activit to WakeAlarmActivity");
            return;
        }
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        String message = editMessage.getText().toString();
        // An empty box falls back to the sample prayer text, and this same text is later handed to
        // the host for the status screen.
        if(message.isEmpty()){
            message = getResources().getString(R.string.sample_prayer_message);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put(AppConstant.SENDER_ID, curUser.getObjectId());
        params.put(AppConstant.USERID, user.getObjectId());
        params.put(AppConstant.MESSAGE, message);
        params.put(AppConstant.SENDER_NAME, curUser.getFullName());
        params.put(AppConstant.TYPE, AppConstant.ADHAN_PLAY_REQUEST);
        params.put(AppConstant.ALARM_ID, alarm.getObjectId());
        // The alarm's end time, not its start time, is sent.
        params.put(AppConstant.ALARM_HOUR, alarm.getAlarmHourEnd());
        params.put(AppConstant.ALARM_MIN, alarm.getAlarmMinuteEnd());
        params.put(AppConstant.ALARM_WEEKS, alarm.getWeeks());

        // The team id is empty for a direct wake and is the team's object id in team chat.
        if(getActivity() instanceof WakeAlarmActivity) {
            params.put(AppConstant.TEAM_ID, "");
        }
        else if(getActivity() instanceof TeamChatActivity){
            params.put(AppConstant.TEAM_ID, ((TeamChatActivity)getActivity()).getTeam().getObjectId());
        }

        // No callback is given, so the status screen opens without waiting for the call to finish.
        ParseCloud.callFunctionInBackground("SendPush", params);

        // The message is stored before the status screen is shown, because AdhanCallStatusFragment
        // reads getMessage() from the host in its initUI.
        if(getActivity() instanceof WakeAlarmActivity) {
            ((WakeAlarmActivity)getActivity()).setMessage(message);
            ((WakeAlarmActivity)getActivity()).showAdhanCallStatus();
        }
        else if(getActivity() instanceof TeamChatActivity){
            ((TeamChatActivity)getActivity()).setMessage(message);
            ((TeamChatActivity)getActivity()).showAdhanCallStatus();
        }
        else
            PrettyToast.showError(getActivity(), "Error Converting activit to WakeAlarmActivity");
    }
}
