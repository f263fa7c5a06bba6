/*
 * Shows the chat for a received push and lets the user reply to its sender with an awake or prayed
 * notice. The push arrives either as a stored sticky ReceivePushEvent, delivered while initUI
 * registers on EventBus, or as the intent extra "message", which then wins and is reposted as
 * sticky. Then initUI does one of two things. It can open a direct MessageFragment. Otherwise it
 * loads the PFTeam through Parse, opens a TeamMessageFragment and starts
 * TeamChatAlarmNotifyService, which onDestroy stops.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.services.TeamChatAlarmNotifyService;
import com.ixnedex.ui.fragment.MessageFragment;
import com.ixnedex.ui.fragment.TeamMessageFragment;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AdhanResponseActivity extends ToolBarActivity {

    @BindView(R.id.awakeBtn)
    TextView awakeBtn;
    @BindView(R.id.prayedBtn)
    TextView prayedBtn;
    @BindView(R.id.awake)
    LinearLayout awake;
    @BindView(R.id.prayed)
    LinearLayout prayed;
    private MessageFragment messageFragment;
    private TeamMessageFragment teamMessageFragment;
    private PushInfo info;
    private PFTeam team;
    /**
     * Holds the activity so the Parse callback, where this is the callback object, can pass it to
     * the fragment and toast.
     */
    private AdhanResponseActivity instance;
    @Override
    protected int getLayoutID() {
        return R.layout.activity_adhan_response;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAdhanResponseEvent(ReceivePushEvent event){
        // Unregistering after this first delivery means the sticky event posted later in initUI
        // does not come back to this instance.
        info = event.pushInfo;
        title.setText(info.senderName);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initUI() {

        instance = AdhanResponseActivity.this;

        //Toolbar
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("AdhanRespose");

        // The subscriber is sticky with ThreadMode.MAIN, so on the main thread a stored
        // ReceivePushEvent is delivered during this call, setting info and the title. Info must be
        // set by that event or by the extra below before the branch reads info.type.
        EventBus.getDefault().register(this);

        PushInfo infoExtra = (PushInfo) getIntent().getSerializableExtra("message");
        if (infoExtra != null){
            info = infoExtra;
            // An earlier push's stored event may have set the title above, so this push names it.
            title.setText(info.senderName);
            // postSticky replaces the stored ReceivePushEvent, so subscribers that register later
            // get this push rather than an older one.
            EventBus.getDefault().postSticky(new ReceivePushEvent(info));
        }


        // A wake-up chat carries its room id in teamID (MessageFragment); otherwise a null or empty
        // teamID means a direct chat with the sender, and anything else loads the team first.
        if (info.type == AppConstant.CHAT_FROM_WAKEUP || info.teamID == null || info.teamID.isEmpty()) {
            messageFragment = MessageFragment.newInstance(this, info.sender, info.senderName, info.teamID);
            switchContent(messageFragment, null, R.id.chatContent);
        } else {
            // Shown until the team query answers; both callback branches dismiss it.
            progressDilog.show();
            ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();
            teamQuery.whereEqualTo("objectId", info.teamID);
            // Parse runs the callback on the main thread. A missing team comes back as a
            // ParseException, so the else branch covers both a failed request and an unknown id.
            teamQuery.getFirstInBackground(new GetCallback<PFTeam>() {
                public void done(PFTeam object, ParseException e) {
                    if (e == null) {
                        team = object;
                        progressDilog.dismiss();
                        title.setText(team.getTeamName());
                        teamMessageFragment = TeamMessageFragment.newInstance(instance, object);
                        switchContent(teamMessageFragment, null, R.id.chatContent);
                        // Started only after the team is loaded because the service is given the
                        // team's member list.
                        startTeamAlarmNotifyService();
                    } else {
                        progressDilog.dismiss();
                        // No fragment is loaded in this case, so the chat area stays empty.
                        PrettyToast.showError(instance, e.getLocalizedMessage());
                    }
                }
            });
        }
    }

    @OnClick(R.id.awake)
    protected void  awakeBtn(){
        // Asks the cloud function SendPush to push ADHAN_AWAKE_RESPONSE to the original sender,
        // named as the current user. The call runs in the background and its result is not
        // checked.
        HashMap<String, Object> param = new HashMap<>();
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        param.put(AppConstant.USERID, info.sender);
        param.put(AppConstant.SENDER_NAME, curUser.getFullName());
        param.put(AppConstant.TYPE, AppConstant.ADHAN_AWAKE_RESPONSE);
        ParseCloud.callFunctionInBackground("SendPush",param);
        // Both the label and its clickable container are disabled so the same reply cannot be sent
        // twice from this screen.
        awakeBtn.setEnabled(false);
        awake.setEnabled(false);
    }

    @OnClick(R.id.prayed)
    protected void  prayedBtn(){
        // Same flow as awakeBtn, with ADHAN_PRAYED_RESPONSE as the type.
        HashMap<String, Object> param = new HashMap<>();
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        param.put(AppConstant.USERID, info.sender);
        param.put(AppConstant.SENDER_NAME, curUser.getFullName());
        param.put(AppConstant.TYPE, AppConstant.ADHAN_PRAYED_RESPONSE);
        ParseCloud.callFunctionInBackground("SendPush",param);
        prayedBtn.setEnabled(false);
        prayed.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                // Set as the screen is left via the toolbar's home button, not the system back
                // key.
                AppGlobal.AlarmFragmentNeedRefresh = true;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void startTeamAlarmNotifyService(){
        Intent teamServiceIntent = new Intent(this, TeamChatAlarmNotifyService.class);
        // The cast needs getTeamMembers to return an ArrayList; any other List type throws
        // ClassCastException here.
        teamServiceIntent.putStringArrayListExtra("team_members", (ArrayList<String>) team.getTeamMembers());
        startService(teamServiceIntent);
    }

    @Override
    protected void onDestroy() {
        // Called even when the service was never started (direct chat or failed query), where
        // stopService has no effect.
        Intent teamMessageService = new Intent(this, TeamChatAlarmNotifyService.class);
        stopService(teamMessageService);
        super.onDestroy();
    }
}
