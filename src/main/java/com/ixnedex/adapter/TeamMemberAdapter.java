/*
 * Lists a team's members; each TeamMember wraps either a pending, unregistered user or a
 * registered PFUser, and the list can be capped at three rows. getView picks the row content by
 * memberType. A pending user gets an invite button that texts their first stored phone number or
 * opens the invite screen. A registered user gets an admin badge from the ids given to setAdmins,
 * a status dot and a forward icon. The constructor's context must be a BaseAppCompatActivity,
 * since it is cast to start the invite screen. setContext changes only the context used for
 * resources, Glide and the SMS intent.
 */
package com.ixnedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.TeamMember;
import com.ixnedex.ui.activity.BaseAppCompatActivity;
import com.ixnedex.ui.activity.InviteActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<TeamMember> members;
    private int type;
    private Context context;
    private BaseAppCompatActivity activity;

    public TeamMemberAdapter(Context context, List<TeamMember> members, int type) {
        mInflater = LayoutInflater.from(context);

        this.members = members;
        this.context = context;
        this.type = type;
        // The cast throws ClassCastException when the context is not a BaseAppCompatActivity.
        this.activity = (BaseAppCompatActivity) context;
    }

    /**
     * Object ids of the team's admins; while this is null, no row shows the admin badge.
     */
    private List<String> admins = null;
    public void setAdmins(List<String> array){
        admins = array;
        notifyDataSetChanged();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // In SHOW_3USERS mode the count is the smaller of the list size and 3, so 5 members give 3
        // rows and 2 members give 2; in any other mode every member is shown.
        return type == AppConstant.SHOW_3USERS ? members.size() < 3 ? members.size() : 3 : members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View contentView, ViewGroup viewGroup) {
        final MemberItem holder;
        if(contentView == null) {
            contentView = mInflater.inflate(R.layout.cell_team_member, null);
            holder = new MemberItem(contentView);
        } else {
            holder  = new MemberItem(contentView);
        }

        // Clears the avatar before loading, so a reused row view does not keep showing the
        // previous member's picture.
        holder.contactAvatar.setImageBitmap(null);
        if(type == AppConstant.SHOW_3USERS) {
            // The separator shows under the last visible row. In the capped mode that is position
            // 2, or the final member when fewer exist; with 2 members, position 1 matches
            // members.size()-1.
            if(i == 2 || i == members.size()-1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }
        } else {
            if(i == members.size() -1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            }
        }

        final TeamMember member = (TeamMember) getItem(i);
        contentView.setTag(member);
        // memberType decides which concrete class member.member holds, and the casts below rely on
        // it.
        if(member.memberType == AppConstant.MEMBER_PENDING_USER) {
            final PFPendingUser user = (PFPendingUser) member.member;
            holder.userName.setText(user.getName());
            holder.userCode.setText("Not on Fajr WakeUp");
            holder.inviteBtn.setVisibility(View.VISIBLE);
            holder.forwardIcon.setVisibility(View.GONE);
            holder.txtAdmin.setVisibility(View.GONE);

            // Pending users get the red dot. Every use of context is skipped when it is null,
            // which leaves that view as it was.
            if(context!=null)
                holder.userStatus.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.red)));

            if(context!=null)
                Glide.with(context).load(user.getAvatar() != null ? user.getAvatar().getUrl() : "http://").into(holder.contactAvatar);
            holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When at least one phone number is stored, only the first is texted;
                    // otherwise the general invite screen opens.
                    if(user.getPendingFriendPhoneNumbers() != null && user.getPendingFriendPhoneNumbers().size() >0) {
                        invitePendingUser(user.getPendingFriendPhoneNumbers().get(0));
                    } else {
                        activity.startActivity(new Intent(activity, InviteActivity.class));
                    }
                }
            });
        } else {
            final PFUser user = (PFUser) member.member;
            // The badge is set in both directions because the underlying row view may be reused
            // from another member.
            if(isAdminOnTeam(user.getObjectId())){
                holder.txtAdmin.setVisibility(View.VISIBLE);
            }else{
                holder.txtAdmin.setVisibility(View.GONE);
            }
            holder.userName.setText(user.getFullName());
            holder.userCode.setText(user.getUserCode());
            holder.inviteBtn.setVisibility(View.INVISIBLE);
            holder.forwardIcon.setVisibility(View.VISIBLE);
            // A user counts as active when the app was opened within the last five minutes
            Date now = new Date();
            Date latestTime = user.getLatestOpenDate();
            // Uses the same five-minute window as the contact list: a gap over 300000 ms shows the
            // inactive icon, otherwise the green dot. The latest open date must be non-null.
            if(now.getTime() - latestTime.getTime() > 1000*60*5){
                holder.userStatus.setImageResource(R.drawable.icon_inactive_user);
            } else {
                if(context!=null)
                    holder.userStatus.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.green)));
            }

            String avartar = user.getAvatar() != null ? user.getAvatar().getUrl() : "http://";
            if(context!=null)
                Glide.with(context).load(avartar).into(holder.contactAvatar);
        }
        return contentView;
    }


    /**
     * Opens an SMS compose screen to one number, with a body signed with the current user's full
     * name.
     */
    private void invitePendingUser(String phone){
        List<String> selectNums = Arrays.asList(phone);

        // List.toString wraps the number in brackets. Stripping the brackets and all spaces leaves
        // the bare number, so "[12 34]" becomes "1234".
        String phoneNums = selectNums.toString().replace("]", "")
                .replace("[", "")
                .replace(" ", "");
        // Samsung messaging expects commas between recipients, others semicolons
        if(!Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            // On other manufacturers, every comma, including any inside the number, becomes a
            // semicolon.
            phoneNums = phoneNums.replace(",", ";");
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNums));
        // A logged-in user is needed, because getFullName is called on the cast result with no
        // null check.
        PFUser currentUser = (PFUser) PFUser.getCurrentUser();
        smsIntent.putExtra("sms_body", "Add me on Fajr WakeUp! " + "\n" + currentUser.getFullName() + "\n" + "https://play.google.com/store/apps/details?id=com.ixnedex&hl=en");
        if(context!=null)
            context.startActivity(smsIntent);
    }

    /**
     * Scans admins in order with equals on each entry, so entries must be non-null; a null list
     * means no admin.
     */
    private boolean isAdminOnTeam(String userId){
        if(admins == null)
            return false;
        for(int i = 0; i < admins.size(); i ++){
            if(admins.get(i).equals(userId)){
                return true;
            }
        }
        return false;
    }

    /**
     * A new holder is built on every getView call, so the eight lookups run on each bind.
     */
    public class MemberItem {
        public MemberItem(View view){
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.contactAvatar) CircleImageView contactAvatar;
        @BindView(R.id.userStatus) CircleImageView userStatus;
        @BindView(R.id.userName) TextView userName;
        @BindView(R.id.txt_admin) TextView txtAdmin;
        @BindView(R.id.userCode) TextView userCode;
        @BindView(R.id.inviteBtn) TextView inviteBtn;
        @BindView(R.id.forwardIcon) ImageView forwardIcon;
        @BindView(R.id.bottomLine) View bottomLine;
    }
}
