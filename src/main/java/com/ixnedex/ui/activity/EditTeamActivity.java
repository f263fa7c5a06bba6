/*
 * Shows one team for viewing and editing. The team arrives either as a sticky EditTeamEvent or,
 * when the screen is opened from a push, is fetched by the PushInfo team id. Either way
 * getTeamEvent fills the name, five-digit code, avatar and head count, then loads the members.
 * Members come from two parallel Parse queries, registered users and pending users, merged into
 * the shared members list and shown once both have answered, as counted by loadCount. While the
 * screen is resumed a Timer refetches the team every 30 seconds. Admins manage members by long
 * press; avatar, name and leaving save the PFTeam in the background, while mute choices go to
 * preferences, alarms and a JSON log on disk.
 */
package com.ixnedex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.adapter.TeamMemberAdapter;
import com.ixnedex.alarms.NotificationAlarms;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.eventbus.ShowAllUserEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.eventbus.UpdateTeamEvent;
import com.ixnedex.eventbus.UpdateTeamInfoEvent;
import com.ixnedex.eventbus.UpdateTeamScreenEvent;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.model.TeamMember;
import com.ixnedex.ui.dialog.FWUserManageDlg;
import com.ixnedex.ui.dialog.FWUserManageWithRevokeDlg;
import com.ixnedex.ui.dialog.FWWarningDilog;
import com.ixnedex.ui.dialog.NotificationDlg;
import com.ixnedex.util.GsonUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class EditTeamActivity extends ToolBarActivity {

    @BindView(R.id.showAll)                 TextView showAll;
    @BindView(R.id.teamAvatar)              CircleImageView teamAvatar;
    @BindView(R.id.txt_team_code)           TextView  txtTeamCode;
    @BindView(R.id.teamName)                EditText teamName;
    @BindView(R.id.teamSize)                TextView teamSize;
    /**
     * Its height is set by getTotalHeightofListView after every member load, so it is as tall as
     * all of its rows together.
     */
    @BindView(R.id.memberLst)               ListView memberLst;


    /**
     * Backing list of the adapter and of the show-all screen. Both member loads clear it and
     * refill it from their two query callbacks.
     */
    private List<TeamMember> members = new ArrayList<>();
    /**
     * The activity itself, set in initUI, so anonymous listeners and callbacks can pass it as a
     * context.
     */
    private EditTeamActivity instance;
    /**
     * Current team. It stays null on a push launch until the team query answers, and it is
     * replaced by getTeamEvent and refreshTeamData.
     */
    PFTeam team;
    /**
     * The adapter is given the admin ids in getTeamEvent, which it uses when drawing rows; the
     * showAll link appears once the list holds more than three entries.
     */
    TeamMemberAdapter adapter;

    /**
     * Number of member queries answered in the current load. The list is shown when it reaches 2
     * (parse users plus pending users). Each load starts it at 0, and so does showMemberAsList.
     */
    private int loadCount = 0;
    /**
     * Task that starts the periodic refresh. It is created in onResume and cancelled in onPause.
     */
    private Operation refreshonBackground = null;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_edit_team;
    }

    /**
     * Called once to wire the screen. The adapter must be attached before EventBus registration,
     * because a sticky EditTeamEvent is delivered during register and its handler uses the adapter
     * and starts a member load.
     */
    @Override
    protected void initUI() {
        instance = this;
        adapter = new TeamMemberAdapter(this, members, AppConstant.SHOW_3USERS);
        memberLst.setAdapter(adapter);
        // From here on, sticky events posted earlier, such as the EditTeamEvent that opened this
        // screen, reach the @Subscribe methods below.
        EventBus.getDefault().register(this);

        //set toolbar
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Team");

        memberLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's TeamMember is read from the view's tag rather than looked up by
                // position in members.
                TeamMember item = (TeamMember) view.getTag();
                // Pending users have no profile to open. For registered users the profile event is
                // posted sticky first, so it is waiting when UserProfileActivity starts.
                if (item.memberType != AppConstant.MEMBER_PENDING_USER) {
                    EventBus.getDefault().postSticky(new GetUserProfileEvent((PFUser) item.member));
                    startActivity(new Intent(EditTeamActivity.this, UserProfileActivity.class));
                }
            }
        });

        // Long press only acts when the signed-in user is an admin of this team. Returning true
        // consumes the press, so no item click follows it.
        memberLst.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                final PFUser curUser = (PFUser) PFUser.getCurrentUser();
                if (isAdminOnTeam(curUser.getObjectId())) {

                    TeamMember item = (TeamMember)view.getTag();
                    // Pending users are not parse users and cannot be managed here.
                    if (item.memberType == AppConstant.MEMBER_PENDING_USER) {
                        return true;
                    }
                    final PFUser pfUser = (PFUser)item.member;
                    // The target's own admin status picks the dialog: admins get revoke or remove,
                    // and other members get promote or remove.
                    if (isAdminOnTeam(pfUser.getObjectId())){
                        FWUserManageWithRevokeDlg dialog = new FWUserManageWithRevokeDlg(instance);
                        dialog.show();
                        dialog.setFWUserManageRevokeInterface(new FWUserManageWithRevokeDlg.FWUserManageRevokeInterface() {
                            @Override
                            public void onButtonClick(FWUserManageWithRevokeDlg dlg, int id, int selectedItem, boolean on) {
                                switch (selectedItem) {
                                    case 0: {   //Revoke admin rights.
                                        // The admin list is changed locally first;
                                        // saveInBackground then persists it, and the success
                                        // branch notifies the user and refetches.
                                        team.deleteAdmins(Arrays.asList(pfUser.getObjectId()));
                                        team.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {

                                                    sendNotificationToUsersToRevokeAdmin(Arrays.asList(pfUser.getObjectId()), team.getObjectId(), team.getTeamName());
                                                    AppGlobal.MainFragmentNeedRefresh = true;
                                                    // Admin changes refetch the team so the adapter gets
                                                    // the new admin list. A removal (case 1) only needs
                                                    // the member list reloaded.
                                                    refreshTeamInfo();

                                                } else {
                                                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                                                }
                                            }
                                        });
                                    }
                                    break;
                                    case 1: { //Remove from team.
                                        team.deleteMembers(Arrays.asList(pfUser.getObjectId()));
                                        // A removed admin is also dropped from the admin list, so
                                        // the id does not stay an admin of a team they have left.
                                        team.deleteAdmins((Arrays.asList(pfUser.getObjectId())));
                                        team.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {

                                                    sendNotificationToUsersToRemovedOnteam(Arrays.asList(pfUser.getObjectId()), team.getObjectId(), team.getTeamName());
                                                    AppGlobal.MainFragmentNeedRefresh = true;
                                                    // The local team already lacks the removed id, so
                                                    // reloading the members from it is enough to drop
                                                    // the row.
                                                    showTeamMembers();

                                                } else {
                                                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                                                }
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        });
                    }
                    else {
                        FWUserManageDlg dialog = new FWUserManageDlg(instance);
                        dialog.show();
                        dialog.setFWUserManageInterface(new FWUserManageDlg.FWUserManageInterface() {

                            @Override
                            public void onButtonClick(FWUserManageDlg dlg, int id, int selectedItem, boolean on) {
                                switch (selectedItem) {
                                    case 0: {   //Give pfUser admin rights.
                                        // The id is added locally before the save. On success
                                        // refreshTeamInfo reloads the team so the adapter sees the
                                        // new admin.
                                        team.addTeamAdmins(Arrays.asList(pfUser.getObjectId()));
                                        team.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {

                                                    sendNotificationToUsersForAdmin(Arrays.asList(pfUser.getObjectId()), team.getObjectId(), team.getTeamName());
                                                    AppGlobal.MainFragmentNeedRefresh = true;
                                                    refreshTeamInfo();
                                                } else {
                                                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                                                }
                                            }
                                        });
                                    }
                                    break;
                                    case 1: { //Remove from team.
                                        team.deleteMembers(Arrays.asList(pfUser.getObjectId()));
                                        team.saveInBackground(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    sendNotificationToUsersToRemovedOnteam(Arrays.asList(pfUser.getObjectId()), team.getObjectId(), team.getTeamName());
                                                    AppGlobal.MainFragmentNeedRefresh = true;
                                                    showTeamMembers();
                                                } else {
                                                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                                                }
                                            }
                                        });
                                    }
                                    break;
                                }
                            }
                        });
                    }
                }



                return true;
            }
        });

        // The team name field is enabled by editTeam. Pressing Done saves the typed name and
        // disables the field again once the save answers, whether or not it failed.
        teamName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                if(actionID == EditorInfo.IME_ACTION_DONE){
                    team.setTeamName(teamName.getText().toString());
                    progressDilog.show();
                    team.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDilog.dismiss();
                            teamName.setEnabled(false);
                        }
                    });
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        // A launch from a push carries a PushInfo whose teamID is fetched here. The result goes
        // through getTeamEvent, just as a sticky edit event would.
        PushInfo message = (PushInfo) getIntent().getSerializableExtra("message");
        if(message != null) {

            ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();
            teamQuery.whereEqualTo("objectId", message.teamID);

            progressDilog.show();
            teamQuery.getFirstInBackground(new GetCallback<PFTeam>() {
                @Override
                public void done(PFTeam object, ParseException e) {
                    progressDilog.dismiss();
                    if (e == null) {
                        getTeamEvent(new EditTeamEvent(object, AppConstant.EDIT));
                    }
                }
            });
        }
    }

    /**
     * Refresh Team Data.
     */
    private void refreshTeamData() {

        // Runs on each timer tick. It refetches the team by id, replaces the field and rebuilds
        // only the member list; the name, code, size and adapter admins stay as the last
        // getTeamEvent set them.
        ParseQuery<PFTeam> query = PFTeam.getQuery();
        query.whereEqualTo("objectId", team.getObjectId());
        query.getFirstInBackground(new GetCallback<PFTeam>() {
            @Override
            public void done(PFTeam object, ParseException e) {

                if (e == null)
                {
                    team = object;
                    showTeamMembersOnBackground();
                }
                else {
                    PrettyToast.showError(instance, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Same load as showTeamMembers but without a progress dialog, since the timer calls it
     * silently every 30 seconds.
     */
    protected void showTeamMembersOnBackground() {

        ParseQuery<PFUser> userQuery = PFUser.getUserQuery();
        ParseQuery<PFPendingUser> pendingUserQuery = PFPendingUser.getUserQuery() ;

        userQuery.whereContainedIn("objectId", team.getTeamMembers());
        // The signed-in user is excluded, so the list shows the other members only.
        userQuery.whereNotEqualTo("objectId", PFUser.getCurrentUser().getObjectId());
        pendingUserQuery.whereContainedIn("objectId", team.getPendingTeamMembers());

        // Cleared before either query starts, as in showTeamMembers, so a pending answer that
        // comes first is not wiped by the users' answer.
        members.clear();
        loadCount = 0;
        // The two queries run at once and answer in either order. Each answer increments
        // loadCount, and only the second one calls showMemberAsList. For example, if users return
        // 4 rows and pending fails, the counts go 1 then 2 and the list shows those 4 with an
        // error toast.
        userQuery.findInBackground(new FindCallback<PFUser>() {
            @Override
            public void done(List<PFUser> objects, ParseException e) {

                loadCount++;
                if (e == null) {
                    if (objects != null) {

                        for (int i = 0; i < objects.size(); i++) {

                            TeamMember member = new TeamMember();
                            member.member = objects.get(i);
                            member.memberType = AppConstant.MEMBER_PARSE_USER;

                            members.add(member);
                        }
                    }
                } else {
                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                }
                // A failed query counts too, so the list shows what the other found.
                if (loadCount == 2) {
                    showMemberAsList();
                }
            }
        });

        pendingUserQuery.findInBackground(new FindCallback<PFPendingUser>() {
            @Override
            public void done(List<PFPendingUser> objects, ParseException e) {

                loadCount++;
                if (e == null) {
                    if (objects != null) {

                        for (int i = 0; i < objects.size(); i++) {
                            TeamMember member = new TeamMember();
                            member.member = objects.get(i);
                            member.memberType = AppConstant.MEMBER_PENDING_USER;

                            members.add(member);
                        }
                    }
                } else {
                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                }
                // A failed query counts too, so the list shows what the other found.
                if (loadCount == 2) {
                    showMemberAsList();
                }
            }
        });
    }

    /**
     * Reloads the member list behind a progress dialog from the team's member and pending id
     * lists. It is used after edits and by getTeamEvent.
     */
    private void showTeamMembers()
    {
        ParseQuery<PFUser> userQuery = PFUser.getUserQuery();
        ParseQuery<PFPendingUser> pendingUserQuery = PFPendingUser.getUserQuery() ;

        userQuery.whereContainedIn("objectId", team.getTeamMembers());
        userQuery.whereNotEqualTo("objectId", PFUser.getCurrentUser().getObjectId());
        pendingUserQuery.whereContainedIn("objectId", team.getPendingTeamMembers());

        members.clear();
        loadCount = 0;
        progressDilog.show();
        userQuery.findInBackground(new FindCallback<PFUser>() {
            @Override
            public void done(List<PFUser> objects, ParseException e) {

                loadCount++;
                if (e == null) {
                    if (objects != null) {

                        for (int i = 0; i < objects.size(); i++) {

                            TeamMember member = new TeamMember();
                            member.member = objects.get(i);
                            member.memberType = AppConstant.MEMBER_PARSE_USER;

                            members.add(member);
                        }
                    }
                } else {
                    // The dialog is dismissed on error right away; showMemberAsList dismisses it
                    // again once both queries have answered.
                    progressDilog.dismiss();
                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                }
                // A failed query counts too, so the list shows what the other found.
                if (loadCount == 2) {
                    showMemberAsList();
                }
            }
        });

        pendingUserQuery.findInBackground(new FindCallback<PFPendingUser>() {
            @Override
            public void done(List<PFPendingUser> objects, ParseException e) {

                loadCount++;
                if (e == null) {
                    if (objects != null) {

                        for (int i = 0; i < objects.size(); i++) {
                            TeamMember member = new TeamMember();
                            member.member = objects.get(i);
                            member.memberType = AppConstant.MEMBER_PENDING_USER;

                            members.add(member);
                        }
                    }
                } else {
                    progressDilog.dismiss();
                    PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                }
                // A failed query counts too, so the list shows what the other found.
                if (loadCount == 2) {
                    showMemberAsList();
                }
            }
        });
    }

    /**
     * Final step of every member load, reached when both queries have answered. It resets the
     * counter for the next load, redraws the adapter from members and resizes the list.
     */
    private void showMemberAsList()
    {
        progressDilog.dismiss();
        loadCount = 0;
        adapter.notifyDataSetChanged();

        // The link to the full list shows only beyond three entries: with 4 members it is visible,
        // and with 3 it is hidden.
        if(members.size() > 3)
            showAll.setVisibility(View.VISIBLE);
        else
            showAll.setVisibility(View.GONE);

        getTotalHeightofListView(memberLst);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_team, menu);
        return true;
    }

    /**
     * The edit item marks the main screen for refresh before opening the edit options, so the main
     * screen reloads even if only the dialog is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean isSelected = true;
        switch (item.getItemId()) {
            case R.id.edit_team: {
                AppGlobal.MainFragmentNeedRefresh = true;
                editTeam();
            }
            break;

            case android.R.id.home: {
                onBackPressed();
            }
            break;

            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }

        return isSelected;
    }
    /**
     * Hands the current members list to ShowAllActivity through a sticky event that it reads when
     * it starts.
     */
    @OnClick(R.id.showAll)
    protected void showAll()
    {
        EventBus.getDefault().postSticky(new ShowAllUserEvent(members));
        startActivity(new Intent(this, ShowAllActivity.class));
    }


    /**
     * After confirmation, removes the signed-in user's id from the team members and saves. Only a
     * successful save closes the screen; a failure shows the error and stays.
     */
    @OnClick(R.id.leaveTeam)
    protected void leaveTeam()
    {
        FWWarningDilog warningDlg = new FWWarningDilog(EditTeamActivity.this);
        warningDlg.setContent("Leave Team", "Are you sure you want to leave this team?", "No", "Yes");
        warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
            @Override
            public void onButtonClick(FWWarningDilog dlg, int id) {
                // btn_rigth is the "Yes" button, the fourth argument given to setContent.
                if (id == R.id.btn_rigth) {
                    PFUser curUser = (PFUser) PFUser.getCurrentUser();
                    progressDilog.show();
                    team.deleteMembers(Arrays.asList(curUser.getObjectId()));
                    team.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            progressDilog.dismiss();

                            if (e == null) {
                                AppGlobal.MainFragmentNeedRefresh = true;
                                finish();
                            } else {
                                PrettyToast.showError(EditTeamActivity.this, e.getLocalizedMessage());
                            }
                        }
                    });
                }
            }
        });

        warningDlg.show();
    }

    /**
     * Sticky, so an update posted while this screen was away is handled on return. It rebuilds the
     * screen from the team held here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateScreenEvent(UpdateTeamScreenEvent event)
    {
        if (event.isUpdate) {
            // The whole screen, the member count too, from the team as AddTeamMemberActivity saved it.
            getTeamEvent(new EditTeamEvent(team, AppConstant.EDIT));
        }
    }

    /**
     * On an update flag, refetches the team from the server and redraws everything through
     * getTeamEvent.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateTeamEvent(UpdateTeamEvent event)
    {
        if (event.isUpdate) {

            refreshTeamInfo();
        }
    }


    /**
     * On an update flag, marks the main screen for refresh and closes this one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateTeamInfoEvent(UpdateTeamInfoEvent event)
    {
        if (event.isUpdate) {

            AppGlobal.MainFragmentNeedRefresh = true;
            finish();
        }
    }

    /**
     * Central entry that shows a team. It is used for the sticky event, the push launch and each
     * refetch, and it ignores non-EDIT events such as the ADD event addUserBtn posts while this
     * screen is still registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getTeamEvent(EditTeamEvent event)
    {
        if (event.type == AppConstant.EDIT) {

            team = event.team;
            // Admins are set on the adapter before the member reload, so the rows drawn by
            // showMemberAsList can use them.
            adapter.setAdmins(team.getTeamAdmins());

            teamName.setText(event.team.getTeamName());
            // The team number is zero-padded to five digits: 42 becomes "Team Code (00042)".
            txtTeamCode.setText("Team Code (" + String.format(Locale.US, "%05d", team.getTeamNumber()) + ")");
            Picasso.with(this)
                    .load(team.getAvatar() == null ? "http://" : team.getAvatar().getUrl())
                    .resize(150,150)
                    .into(teamAvatar);

            // The count leaves out one entry of the member list, matching the member query that
            // skips the signed-in user. For example, 5 members and 2 pending give 4 + 2 = 6, shown
            // as "6 persons"; a total of 1 reads "1 person".
            int curSize = team.getTeamMembers().size() - 1;
            int pendingSize = 0;
            if (team.getPendingTeamMembers() != null) {
                pendingSize = team.getPendingTeamMembers().size();
            }

            curSize += pendingSize;
            teamSize.setText(curSize == 1 ? curSize + " person" : curSize + " persons");

            // The member rows load last, after the header fields are filled.
            showTeamMembers();
        }
    }

    @OnClick(R.id.groupChat)
    protected void groupChat()
    {
        // TeamChatActivity reads the team from this sticky event, so it is posted before the
        // activity starts.
        EventBus.getDefault().postSticky(new TeamChatSelectEvent(team));
        Intent intent = new Intent(this, TeamChatActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.addUser)
    protected void addUserBtn() {
        // Posted as an ADD event so this screen's own getTeamEvent ignores it while
        // AddTeamMemberActivity picks up the team.
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.ADD));
        Intent intent = new Intent(this, AddTeamMemberActivity.class);
        startActivity(intent);
    }

    /**
     * Mute settings are stored per team: a boolean preference under the team's objectId, true when
     * absent, picks which layer the dialog opens with, and a JSON mute log is kept under
     * "teamMuteLog".
     */
    @OnClick(R.id.notification)
    protected void showNotification() {
        NotificationDlg notificationDlg = new NotificationDlg(this);
        notificationDlg.show();
        if (PreferenceConnector.readBoolean(Fajr.getContext(), team.getObjectId(), true)) {
            notificationDlg.showOffLayer();
        }
        else {
            notificationDlg.showOnLayer();
        }

        notificationDlg.setNotificationInterface(new NotificationDlg.NotificationInterface() {

            @Override
            public void onButtonClick(NotificationDlg dlg, int id, int selectedOption, boolean isOn) {
                AppGlobal.ChatHistoryNeedRefresh = true;
                // The saved log is read fresh on each click. A missing or unreadable log gives
                // null, which is turned into an empty list.
                List<MuteModel> logs = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));
                if (logs == null) {
                    logs = new ArrayList<>();
                }
                long delay = 0;
                // Turning notifications on cancels any pending re-enable alarm for this team
                // number before storing the on state.
                if (isOn) { //on(Always).
                    NotificationAlarms.disableAlert(Fajr.getContext(), team.getTeamNumber());
                    PreferenceConnector.writeBoolean(Fajr.getContext(), team.getObjectId(), true);
                    // One entry per team, under the team's id as the chat list and PushReceiver
                    // read it. Removing before adding keeps it single, as MuteModel equality
                    // compares that id.
                    logs.remove(new MuteModel(team.getObjectId()));
                    logs.add(new MuteModel(team.getObjectId(), false, team.getObjectId()));
                }
                else { // off
                    PreferenceConnector.writeBoolean(Fajr.getContext(), team.getObjectId(), false);
                    // Turning off also cancels any earlier alarm first, so only the delay chosen
                    // now can turn notifications back on.
                    NotificationAlarms.disableAlert(Fajr.getContext(), team.getTeamNumber());
                    logs.remove(new MuteModel(team.getObjectId()));
                    logs.add(new MuteModel(team.getObjectId(), true, team.getObjectId()));

                    // Delays in milliseconds: 15 min = 900,000; 1 h = 3,600,000; 8 h = 28,800,000; 24
                    // h = 86,400,000. All fit in an int, so the int products do not overflow
                    // before being widened to long.
                    switch (selectedOption) {
                        case AppConstant.NOTIFICATION_DISABLE_15_MIN: //15 min
                            delay = 15 * 60 * 1000;
                            break;
                        case AppConstant.NOTIFICATION_DISABLE_1_HOUR: //1hours
                            delay = 60  * 60 * 1000;
                            break;
                        case AppConstant.NOTIFICATION_DISABLE_8_HOUR: //8 hours
                            delay = 8 * 60 * 60 * 1000;
                            break;
                        case AppConstant.NOTIFICATION_DISABLE_24_HOUR: //24 hours
                            delay = 24 * 60  * 60 * 1000;
                            break;
                        // Muting until changed saves the log and returns before any alarm is
                        // scheduled, so nothing turns notifications back on.
                        case AppConstant.NOTIFICATION_DISABLE_UNTIL: { //Off until I change
                            store.writeJsonToDisk("teamMuteLog", GsonUtils.getMuteLogStr(logs));
                            return;
                        }

                    }

                    // Schedules the re-enable after the chosen delay. An option outside the listed
                    // cases leaves delay at 0.
                    NotificationAlarms.setNotificationOnAfter(Fajr.getContext(), delay, team.getObjectId(), team.getTeamNumber());

                }

                // Reached for the on choice and for every timed mute, so the log is saved in each
                // case except "until", which saved it already.
                store.writeJsonToDisk("teamMuteLog", GsonUtils.getMuteLogStr(logs));
            }
        });
    }

    @OnClick(R.id.teamCode)
    protected void teamCodeClicked()
    {
        Intent intent = new Intent(this, TeamCodeActivity.class);
        // The team number is passed under "code" as the five digits JoinTeamActivity asks for.
        intent.putExtra("code", String.format(Locale.US, "%05d", team.getTeamNumber()));
        startActivity(intent);
    }

    /**
     * Last step of an avatar change. A null file means decoding or upload failed, so it only
     * closes the progress dialog opened by SaveAvatarImg; otherwise the team points at the
     * uploaded file and is saved, and the dialog closes whatever the result.
     */
    public void saveAvatarImage(ParseFile avatarFile)
    {
        if (avatarFile == null) {
            progressDilog.dismiss();
            return;
        }
        team.setAvatar(avatarFile);
        team.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDilog.dismiss();
            }
        });
    }
    /**
     * Offers the edit options. Changing the picture goes to avatarClicked; changing the name only
     * unlocks the name field, and the Done handler in initUI does the saving.
     */
    private void editTeam() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Option");
        builder.setSingleChoiceItems(AppConstant.ary_editTeamOption, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                switch (pos) {
                    case AppConstant.CHANGE_PIC: { // Change avatar.
                        dialogInterface.dismiss();
                        avatarClicked();
                    }
                    break;
                    case AppConstant.CHANGE_TEAM_NAME: { // edit team name.
                        dialogInterface.dismiss();
                        teamName.setEnabled(true);
                        teamName.setFocusable(true);
                    }
                    break;
                }
            }
        });
        builder.show();
    }

    /**
     * Unregisters last, pairing with the register in initUI, so no event reaches a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gives the adapter this activity as context again, pairing with onStop, and starts a fresh
     * refresh task on each resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.setContext(this);
        // A new task on every resume; onPause cancels it.
        refreshonBackground = new Operation();
        refreshonBackground.execute("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The task's own work ends once the timer is scheduled, so cancelling the timer is what
        // stops the 30-second refreshes while paused.
        refreshonBackground.cancel(true);
        if (refreshTimer != null)
            refreshTimer.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter's context is cleared while the screen is not visible and restored in
        // onResume.
        adapter.setContext(null);
    }

    /**
     * The picture menu has three choices. Picking an image starts a content chooser for any image
     * type; taking a photo starts the camera after a runtime permission check on API 23 and up;
     * deleting clears the avatar after confirmation. Any choice marks the main screen for refresh.
     */
    @OnClick(R.id.teamAvatar)
    protected void avatarClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Type");
        builder.setSingleChoiceItems(AppConstant.ary_editProfileMethod, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                AppGlobal.MainFragmentNeedRefresh = true;
                switch (pos) {
                    case AppConstant.SELECT_FROM_CAMER: { //Pick from gallery
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), AppConstant.SELECT_PICTURE_CODE);
                        dialog.dismiss();
                    }
                    break;
                    case AppConstant.SELECT_NEW_PIC: { //Take photo
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            //using this code we check is this permission granted or not.
                            if (!canAccessCamera()) {

                                // Request code 102 must match the check in
                                // onRequestPermissionsResult, which opens the camera once access
                                // is granted.
                                requestPermissions(EditTeamActivity.REQUIRED_CAMERA,102);
                            }
                            else //Permission Granted.
                            {
                                showCameraActivity();
                            }
                        }
                        else
                        {//show Camera Activity..
                            showCameraActivity();
                        }

                        dialog.dismiss();
                    }
                    break;
                    case AppConstant.DELETE_PIC: { //Remove image.
                        dialog.dismiss();

                        FWWarningDilog warningDlg = new FWWarningDilog(EditTeamActivity.this);
                        warningDlg.setContent(getString(R.string.delete_userPic_warning_title), getString(R.string.delete_userPic_warning_content), "No", "Yes");
                        warningDlg.setWarningDilogListener(new FWWarningDilog.WarningDilogListener() {
                            @Override
                            public void onButtonClick(FWWarningDilog dlg, int id) {
                                if (id == R.id.btn_rigth) {
                                    PFUser currentUser = (PFUser)PFUser.getCurrentUser();
                                    // The avatar is cleared and saved without a callback, and the
                                    // image is cleared at once without waiting for the save.
                                    team.setAvatar(null);
                                    team.saveInBackground();
                                    teamAvatar.setImageDrawable(null);
                                }
                            }
                        });

                        warningDlg.show();
                    }
                    break;
                }
            }
        });
        builder.show();
    }

    /**
     * No output file is given to the capture intent, so the camera returns only a small thumbnail
     * bitmap in the result's "data" extra.
     */
    private void showCameraActivity()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, AppConstant.TAKE_PHOTO_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //when show camera first time authority.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            showCameraActivity();
        }
    }

    /**
     * Handles only successful results. A gallery pick passes its Uri to SaveAvatarImg, a photo
     * passes its bitmap, and the preview is shown before the upload. Any exception in either
     * branch is printed and the upload is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == AppConstant.SELECT_PICTURE_CODE) {
                    Uri selectedImageUri = data.getData();
                    teamAvatar.setImageURI(selectedImageUri);
                    Glide.with(this)
                            .load(selectedImageUri)
                            .into(teamAvatar);

                    // The arguments are positional: index 0 holds a Uri and index 1 a Bitmap, with
                    // the unused one null.
                    new SaveAvatarImg().execute(selectedImageUri, null);
                } else
                if (requestCode == AppConstant.TAKE_PHOTO_CODE) {
                    // The thumbnail bitmap comes from the "data" extra, as described for
                    // showCameraActivity.
                    final Bitmap bit_photo = (Bitmap) data.getExtras().get("data");
                    teamAvatar.setImageBitmap(bit_photo);

                    new SaveAvatarImg().execute(null, bit_photo);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Turns the picked image into an uploadable file off the main thread and then chains the
     * uploads. The progress dialog opened here is closed later by saveAvatarImage in every path.
     */
    private class SaveAvatarImg extends AsyncTask<Object, Void, ParseFile> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDilog.show();
        }

        @Override
        protected ParseFile doInBackground(Object... params) {
            try {
                Bitmap logoBitmap = null;
                if (params[0] != null) {
                    logoBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream((Uri) params[0]));
                } else if (params[1] != null) {
                    logoBitmap = (Bitmap) params[1];
                }

                ParseFile file = null;
                if (logoBitmap != null) {

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 40 keeps the upload small. The bytes are wrapped in a
                    // ParseFile named "file.jpg".
                    logoBitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    file = new ParseFile("file.jpg", stream.toByteArray());
                }
                return file;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The file is uploaded before it is attached to the team, so the team is only saved
         * pointing at an uploaded file. A null file or a failed upload goes straight to
         * saveAvatarImage(null), which only closes the dialog.
         */
        @Override
        protected void onPostExecute(final ParseFile avatarFile) {
            super.onPostExecute(avatarFile);

            if (avatarFile == null) {
                saveAvatarImage(null);
                return;
            }

            avatarFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        saveAvatarImage(avatarFile);
                    } else {
                        saveAvatarImage(null);
                    }
                }
            });
        }
    }

    /**
     * Shared between Operation, which creates it, and onPause, which cancels it. Each resume
     * replaces it with a new Timer.
     */
    private Timer refreshTimer = null;

    /**
     * A task whose only job is to start the refresh timer; its other hooks are empty.
     */
    public class Operation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            refreshTimer = new Timer();
            // The first tick comes after 500 ms, then one every 30,000 ms on the Timer's own
            // thread. A screen resumed for 65 seconds refreshes at 0.5 s, 30.5 s and 60.5 s, three
            // times in all.
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Opened from a push, the team is not loaded until its query answers.
                    if (team != null)
                        refreshTeamData();
                }
            }, 500L, 30000L);

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * Linear scan of the team's admin ids for an exact string match. Both long-press checks rely
     * on it: one for the signed-in user and one for the pressed member.
     */
    private boolean isAdminOnTeam(String objectId){

        boolean isAdmin = false;

        List<String> adminArray = team.getTeamAdmins();
        for (int i = 0; i < adminArray.size(); i++) {
            if (adminArray.get(i).equals(objectId)) {
                isAdmin = true;
                break;
            }
        }

        return isAdmin;
    }


    /**
     * Refetches the team by id and passes it to getTeamEvent, which redraws the header, resets the
     * adapter's admins and reloads the members behind a progress dialog. A failed query leaves the
     * screen as it is.
     */
    private void refreshTeamInfo()
    {
        ParseQuery<PFTeam> teamQuery = PFTeam.getQuery();
        teamQuery.whereEqualTo("objectId", team.getObjectId());
        teamQuery.getFirstInBackground(new GetCallback<PFTeam>() {
            @Override
            public void done(PFTeam object, ParseException e) {

                if (e == null) {
                    getTeamEvent(new EditTeamEvent(object, AppConstant.EDIT));
                }
            }
        });
    }

    /**
     * Sets the list's height to fit every row. Each row is built by the adapter, measured with no
     * size limit and summed, then one divider is added between each pair of rows: 3 rows of 120 px
     * with 2 px dividers give 360 + 2 × 2 = 364 px.
     */
    public static void getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
