/*
 * Builds the home screen from the Parse backend. It first loads the teams whose members list holds
 * the current user, then runs four queries that fill the wake-now avatar row, the wake-soon avatar
 * row, the team grid and the alarm status tile. includedTeams is shared state: the first team
 * query sets it before the alarm queries read it, and loadTeams overwrites it before
 * checkSpecialTeam reads it. onResume starts an AsyncTask whose timer reruns the same loading
 * every 30 seconds, and onStop cancels both. Taps post sticky EventBus events and then start the
 * next activity, which is how the chosen alarm, team or user is passed along.
 */
package com.ixnedex.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.AppPreference;
import com.ixnedex.R;
import com.ixnedex.adapter.TeamGridAdapter;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.eventbus.AlarmSelectedEvent;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.ActiveAlarm;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.AddFriendActivity;
import com.ixnedex.ui.activity.CreateTeamActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.JoinTeamActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.util.CommonUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class MainFragment extends BaseFragment {

    @BindView(R.id.wakeSoonContainer) LinearLayout wakeSoonContainer;
    @BindView(R.id.wakeNowContainer) LinearLayout wakeNowContainer;
    @BindView(R.id.gridTeam) LinearLayout gridTeam;
    @BindView(R.id.wakeNowText) TextView wakeNowText;
    @BindView(R.id.wakeSoonText) TextView wakeSoonText;
    @BindView(R.id.layout_alarmInfo) LinearLayout layoutAlarmInfo;
    @BindView(R.id.txt_alarmInfo) TextView txtAlarmInfo;
    @BindView(R.id.img_alarmInfo) ImageView imgAlarmInfo;

    @BindView(R.id.layout_joinTeam) LinearLayout layoutJoinTeam;
    @BindView(R.id.layout_buildTeam) LinearLayout layoutBuildTeam;


    /**
     * Teams the current user belongs to, or null until the first team query returns.
     * getAlarmByType skips it while null; checkSpecialTeam and the wake-now tap handler read it
     * directly.
     */
    List<PFTeam> includedTeams;
    /**
     * Team numbers that checkSpecialTeam compares with each included team's teamNumber. When the
     * user is in neither team, joinTeam adds them to one of the two, chosen by gender.
     */
    private static final int SPECIAL_TEAM_CODE_MEN = 60246;
    private static final int SPECIAL_TEAM_CODE_WOMEN = 40797;


    /**
     * The current user's own alarms, set by loadAlarms. processAlarms reads it to pick the tile
     * state, and onClickAlarmInfo reads it to disable fired alarms. It stays empty until that
     * query succeeds.
     */
    private ArrayList<PFAlarm> m_alarmsData = new ArrayList<>();

    /**
     * Used as the Context for inflating, Picasso, toasts and intents. setMainActivity is its only
     * assignment, so it must be called before initUI runs.
     */
    private MainActivity mainActivity = null;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    TeamGridAdapter adapter;


    /**
     * Layout id handed to the base fragment for this screen.
     */
    @Override
    protected int getViewId() {
        return R.layout.fragment_main;
    }



    //---- for refresh
    private Operation refreshonBackground = null;
    /**
     * Timer that repeats initUIonBackground. It is created on the AsyncTask's worker thread, and
     * onStop cancels and clears it.
     */
    private Timer refreshTimer = null;
    @Override
    public void onResume() {
        super.onResume();

        // A new task on each resume schedules a fresh timer, cancelling the one before it, so
        // refreshTimer is the only one running for onStop to cancel.
        refreshonBackground = new Operation();
        refreshonBackground.execute("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling the task only matters if it has not run yet. A timer it has already scheduled
        // is stopped separately below.
        if( refreshonBackground != null)
            refreshonBackground.cancel(true);
        // stop the periodic refresh started by the background task
        if( refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }



    @Override
    protected void initUI(View view) {
        progressDilog.show();

        ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();

        // With a one-element list, whereContainedIn matches teams whose members array includes the
        // current user's id.
        teamQuery.whereContainedIn("members", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));


        teamQuery.findInBackground(new FindCallback<PFTeam>() {
            @Override
            public void done(List<PFTeam> objects, ParseException e) {
               if(e == null){

                   includedTeams = objects;

                   // includedTeams must be assigned before these calls, because getAlarmByType
                   // reads it while building the alarm queries. The four queries can then finish
                   // in any order.
                   loadWakeNowUsers();
                   loadWakeSoonUsers();
                   loadTeams();
                   loadAlarms();

               }else{
                   progressDilog.dismiss();
                   PrettyToast.showError(mainActivity, e.getLocalizedMessage());
               }
            }
        });

        //---use for refresh
        AppGlobal.MainFragmentNeedRefresh = false;
    }


    /**
     * Runs the same load as initUI but without the progress dialog, and is called from the refresh
     * timer. A failed team query only shows a toast.
     */
    protected void  initUIonBackground(){

        ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();

        teamQuery.whereContainedIn("members", Arrays.asList(ParseUser.getCurrentUser().getObjectId()));


        teamQuery.findInBackground(new FindCallback<PFTeam>() {
            @Override
            public void done(List<PFTeam> objects, ParseException e) {
                if(e == null){

                    includedTeams = objects;

                    loadWakeNowUsers();
                    loadWakeSoonUsers();
                    loadTeams();
                    loadAlarms();

                }else{
                    PrettyToast.showError(mainActivity, e.getLocalizedMessage());
                }
            }
        });

        //---use for refresh
        AppGlobal.MainFragmentNeedRefresh = false;

    }

    @Override
    protected void refreshUI() {
        super.refreshUI();

        // initUI ignores its view argument, so null is passed.
        initUI(null);
    }

    /**
     * Builds a query for enabled alarms owned by the user's friends and team-mates whose END_TIME,
     * in minutes since midnight, falls in a window after now. NOW_ALARM covers the next 30
     * minutes; SOON_ALARM covers the stretch after that, up to a day ahead. The alarm must also be
     * a one-shot alarm or one whose WEEKS text lists today.
     */
    private ParseQuery<PFAlarm> getAlarmByType(int type){
        List<String> ids = new ArrayList<>();

        Calendar calendar = Calendar.getInstance(); // this would default to now
        Date nowDate = new Date();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
        // 6. That digit is the one searched for in WEEKS.
        int weekDayOfCurrent = calendar.get(Calendar.DAY_OF_WEEK) -1;

        // Minutes since midnight. For example, 07:15 gives 435.
        int alarmTime = nowDate.getHours()*60 + nowDate.getMinutes();

        ParseQuery<PFAlarm> query_alarmOnce = PFAlarm.getQuery();
        ParseQuery<PFAlarm> query_alarmWeeks = PFAlarm.getQuery();

        //---use contain for query
        query_alarmOnce.whereContains(AppConstant.WEEKS, AppConstant.ALARM_ONCE);
        // whereContains is a substring match, so an alarm matches when its WEEKS text holds
        // ALARM_ONCE or today's digit. The two queries are ORed below.
        query_alarmWeeks.whereContains(AppConstant.WEEKS, String.valueOf(weekDayOfCurrent));


        List<ParseQuery<PFAlarm>> queries = new ArrayList<ParseQuery<PFAlarm>>();

        queries.add(query_alarmOnce);
        queries.add(query_alarmWeeks);

        PFUser curUser = (PFUser) PFUser.getCurrentUser();

        // ParseQuery.or combines both queries. The ordering, status, owner and time constraints
        // are then added to the combined query, so they apply to both branches.
        ParseQuery<PFAlarm> query2 = ParseQuery.or(queries);

        query2.addAscendingOrder(AppConstant.END_TIME);
        query2.whereEqualTo(AppConstant.ALARM_STATUS, true);

        if( curUser.getFriends() != null)
            ids.addAll(curUser.getFriends());

        if (includedTeams != null) {
            for( int i = 0; i < includedTeams.size(); i ++ ){
                if( includedTeams.get(i).getTeamMembers() != null)
                    ids.addAll(includedTeams.get(i).getTeamMembers() );
            }
        }

        // List.remove(Object) drops only the first occurrence of the user's own id. The user's own
        // alarms are also excluded by the whereNotEqualTo on user below.
        ids.remove(curUser.getObjectId());
        // With no friends or team-mates, ownerID is constrained to contain the text "null" instead
        // of being matched against an empty list.
        if( ids.size() == 0){
            query2.whereContains("ownerID", "null");
        }
        else {
            query2.whereContainedIn("ownerID", ids);
        }

        // include("user") fetches each alarm's owning user with it. This lets showUsersInto read
        // the avatar, name and latest open date without another query.
        query2.include("user");

        query2.whereNotEqualTo("user", PFUser.getCurrentUser());

        if( type == AppConstant.NOW_ALARM){
            // Both bounds are strict. At alarmTime 435, this matches END_TIME values from 436 to
            // 465.
            query2.whereLessThan(AppConstant.END_TIME, alarmTime + 31);
            query2.whereGreaterThan(AppConstant.END_TIME, alarmTime);

        }else if( type == AppConstant.SOON_ALARM){
            // At alarmTime 435, this matches 466 to 1874. The two windows therefore meet at
            // alarmTime + 30 without overlapping.
            query2.whereLessThan(AppConstant.END_TIME, alarmTime + 1440);
            query2.whereGreaterThan(AppConstant.END_TIME, alarmTime + 30 );

        }

        return query2;
    }

    /**
     * Keeps at most the first ten alarms, in the query's ascending END_TIME order, then fills the
     * matching row and writes the shown count into its heading. A null list shows zero, with only
     * the Add friend cell.
     */
    private void showUsersByType(int type, List<PFAlarm> alarms) {
        List<PFAlarm> showableAlarm = new ArrayList<>();
        if (alarms != null) {
            if (alarms.size() < 10) {
                showableAlarm = alarms;
            } else {
                for (int i = 0; i < 10; i++) {
                    showableAlarm.add(alarms.get(i));
                }
            }
        }

        if (type == AppConstant.NOW_ALARM) {
            showUsersInto(wakeNowContainer, showableAlarm, type);
            wakeNowText.setText("WAKE NOW (" + showableAlarm.size() + ")");
        } else if (type == AppConstant.SOON_ALARM) {
            showUsersInto(wakeSoonContainer, showableAlarm, type);
            wakeSoonText.setText("WAKE SOON" + "(" + showableAlarm.size() + ")");
        }
    }

    /**
     * Rebuilds the row from scratch, so a refresh replaces the cells instead of adding to them. It
     * adds one avatar cell per alarm that has a user, then a trailing Add friend cell. Each alarm
     * is stored as its cell's tag and read back in the click listeners.
     */
    private void showUsersInto(LinearLayout container, List<PFAlarm> list, final int type) {
        container.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            View avatarView = mainActivity.getLayoutInflater().inflate(R.layout.cell_avatar, null);
            avatarView.setTag(list.get(i));
            // user is final so the click listeners below can capture it; alarms without a user get
            // no cell.
            final PFUser user = list.get(i).getUser();

            if (user != null) {
                CircleImageView avatar = (CircleImageView) avatarView.findViewById(R.id.avatar);
                CircleImageView userStatus = (CircleImageView) avatarView.findViewById(R.id.userStatus);
                TextView name = (TextView) avatarView.findViewById(R.id.name);

                if (user.getAvatar() != null) {
                    Picasso.with(mainActivity)
                            .load(user.getAvatar().getUrl())
                            .resize(150, 150)
                            .placeholder(new ColorDrawable(getResources().getColor(R.color.avatar_back)))
                            .into(avatar);
                } else {
                    avatar.setImageResource(R.drawable.icon_no_profile);
                }

                name.setText(user.getFullName());


                if( type == AppConstant.NOW_ALARM){
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PFAlarm alarm = (PFAlarm) v.getTag();

                            // A wake-now tap is routed by how many of the user's teams contain the
                            // tapped user. None opens WakeAlarmActivity for that alarm, one opens
                            // that team's chat, and more than one asks which team's chat to open.
                            final ArrayList<PFTeam> teamsWithUser = getTeamsWithSelectedUser(user, includedTeams);
                            if(teamsWithUser == null || teamsWithUser.size() == 0) {
                                // postSticky keeps the event stored, so the activity started next
                                // receives it when it registers.
                                EventBus.getDefault().postSticky(new AlarmSelectedEvent(alarm));
                                startActivity(new Intent(mainActivity, WakeAlarmActivity.class));
                            }
                            else if( teamsWithUser.size() == 1)
                            {
                                EventBus.getDefault().postSticky(new TeamChatSelectEvent(teamsWithUser.get(0)));
                                startActivity(new Intent(mainActivity, TeamChatActivity.class));
                            }
                            else {


                                int teamSize = teamsWithUser.size();
                                final CharSequence[] optionItems = new CharSequence[teamSize];
                                for (int i = 0; i < teamsWithUser.size(); i++)
                                        optionItems[i] = teamsWithUser.get(i).getTeamName();

                                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                                builder.setTitle("Where do you want to wake Jamal?");
                                // The item index is a position in optionItems, which was filled in
                                // the same order as teamsWithUser, so it maps straight back to the
                                // chosen team.
                                builder.setItems(optionItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int item) {
                                        PFTeam selectedTeam = teamsWithUser.get(item);

                                        EventBus.getDefault().postSticky(new TeamChatSelectEvent(selectedTeam));
                                        startActivity(new Intent(mainActivity, TeamChatActivity.class));
                                    }
                                });

                                builder.show();
                            }
                        }
                    });
                }else{

                    // A wake-soon tap opens the tapped user's profile instead.
                    avatarView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PFAlarm alarm = (PFAlarm) v.getTag();
                            EventBus.getDefault().postSticky(new GetUserProfileEvent(alarm.getUser()));
                            startActivity(new Intent(mainActivity, UserProfileActivity.class));
                        }
                    });
                }

                //---set online or offline status of user
                Date now = new Date();
                Date latestTime = user.getLatestOpenDate();

                // A user whose latest open date is more than 300000 ms (5 minutes) old gets the
                // inactive icon; otherwise the status dot is green. For example, opening the app 4
                // minutes ago gives 240000, which shows green.
                long diffTime = now.getTime() - latestTime.getTime();

                if( diffTime >  5* 60* 1000){
                    userStatus.setImageResource(R.drawable.icon_inactive_user);
                }else{
                    userStatus.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.green)));
                }

                container.addView(avatarView);
            }
        }

        //***** Add Friend button... **********
        View avatarView = mainActivity.getLayoutInflater().inflate(R.layout.cell_avatar, null);
        CircleImageView avatar = (CircleImageView) avatarView.findViewById(R.id.avatar);
        CircleImageView status = (CircleImageView) avatarView.findViewById(R.id.userStatus);
        avatar.setImageResource(R.drawable.add_avatar);
        TextView name = (TextView) avatarView.findViewById(R.id.name);
        name.setText("Add friend");
        // INVISIBLE keeps the dot's space, so this cell has the same layout as the user cells.
        status.setVisibility(View.INVISIBLE);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mainActivity, AddFriendActivity.class));
            }
        });

        container.addView(avatarView);

    }

    /**
     * Returns the teams whose member id list contains the user's objectId, in the order of the
     * given list. The result is empty when none match.
     */
    private ArrayList<PFTeam> getTeamsWithSelectedUser(PFUser user, List<PFTeam> teams){

        ArrayList<PFTeam> ret = new ArrayList<>();
        for( int i = 0; i < teams.size(); i ++ )
        {
            List<String> members = teams.get(i).getTeamMembers();
            String userId = user.getObjectId();
            if(members.contains(userId))
                ret.add(teams.get(i));
        }
        return ret;
    }

    /**
     * This is the only loader that dismisses initUI's progress dialog, and it does so whether its
     * query fails or succeeds. Duplicate entries for a user are removed before display.
     */
    private void loadWakeNowUsers(){

        ParseQuery<PFAlarm>  query = getAlarmByType(AppConstant.NOW_ALARM);

        query.findInBackground(new FindCallback<PFAlarm>() {
            @Override
            public void done(List<PFAlarm> nowAlarms, ParseException e) {
                progressDilog.dismiss();
                if (e == null) {

                    showUsersByType(AppConstant.NOW_ALARM, filteredAlarms(nowAlarms));

                } else {
                    PrettyToast.showError(mainActivity, e.getLocalizedMessage());
                }
            }
        });

    }

    /**
     * Keeps the first alarm seen for each userID and drops the rest. Because the query sorts by
     * END_TIME ascending, that is each user's earliest matching alarm. For example, users A, B, A
     * at 440, 450, 460 give A at 440 and B at 450.
     */
    private List<PFAlarm> filteredAlarms(List<PFAlarm> alarms){

        List<PFAlarm> pfAlarms = new ArrayList<>();

        List<String> objectIds = new ArrayList<>();
        for( int i = 0; i < alarms.size(); i ++){

            if( !objectIds.contains(alarms.get(i).getUserID())){
                pfAlarms.add(alarms.get(i));
                objectIds.add(alarms.get(i).getUserID());
            }
        }


        return pfAlarms;
    }
    /**
     * Same as loadWakeNowUsers but for the later window, and it leaves the progress dialog alone.
     */
    private void loadWakeSoonUsers(){
        ParseQuery<PFAlarm>  query = getAlarmByType(AppConstant.SOON_ALARM);

        query.findInBackground(new FindCallback<PFAlarm>() {
            @Override
            public void done(List<PFAlarm> soonAlarms, ParseException e) {
                if (e == null) {
                    showUsersByType(AppConstant.SOON_ALARM, filteredAlarms(soonAlarms));
                } else {
                    PrettyToast.showError(mainActivity, e.getLocalizedMessage());
                }
            }
        });

    }


    /**
     * Queries the user's teams again and replaces includedTeams with the result. It then redraws
     * the team grid, gives admin-less teams an admin, and runs checkSpecialTeam, which reads the
     * includedTeams just set.
     */
    private void loadTeams(){

        ParseQuery<PFTeam> query = PFTeam.getQuery();

        PFUser cur = (PFUser) PFUser.getCurrentUser();

        query.whereContainedIn("members", Arrays.asList(cur.getObjectId()) );


        query.findInBackground(new FindCallback<PFTeam>() {
            @Override
            public void done(List<PFTeam> objects, ParseException e) {

                if( e == null){
                    includedTeams = objects;
                    showTeamsInto( gridTeam, objects);


                    setAdminForOldTeam(objects);

                    checkSpecialTeam();

                }else{
                    PrettyToast.showError(mainActivity, e.getLocalizedMessage());
                }

            }
        });
    }

    /**
     * Fetches the current user's own alarms, ordered by start hour and then minute. With no
     * network, it shows the network error and leaves m_alarmsData and the tile unchanged.
     */
    private void loadAlarms() {
        ParseQuery<PFAlarm> query = PFAlarm.getQuery();
        query.whereEqualTo("user", PFUser.getCurrentUser());
        query.addAscendingOrder("hourStart");
        query.addAscendingOrder("minuteStart");

        if (CommonUtil.isNetworkAvailable(mainActivity)) {
            query.findInBackground(new FindCallback<PFAlarm>() {
                @Override
                public void done(List<PFAlarm> objects, ParseException e) {
                    if (e == null) {
                        m_alarmsData = (ArrayList<PFAlarm>) objects;

                        processAlarms();
                    } else {
                        PrettyToast.showError(mainActivity, e.getLocalizedMessage());
                    }
                }
            });
        } else {
            CommonUtil.showNetworkError(mainActivity);
        }
    }

    /**
     * Picks the alarm tile's state from m_alarmsData. It shows Set alarm when no alarm is enabled
     * and Alarm is set otherwise. Dismiss alarm, in red, overrides both when any alarm's end time
     * matches a fired entry in the saved active-alarm list.
     */
    private void processAlarms(){
        int countActive = 0;
        int countFired = 0;

        AppPreference appPreference = new AppPreference(mainActivity);
        ArrayList<ActiveAlarm> activeAlarms = appPreference.getActiveAlarmArray();


        for (int i = 0; i < m_alarmsData.size(); i++) {
            PFAlarm pfAlarm = m_alarmsData.get(i);
            if (pfAlarm.getAlarmStatus())
                countActive++;
            int endHour = pfAlarm.getAlarmHourEnd();
            int endMinutes = pfAlarm.getAlarmMinuteEnd();
            // The end time in minutes since midnight is the key into the saved active alarms, so
            // two alarms ending at the same minute share one key. For example, an end of 6:30
            // gives 390.
            int requestCode = endHour * 60 + endMinutes;
            if( hasFiredAlarm(activeAlarms, requestCode)) {
                countFired++;
            }
        }
        if (countActive == 0) {
            imgAlarmInfo.setImageResource(R.drawable.set_alarm);
            txtAlarmInfo.setText("Set\nalarm");
            txtAlarmInfo.setTextColor(mainActivity.getResources().getColor(R.color.white));
        } else {
            imgAlarmInfo.setImageResource(R.drawable.alarm_is_set);
            txtAlarmInfo.setText("Alarm\nis set!");
            txtAlarmInfo.setTextColor(mainActivity.getResources().getColor(R.color.white));
        }
        if (countFired > 0) {
            imgAlarmInfo.setImageResource(R.drawable.dismiss_alarm);
            txtAlarmInfo.setText("Dismiss\nalarm");
            txtAlarmInfo.setTextColor(mainActivity.getResources().getColor(R.color.red));
        }
    }
    /**
     * Returns true once an entry has both the given request code and hasFired set. An entry with
     * the code that has not fired does not count.
     */
    private boolean hasFiredAlarm(ArrayList<ActiveAlarm> activeAlarms, int requestCode) {
        boolean hasFired = false;
        for (int i = 0; i < activeAlarms.size(); i++) {
            if (activeAlarms.get(i).requestCode == requestCode && activeAlarms.get(i).hasFired) {
                hasFired = true;
                break;
            }
        }
        return hasFired;
    }


    @OnClick(R.id.layout_alarmInfo)
    protected void onClickAlarmInfo(){
        // The action is chosen by comparing the tile's text with the literals processAlarms
        // writes, so the two must stay identical. The Alarm is set state matches neither branch
        // and does nothing.
        if (txtAlarmInfo.getText().toString().equals("Set\nalarm"))
        {
            mainActivity.gotoAlarmTab();
        }
        else if (txtAlarmInfo.getText().toString().equals("Dismiss\nalarm"))
        {
            AppPreference appPreference = new AppPreference(mainActivity);
            ArrayList<ActiveAlarm> activeAlarms = appPreference.getActiveAlarmArray();

            for (int i = 0; i < m_alarmsData.size(); i++) {
                PFAlarm pfAlarm = m_alarmsData.get(i);
                int endHour = pfAlarm.getAlarmHourEnd();
                int endMinutes = pfAlarm.getAlarmMinuteEnd();
                String weeks = pfAlarm.getWeeks();
                String alarm_id = pfAlarm.getObjectId();

                boolean isEnableAfterAlarm = true;
                int requestCode = endHour * 60 + endMinutes;
                // ALARM_ONCE alarms pass false as isEnableAfterAlarm to Alarms.setAlarmDisable.
                // Any other WEEKS value passes true.
                if( weeks.equals(AppConstant.ALARM_ONCE)){
                    isEnableAfterAlarm = false;
                }else{
                    isEnableAfterAlarm = true;
                }

                if (hasFiredAlarm(activeAlarms, requestCode)) {
                    Alarms.setAlarmDisable(mainActivity, alarm_id, isEnableAfterAlarm, requestCode);
                }
            }

            // After the fired alarms are handled, the whole saved list is cleared, including
            // entries that had not fired. refreshUI then reloads the screen, so the tile is
            // recomputed.
            activeAlarms.clear();
            appPreference.saveActiveAlarmArray(activeAlarms);

            refreshUI();
        }
    }

    @OnClick( R.id.layout_joinTeam)
    protected void onClickJoinTeam(){

        startActivity(new Intent(mainActivity, JoinTeamActivity.class));
    }

    @OnClick(R.id.layout_buildTeam)
    protected void onClickBuildTeam(){
        startActivity(new Intent(mainActivity, CreateTeamActivity.class));
    }

    /**
     * For each team that has members but no admins, makes the last id in its members list the
     * admin and saves in the background. Nothing waits for the save or reports its failure. Teams
     * with an empty members list are skipped.
     */
    private void setAdminForOldTeam( List<PFTeam> teams){

        for( int i = 0; i < teams.size(); i ++ ){
            PFTeam team = teams.get(i);

            List<String> admins = team.getTeamAdmins();
            List<String> members = team.getTeamMembers();

            if( members.size() > 0 && (admins == null || admins.size() == 0)){
                team.addTeamAdmins(Arrays.asList(members.get(members.size()-1)));
                team.saveInBackground();
            }
        }

    }

    /**
     * Rebuilds the grid with one cell per team, each opening EditTeamActivity through a sticky
     * EditTeamEvent. It then pads with placeholder cells up to three in total, each leading to
     * CreateTeamActivity. For example, one team gives one team cell plus placeholders for slots 1
     * and 2.
     */
    private void showTeamsInto( LinearLayout container, List<PFTeam> teams ) {

        container.removeAllViews();

        for (int i = 0; i < teams.size(); i++) {
            View contentView = mainActivity.getLayoutInflater().inflate(R.layout.cell_team, null);
            contentView.setTag(teams.get(i));
            PFTeam item = teams.get(i);

            ImageView avatar = (ImageView) contentView.findViewById(R.id.team_avatar);
            TextView teamName = (TextView) contentView.findViewById(R.id.teamName);
            TextView teamLbl = (TextView) contentView.findViewById(R.id.teamLbl);

            teamLbl.setVisibility(View.GONE);
            teamName.setText(item.getTeamName());
            teamName.setTextColor(Color.WHITE);

            // Without a team avatar, the cell keeps whatever image its layout defines.
            if( item.getAvatar() != null ) {
                Picasso.with(mainActivity)
                        .load((item.getAvatar().getUrl()))
                        .into(avatar);
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PFTeam team = (PFTeam) v.getTag();

                    // All sticky events are cleared first, so the next activity receives only the
                    // event posted here.
                    EventBus.getDefault().removeAllStickyEvents();
                    EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.EDIT));
                    Intent intent = new Intent(mainActivity, EditTeamActivity.class);
                    startActivity(intent);
                }
            });

            container.addView(contentView);
        }

        if( teams.size() < 3){

            for( int i = teams.size(); i < 3; i ++) {
                View contentView = mainActivity.getLayoutInflater().inflate(R.layout.cell_team, null);
                TextView teamName = (TextView) contentView.findViewById(R.id.teamName);

                teamName.setText(getSubTitle(i));

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().removeAllStickyEvents();

                        startActivity( new Intent(mainActivity, CreateTeamActivity.class));
                    }
                });

                container.addView(contentView);

            }
        }
    }

    /**
     * Returns placeholder text by slot index: 0 and 1 each have their own prompt, and any other
     * index gets the third.
     */
    private String getSubTitle(int index){

        if( index == 0) return "For your squad?";
        else if( index == 1) return "For your family?";
        else return "For your Masjid?";

    }

    /**
     * When none of includedTeams carries either special team number, joins the user to one by
     * gender. A gender of 0 picks SPECIAL_TEAM_CODE_MEN; any other value picks
     * SPECIAL_TEAM_CODE_WOMEN.
     */
    private void checkSpecialTeam(){

        boolean includedSpecialTeam = false;
        for( int i = 0; i < includedTeams.size(); i ++ ){
            int teamNumber = includedTeams.get(i).getTeamNumber();

            if( teamNumber == SPECIAL_TEAM_CODE_MEN || teamNumber == SPECIAL_TEAM_CODE_WOMEN){
                includedSpecialTeam = true;
            }
        }

        if( !includedSpecialTeam){

            PFUser curUser = (PFUser) PFUser.getCurrentUser();

            if( curUser.getGender() == 0) {
                joinTeam(SPECIAL_TEAM_CODE_MEN);
            }else{
                joinTeam(SPECIAL_TEAM_CODE_WOMEN);
            }
        }

    }

    /**
     * Finds the first team with that team number, appends the current user's id to its members and
     * saves. Success only sets AppGlobal.MainFragmentNeedRefresh, so the screen is not redrawn
     * here. A failed lookup or save shows a toast.
     */
    private void joinTeam( int teamCode){
        ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();
        teamQuery.whereEqualTo("teamNumber", teamCode);

        teamQuery.getFirstInBackground(new GetCallback<PFTeam>() {
            @Override
            public void done(PFTeam object, ParseException e) {
                if( e == null){

                    PFUser curUser = (PFUser) PFUser.getCurrentUser();
                    object.addTeamMembers(Arrays.asList(curUser.getObjectId()));
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {

                            if( e == null){
                                 // initUI and initUIonBackground both reset this flag to false.
                                 AppGlobal.MainFragmentNeedRefresh = true;

                            }else{
                                Toast.makeText(mainActivity, "Join team error.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }else{
                    Toast.makeText(mainActivity, "Team is not exist.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //----------------- background async
    public class Operation extends AsyncTask< String, Void, String> {

        /**
         * Empty hook; all of the task's work is in doInBackground.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            if( refreshTimer != null)
                refreshTimer.cancel();
            Timer timer = new Timer();
            // The timer is stored before scheduling, so onStop can cancel it even if the screen
            // stops before the first run.
            refreshTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    initUIonBackground();
                }
            }, 500,30000);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
