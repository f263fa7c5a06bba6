/*
 * Lists the current user's friends from a Parse query on their object ids. Each found user is
 * wrapped as a TeamMember and shown through TeamMemberAdapter in show-all mode. A row tap hands
 * that user to UserProfileActivity through a sticky event before starting it.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.adapter.TeamMemberAdapter;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.TeamMember;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

/**
 * Lists the current user's friends (the users whose ids are in its friends list). Tapping a
 * friend opens that friend's profile.
 */
public class FriendActivity extends ToolBarActivity {

    @BindView(R.id.lst_members)
    ListView lstMembers;

    /**
     * The same list is cleared and refilled on each load, so reloading does not duplicate rows.
     */
    private List<TeamMember> friends = new ArrayList<>();
    TeamMemberAdapter adapter;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_show_all;
    }

    @Override
    protected void initUI() {
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Friends");

        lstMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each row carries its TeamMember as the view tag.
                TeamMember tm = (TeamMember) view.getTag();
                // Posted sticky so UserProfileActivity receives the user when it registers later.
                EventBus.getDefault().postSticky(new GetUserProfileEvent((PFUser) tm.member));
                // The event is posted before the start, so the profile screen finds it as soon as
                // it registers.
                startActivity(new Intent(FriendActivity.this, UserProfileActivity.class));
            }
        });

        loadFriends();
    }

    private void loadFriends() {
        // This assumes a user is logged in; getFriends() supplies the object ids to match.
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        ParseQuery<PFUser> query = PFUser.getUserQuery();
        query.whereContainedIn(AppConstant.OBJECT_ID, curUser.getFriends());

        // The dialog is dismissed in the callback on both success and error, so it never stays up
        // after the query answers.
        progressDilog.show();
        query.findInBackground(new FindCallback<PFUser>() {
            @Override
            public void done(List<PFUser> objects, ParseException e) {
                progressDilog.dismiss();
                if (e == null) {
                    friends.clear();
                    for (int i = 0; i < objects.size(); i++) {
                        TeamMember member = new TeamMember();
                        member.member = objects.get(i);
                        // The click handler casts member to PFUser, which holds because every row
                        // built here is marked as a Parse user.
                        member.memberType = AppConstant.MEMBER_PARSE_USER;
                        friends.add(member);
                    }
                    // A new adapter is set on each successful load and shows the list filled just
                    // above.
                    adapter = new TeamMemberAdapter(FriendActivity.this, friends, AppConstant.SHOW_ALL);
                    lstMembers.setAdapter(adapter);
                } else {
                    // On error the list keeps its previous contents and only the message is shown.
                    PrettyToast.showError(FriendActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar's back icon behaves like the system back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
