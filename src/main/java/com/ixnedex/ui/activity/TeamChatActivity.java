/*
 * Team chat screen. It learns its team in one of two ways: from a sticky TeamChatSelectEvent
 * delivered while initUI registers, or, when opened from a push, by looking the team up by the id
 * in the push. Both paths then show the message fragment and start the alarm notify service with
 * the team's members. TeamAlarmNotifyEvent shows or hides an overlay holding a NotifyFragment, and
 * isStartAlarming stops a second alarm from replacing one already shown. onDestroy stops the
 * service and leaves the bus.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.ixnedex.R;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.eventbus.TeamAlarmNotifyEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PushInfo;
import com.ixnedex.services.TeamChatAlarmNotifyService;
import com.ixnedex.ui.fragment.AdhanCallStatusFragment;
import com.ixnedex.ui.fragment.AdhanFragment;
import com.ixnedex.ui.fragment.NotifyFragment;
import com.ixnedex.ui.fragment.TeamMessageFragment;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeamChatActivity extends ToolBarActivity
{
    /**
     * Alarm currently shown in the overlay; set only when a new alarm is accepted.
     */
    public PFAlarm    alarm;
    @BindView(R.id.notifyLayer) FrameLayout      notifyLayer;
    /**
     * True while an alarm overlay is active. It blocks new alarm overlays and stops back press
     * from hiding the layer.
     */
    private Boolean isStartAlarming = false;

    private NotifyFragment notifyFragment;
    private TeamChatActivity instance;
    private TeamMessageFragment teamMessageFragment;
    private PFTeam team;
    private AdhanCallStatusFragment adhanCallStatusFragment;
    private AdhanFragment adhanFragment;
    private String message;

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_team_chat;
    }

    @Override
    protected void initUI()
    {
        instance = this;

        // Registration must come before the team check below, because a pending sticky
        // TeamChatSelectEvent is handed over during this call and fills team.
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        // A push-opened launch carries a PushInfo under the "message" extra.
        PushInfo info = (PushInfo) getIntent().getSerializableExtra("message");
        if(info != null)
        {
            // The push is reposted as sticky so that subscribers registering later, such as
            // fragments, still receive it.
            EventBus.getDefault().postSticky(new ReceivePushEvent(info));
            // The push names the team; a team picked earlier (still sticky) must not win.
            team = null;
        }

        if(team != null)
        {
            title.setText(team.getTeamName() + " Chat");
            teamMessageFragment = TeamMessageFragment.newInstance(instance, team);
            switchContent(teamMessageFragment, null, R.id.content);

            startTeamAlarmNotifyService();
        }
        else
        {
            // The progress dialog stays up until the query answers. On error it is dismissed and
            // no content is shown.
            progressDilog.show();
            ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();
            // The team is looked up by its objectId; getFirstInBackground returns at most one
            // match.
            teamQuery.whereEqualTo("objectId", info.teamID);
            teamQuery.getFirstInBackground(new GetCallback<PFTeam>()
            {
                @Override
                public void done(PFTeam team, ParseException e)
                {

                    progressDilog.dismiss();
                    if(e == null)
                    {
                        // Storing the team lets getTeam and startTeamAlarmNotifyService see it.
                        TeamChatActivity.this.team = team;
                        title.setText(team.getTeamName() + " Chat");
                        teamMessageFragment = TeamMessageFragment.newInstance(instance, team);
                        switchContent(teamMessageFragment, null, R.id.content);

                        startTeamAlarmNotifyService();
                    }
                }
            });
        }

    }

    /**
     * The cast needs getTeamMembers to return an ArrayList; any other List type would throw
     * ClassCastException here.
     */
    private void startTeamAlarmNotifyService()
    {
        Intent teamServiceIntent = new Intent(this, TeamChatAlarmNotifyService.class);
        teamServiceIntent.putStringArrayListExtra("team_members", (ArrayList<String>) team.getTeamMembers());

        startService(teamServiceIntent);
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void getTeamInfo(TeamChatSelectEvent event)
    {
        team = event.team;
    }

    /**
     * A null alarm hides the layer and clears the flag. A non-null alarm is shown only when none
     * is active, so a second alarm arriving during the first is dropped until a null event or
     * setAlarmingFinish clears the flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTeamAlarmNotifyEvent(TeamAlarmNotifyEvent event)
    {
        if(event.alarm == null)
        {
            notifyLayer.setVisibility(View.GONE);
            isStartAlarming = false;
        }
        else if(!isStartAlarming)
        {
            notifyLayer.setVisibility(View.VISIBLE);
            isStartAlarming = true;
            alarm = event.alarm;

            notifyFragment = NotifyFragment.newInstance(alarm);
            switchContentWorkingBackPress(notifyFragment, null, R.id.notifyLayer);
        }
    }

    /**
     * Clears the flag but leaves the layer visible, so the next back press hides it and the next
     * alarm event can show again.
     */
    public void setAlarmingFinish()
    {
        isStartAlarming = false;
    }

    @Override
    public void onBackPressed()
    {
        // While an alarm is active, back goes to the default handling instead of hiding the
        // overlay.
        if(notifyLayer.getVisibility() == View.VISIBLE && !isStartAlarming)
        {

            notifyLayer.setVisibility(View.GONE);
        }
        else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The toolbar home arrow closes this screen outright.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the same notifyLayer container as the alarm overlay.
     */
    public void showAdhanCallStatus()
    {
        adhanCallStatusFragment = new AdhanCallStatusFragment();
        switchContentWorkingBackPress(adhanCallStatusFragment, null, R.id.notifyLayer);
    }

    public void showAdhanFragment()
    {
        adhanFragment = new AdhanFragment();
        switchContentWorkingBackPress(adhanFragment, null, R.id.notifyLayer);
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    protected void onDestroy()
    {
        // Stops the service started in startTeamAlarmNotifyService.
        stopService(new Intent(this, TeamChatAlarmNotifyService.class));
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public PFTeam getTeam()
    {
        return team;
    }
}
