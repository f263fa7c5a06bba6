/*
 * Lists team members received through a sticky ShowAllUserEvent and opens a profile for a tapped
 * member. Registering in initUI delivers the last such event, which builds a TeamMemberAdapter in
 * SHOW_ALL mode. Tapping a member who is not pending posts a sticky GetUserProfileEvent and starts
 * UserProfileActivity. onStop unregisters from the bus.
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
import com.ixnedex.eventbus.ShowAllUserEvent;
import com.ixnedex.model.Contact;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.TeamMember;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShowAllActivity extends ToolBarActivity {

    @BindView(R.id.lst_members)
    ListView lstMembers;

    private List<Contact> friends;
    TeamMemberAdapter adapter;
    public ShowAllActivity() {
        friends = new ArrayList<>();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_show_all;
    }



    /**
     * Runs on the main thread, and each event replaces both the adapter and the click listener.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getTeamMembersEvent(ShowAllUserEvent event) {
        adapter = new TeamMemberAdapter(this, event.users, AppConstant.SHOW_ALL);
        lstMembers.setAdapter(adapter);
        lstMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row's tag holds its TeamMember. Members of type MEMBER_PENDING_USER do
                // nothing on tap, and all others are cast to PFUser.
                TeamMember tm=(TeamMember)view.getTag();
                if(tm.memberType!=AppConstant.MEMBER_PENDING_USER) {
                    // Posted sticky, so a subscriber that registers after this call still receives
                    // the event.
                    EventBus.getDefault().postSticky(new GetUserProfileEvent((PFUser) tm.member));
                    Intent profileIntent = new Intent(ShowAllActivity.this, UserProfileActivity.class);
                    startActivity(profileIntent);
                }
            }
        });
    }

    @Override
    protected void initUI() {
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Show All");
        // Because the event is sticky, it can be handled during this call, after the toolbar and
        // title are set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
