/*
 * Base for screens with a custom toolbar. It binds the toolbar, title and left text views plus an
 * optional status view, and sets up the toolbar with or without a tinted navigation icon. The four
 * send methods push the same payload to every listed user except the current one through the
 * SendPush cloud function. That payload holds the sender's id, first name and avatar address, the
 * recipient and the team id. The methods differ only in the type constant and in whether the team
 * name is added.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;
import com.parse.ParseCloud;

import java.util.HashMap;
import java.util.List;

public abstract class ToolBarActivity extends BaseAppCompatActivity
{
    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.toolbar_title) public TextView title;
    @BindView(R.id.toolbar_left) public TextView toolbar_left;
    @Nullable @BindView(R.id.toolbar_status) public TextView toolbarStatus;

    public void addToolbarWithBackIcon(IIcon icon, int iconColor)
    {
        // An empty built-in title keeps it from showing over the custom title view.
        toolbar.setTitle("");
        // The icon is tinted from a color resource id and drawn at 16dp.
        toolbar.setNavigationIcon(new IconicsDrawable(getApplicationContext()).icon(icon).colorRes(iconColor).sizeDp(16));
        setSupportActionBar(toolbar);
    }

    public void addToolbar()
    {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    public void sendNotificationToUsers(List<String> ids, String teamID)
    {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();

        for(int i = 0; i < ids.size(); i++)
        {
            final String userId = ids.get(i);
            // The sender is skipped. Duplicate ids each receive their own push.
            if(!userId.equals(curUser.getObjectId()))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put(AppConstant.SENDER_ID, curUser.getObjectId());
                // The first word of the full name is sent. "First Last" gives "First", and a name
                // without spaces is sent whole.
                String[] nameSegments = curUser.getFullName().split(" ");
                params.put(AppConstant.SENDER_NAME, nameSegments[0]);
                String avatar = curUser.getAvatar() == null ? "http://" : curUser.getAvatar().getUrl();
                params.put(AppConstant.SENDER_AVATAR, avatar);
                params.put(AppConstant.USERID, userId);
                params.put(AppConstant.TEAM_ID, teamID);
                params.put(AppConstant.TYPE, AppConstant.TEAM_ADD_NOTIF);
                // One background call per recipient, with no callback, so the result is not
                // observed.
                ParseCloud.callFunctionInBackground("SendPush", params);
            }
        }
    }

    /**
     * Same as sendNotificationToUsers but adds the team name and uses the admin-grant type.
     */
    public void sendNotificationToUsersForAdmin(List<String> ids, String teamID, String teamName)
    {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();

        for(int i = 0; i < ids.size(); i++)
        {
            final String userId = ids.get(i);
            if(!userId.equals(curUser.getObjectId()))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put(AppConstant.SENDER_ID, curUser.getObjectId());
                String[] nameSegments = curUser.getFullName().split(" ");
                params.put(AppConstant.SENDER_NAME, nameSegments[0]);
                String avatar = curUser.getAvatar() == null ? "http://" : curUser.getAvatar().getUrl();
                params.put(AppConstant.SENDER_AVATAR, avatar);
                params.put(AppConstant.USERID, userId);
                params.put(AppConstant.TEAM_ID, teamID);
                params.put(AppConstant.TEAM_NAME, teamName);
                params.put(AppConstant.TYPE, AppConstant.TEAM_ADMIN_NOTIF);
                ParseCloud.callFunctionInBackground("SendPush", params);
            }
        }
    }

    /**
     * Same payload as the admin notice, with the admin-revoke type.
     */
    public void sendNotificationToUsersToRevokeAdmin(List<String> ids, String teamID, String teamName)
    {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        for(int i = 0; i < ids.size(); i++)
        {
            final String userId = ids.get(i);
            if(!userId.equals(curUser.getObjectId()))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put(AppConstant.SENDER_ID, curUser.getObjectId());
                String[] nameSegments = curUser.getFullName().split(" ");
                params.put(AppConstant.SENDER_NAME, nameSegments[0]);
                String avatar = curUser.getAvatar() == null ? "http://" : curUser.getAvatar().getUrl();
                params.put(AppConstant.SENDER_AVATAR, avatar);
                params.put(AppConstant.USERID, userId);
                params.put(AppConstant.TEAM_ID, teamID);
                params.put(AppConstant.TEAM_NAME, teamName);
                params.put(AppConstant.TYPE, AppConstant.TEAM_ADMIN_REVOKE);
                ParseCloud.callFunctionInBackground("SendPush", params);
            }
        }
    }

    /**
     * Same payload as the admin notice, with the removed-from-team type.
     */
    public void sendNotificationToUsersToRemovedOnteam(List<String> ids, String teamID, String teamName)
    {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        for(int i = 0; i < ids.size(); i++)
        {
            final String userId = ids.get(i);
            if(!userId.equals(curUser.getObjectId()))
            {
                HashMap<String, Object> params = new HashMap<>();
                params.put(AppConstant.SENDER_ID, curUser.getObjectId());
                String[] nameSegments = curUser.getFullName().split(" ");
                params.put(AppConstant.SENDER_NAME, nameSegments[0]);
                String avatar = curUser.getAvatar() == null ? "http://" : curUser.getAvatar().getUrl();
                params.put(AppConstant.SENDER_AVATAR, avatar);
                params.put(AppConstant.USERID, userId);
                params.put(AppConstant.TEAM_ID, teamID);
                params.put(AppConstant.TEAM_NAME, teamName);
                params.put(AppConstant.TYPE, AppConstant.TEAM_USER_REMOVED);
                ParseCloud.callFunctionInBackground("SendPush", params);
            }
        }
    }
}
