/*
 * Shows another user's profile and lets the signed-in user follow or message them. The profile
 * user arrives as a sticky GetUserProfileEvent, which EventBus delivers during registration in
 * initUI, before the two Parse queries start. The follow-record query and the alarm query run side
 * by side, and each success adds one to loadCount. Whichever finishes second calls loadFinish,
 * which shows the time until the next alarm and resets the counter. The follow button reuses and
 * saves the followHandle found by the follow query, and the messaging button passes user on
 * through a sticky ChatLogUserSelectEvent.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.eventbus.ChatLogUserSelectEvent;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFFollow;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class UserProfileActivity extends ToolBarActivity{

    @BindView(R.id.userStatus)
    CircleImageView userStatus;
    @BindView(R.id.profileAvatar)
    CircleImageView profileAvatar;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(R.id.userCode)
    TextView userCode;
    @BindView(R.id.totalAction)
    TextView totalAction;
    @BindView(R.id.activeStatus)
    TextView activeStatus;
    @BindView(R.id.alarmText)
    TextView alarmText;
    /**
     * The signed-in user's follow record, or null when none exists yet; onFollowing creates one in
     * that case.
     */
    PFFollow followHandle = null;
    /**
     * Replaced by the alarm query's result; loadFinish scans it in the order the query returned.
     */
    List<PFAlarm> alarms = new ArrayList<PFAlarm>();

    @Override
    protected int getLayoutID() {
        return R.layout.activity_user_profile;
    }

    PFUser user;
    @Override
    protected void initUI() {
        // Registering first matters: a posted sticky profile event is delivered during this call,
        // and getAlarmInfo below reads user.getObjectId().
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left,R.color.white);
        title.setText("User Profile");
        // The dialog stays up until both background queries have reported back (see loadCount),
        // or one of them fails.
        progressDilog.show();
        getFollowHandle();
        getAlarmInfo();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getUserProfileEvent(GetUserProfileEvent event) {
        user = event.user;
        if(user.getAvatar() != null) {
            Glide.with(this).load(user.getAvatar().getUrl()).placeholder(new ColorDrawable(getResources().getColor(R.color.avatar_back))).into(profileAvatar);
        }
        userName.setText(user.getFullName());
        userCode.setText(user.getUserCode());
        // The total shown is outgoing plus incoming wakes, e.g. 3 + 4 shows "7".
        int action = user.getOutGoingWakes() + user.getIncomingWakes();
        totalAction.setText(action + "");
        Date now = new Date();
        Date latestTime = user.getLatestOpenDate();
        // A last open more than five minutes (300,000 ms) ago counts as inactive: 6 minutes ago
        // shows the elapsed time in grey, while 4 minutes ago shows Online in green.
        if(now.getTime() - latestTime.getTime() > 5 * 60 * 1000) {
            activeStatus.setText("Active " + CommonUtil.getPassedTimeByNormal(user.getLatestOpenDate()));
            activeStatus.setTextColor(getResources().getColor(R.color.grey_light_more));
            userStatus.setImageResource(R.drawable.icon_inactive_user);
        } else {
            activeStatus.setText("Online");
            activeStatus.setTextColor(getResources().getColor(R.color.black_green));
            userStatus.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.green)));
        }
    }

    /**
     * Loads this user's enabled alarms in ascending END_TIME order. On error the dialog is
     * dismissed and the error shown.
     */
    private void getAlarmInfo(){
        final ParseQuery<PFAlarm> query = PFAlarm.getQuery();
        Date nowDate = new Date();
        int minute = nowDate.getHours() * 60 + nowDate.getMinutes();
        query.whereEqualTo("ownerID",user.getObjectId());
        query.whereEqualTo(AppConstant.ALARM_STATUS,true);
        query.addAscendingOrder(AppConstant.END_TIME);
        query.findInBackground(new FindCallback<PFAlarm>() {
            @Override
            public void done(List<PFAlarm> list, ParseException e) {
                if (e == null) {
                    loadCount ++;
                    alarms = list;
                    if(loadCount == 2) {
                        loadFinish();
                    }
                } else {
                    progressDilog.dismiss();
                    PrettyToast.showError(UserProfileActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    private void getFollowHandle() {
        final ParseQuery<PFFollow> query = PFFollow.getQuery();
        // Filters on the signed-in user, not the profile user, so the record found is the one
        // onFollowing adds this profile's id to.
        query.whereEqualTo("owner_userID", ParseUser.getCurrentUser().getObjectId());
        query.findInBackground(new FindCallback<PFFollow>() {
            @Override
            public void done(List<PFFollow> list, ParseException e) {
                if (e == null) {
                    if(list.size() > 0) {
                        // When several records match, only the first is used.
                        followHandle = list.get(0);
                    } else {
                        followHandle = null;
                    }
                    loadCount ++;
                    if(loadCount == 2) {
                        loadFinish();
                    }
                } else {
                    // Unknown whether a follow record exists, so following would make a second one.
                    findViewById(R.id.following).setEnabled(false);
                    progressDilog.dismiss();
                    PrettyToast.showError(UserProfileActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Runs once both queries have succeeded. It takes the first alarm in list order whose start
     * minute of the day is later than now, and shows the gap in hours and minutes; if no alarm
     * qualifies, the text stays "---". Example: now 10:15 (615) and a start at 12:40 (760) give
     * 145 minutes, which is hour 2 and minute 25, shown as "2 hours 25 minutes".
     */
    private void loadFinish() {
        progressDilog.dismiss();
        // Reset so that a later pair of completions can trigger this again.
        loadCount = 0;
        alarmText.setText("---");
        Date nowDate = new Date();
        int nowTime = nowDate.getHours() * 60 + nowDate.getMinutes();
        String alarmInfo;
        for(int i = 0; i < alarms.size(); i ++) {
            PFAlarm alarm = alarms.get(i);
            int startTime = alarm.getAlarmHourStart() * 60 + alarm.getAlarmMinuteStart();
            // Starts at or before the current minute are skipped, so an alarm starting exactly now
            // is not shown.
            if(startTime <= nowTime) {
                continue;
            } else {
                int differ = alarm.getAlarmHourStart() * 60 + alarm.getAlarmMinuteStart() - nowDate.getHours() * 60 - nowDate.getMinutes();
                int hour = differ / 60;
                int minute = differ % 60;
                String minuteInfo = "";
                String hourInfo = "";
                if(minute > 1) {
                    minuteInfo = " minutes";
                } else if(minute == 1) {
                    minuteInfo = " minute";
                } else if(minute == 0) {
                    minuteInfo = "";
                }

                if(hour > 1) {
                    hourInfo = " hours ";
                } else if(hour == 1) {
                    hourInfo = " hour ";
                }
                // An exact-hour gap drops the minute part: 60 minutes becomes "1 hour " with a
                // trailing space.
                alarmInfo = (hour > 0? hour + hourInfo : "") + (minute == 0 ? "": minute) +minuteInfo;
                alarmText.setText(alarmInfo);
                break;
            }
        }
    }

    /**
     * Counts successful query completions since the last loadFinish; reaching 2 means both results
     * are in.
     */
    private int loadCount = 0;

    @OnClick(R.id.following)
    protected void onFollowing() {
        // With no record yet, a new one owned by the current user is created; it is stored only by
        // the save below.
        if(followHandle == null) {
            followHandle = new PFFollow();
            followHandle.setOwner((PFUser) PFUser.getCurrentUser());
            followHandle.setOwnerUserID(PFUser.getCurrentUser().getObjectId());
        } else if(followHandle.getFollowers().contains(user.getObjectId())){
            PrettyToast.showDim(this,"Already added as a follower");
            return;
        }
        followHandle.addFollowers(Arrays.asList(user.getObjectId()));
        progressDilog.show();
        followHandle.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDilog.dismiss();
                if (e != null) {
                    // Nothing was stored, so the follower added above is taken back.
                    followHandle.revert("follower");
                    PrettyToast.showError(UserProfileActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    @OnClick(R.id.messaging)
    protected void onMessaging() {
        // Posting sticky lets ChatActivity receive the user even though it registers after this
        // call.
        EventBus.getDefault().postSticky(new ChatLogUserSelectEvent(user));
        startActivity(new Intent(this,ChatActivity.class));
    }

    /**
     * Builds, without running, a query for the profile user's enabled alarms that are either
     * one-off or repeat on today's weekday, and whose END_TIME lies strictly within the next 300
     * minutes after the current minute of the day. Example: at 09:00 (540), only END_TIME values
     * 541 to 839 match.
     */
    private ParseQuery<PFAlarm> getAlarmByType() {
        Calendar calendar = Calendar.getInstance();
        Date nowDate = new Date();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 for Sunday through 6 for
        // Saturday, which is matched as text within WEEKS.
        int nowDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int minute = nowDate.getHours() * 60 + nowDate.getMinutes();
        ParseQuery<PFAlarm> query_alarmOnce = PFAlarm.getQuery();
        ParseQuery<PFAlarm> query_alarmWeeks = PFAlarm.getQuery();
        query_alarmOnce.whereContains(AppConstant.WEEKS, AppConstant.ALARM_ONCE);
        query_alarmWeeks.whereContains(AppConstant.WEEKS,""+nowDay);

        List<ParseQuery<PFAlarm>> queries = new ArrayList<>();
        queries.add(query_alarmOnce);
        queries.add(query_alarmWeeks);


        PFUser currentUser = (PFUser) PFUser.getCurrentUser();
        ParseQuery<PFAlarm> query2 = ParseQuery.or(queries);
        query2.addAscendingOrder(AppConstant.END_TIME);
        query2.whereEqualTo(AppConstant.ALARM_STATUS,true);
        query2.whereContainedIn("ownerID", Arrays.asList(user.getObjectId()));
        query2.include("user");
        query2.whereLessThan(AppConstant.END_TIME,minute + 5*60);
        query2.whereGreaterThan(AppConstant.END_TIME,minute);

        return query2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops profile events from reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar's back icon reports as the home item.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
