/*
 * Feeds a ListView with one row per conversation, reusing the cell_friends layout. A conversation
 * is either a one-to-one chat, shown with the other user's name, avatar, code and online dot, or a
 * team chat, shown with the team's name and avatar. Unread conversations get a bold white name and
 * a visible badge. In both cases the mute icon is set first from the per-team preference found
 * through the teams list. It is then overridden by a mute log read from disk: a single-chat log
 * for users and a team log for teams.
 */
package com.ixnedex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixnedex.Fajr;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.model.FBConversation;
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.DataStore;
import com.ixnedex.util.GsonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatOverviewListAdapter extends BaseAdapter {
	private List<PFUser> users;
	private List<PFTeam> teams;
	/**
	 * Only conversations decides the row count and order; teams feeds the mute lookup.
	 */
	private List<FBConversation> conversations;
	private LayoutInflater mInflater;
	private Context mContext;
	private DataStore store;

	public ChatOverviewListAdapter(Context context, List<PFUser> users, List<PFTeam> teams, List<FBConversation> conversations) {
		mInflater = LayoutInflater.from(context);
		this.users = users;
		this.teams = teams;
		mContext = context;

		store = new DataStore(context);
		this.conversations = conversations;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public FBConversation getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list order does.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatLogItem rV_holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_friends, null);
			rV_holder = new ChatLogItem(convertView);
		} else {
			// A new holder is bound on each call, since the tag holds a user or team rather than a
			// holder.
			rV_holder = new ChatLogItem(convertView);
		}
		FBConversation _convItem = getItem(position);
		// Both branches set the color, typeface and badge, because a recycled view keeps the
		// previous row's look.
		if (_convItem.isNewMessage) {
			rV_holder.userName.setTextColor(Color.WHITE);
			rV_holder.userName.setTypeface(null, Typeface.BOLD);
			rV_holder.newMessage.setVisibility(View.VISIBLE);
		} else {
			rV_holder.userName.setTextColor(mContext.getResources().getColor(R.color.grey_white));
			rV_holder.userName.setTypeface(null, Typeface.NORMAL);
			rV_holder.newMessage.setVisibility(View.GONE);
		}
		if (!_convItem.isTeam) {
			PFUser user = _convItem.otherUser;
			rV_holder.userName.setText(user.getFullName());
			String url = "http://";
			if (user.getAvatar() != null)
				url = user.getAvatar().getUrl();
			Glide.with(mContext).load(url).into(rV_holder.contactAvatar);
			rV_holder.userCode.setText(user.getUserCode());
			// A reused team row hid these two.
			rV_holder.userCode.setVisibility(View.VISIBLE);
			rV_holder.userStatus.setVisibility(View.VISIBLE);

			Date now = new Date();
			Date latestTime = user.getLatestOpenDate();
			// A last open older than 300000 ms (five minutes) shows the inactive icon; for
			// example, 4 minutes ago (240000 ms) gives the green fill.
			if ((now.getTime() - latestTime.getTime()) > 5 * 60 * 1000)
				rV_holder.userStatus.setImageResource(R.drawable.icon_inactive_user);
			else
				rV_holder.userStatus.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.green)));

			// The team preference is keyed by team objectId and defaults to true, meaning not
			// muted. The last matching team sets the icon; with none the icon is hidden.
			rV_holder.muteIcon.setVisibility(View.GONE);
			for (int j = 0; j < teams.size(); j++) {
				if (teams.get(j).getTeamMembers().contains(user.getObjectId()))
					if (!PreferenceConnector.readBoolean(Fajr.getContext(), teams.get(j).getObjectId(), true)) {
						rV_holder.muteIcon.setVisibility(View.VISIBLE);
					} else {
						rV_holder.muteIcon.setVisibility(View.GONE);
					}
			}

			// The single-chat log is parsed on each call, and null counts as empty. An entry
			// matching the user overrides the team result, and the last match wins.
			List<MuteModel> muteLog = GsonUtils.getMuteLog(store.readJsnFromDisk("singleMuteLog"));
			if(muteLog == null)
				muteLog = new ArrayList<>();
			for (int j = 0; j < muteLog.size(); j++) {
				if (muteLog.get(j).userID.equals(user.getObjectId()))
					if (muteLog.get(j).isMute) {
						rV_holder.muteIcon.setVisibility(View.VISIBLE);
					} else {
						rV_holder.muteIcon.setVisibility(View.GONE);
					}
			}
			convertView.setTag(user);
		} else {
			PFTeam team = _convItem.team;
			rV_holder.userName.setText(team.getTeamName());

			String url = "http://";
			if (team.getAvatar() != null)
				url = team.getAvatar().getUrl();
			Glide.with(mContext).load(url).into(rV_holder.contactAvatar);

			// Team rows show no user code or online dot.
			rV_holder.userCode.setVisibility(View.GONE);
			rV_holder.userStatus.setVisibility(View.GONE);

			rV_holder.muteIcon.setVisibility(View.GONE);
			// Only the team with the same objectId counts, so a team missing from teams leaves the
			// icon hidden unless the team log says otherwise.
			for (int j = 0; j < teams.size(); j++) {
				if (teams.get(j).getObjectId().equals(team.getObjectId()))
					if (!PreferenceConnector.readBoolean(Fajr.getContext(), teams.get(j).getObjectId(), true)) {
						rV_holder.muteIcon.setVisibility(View.VISIBLE);
					} else {
						rV_holder.muteIcon.setVisibility(View.GONE);
					}
			}

			// In the team log the userID field holds a team objectId. For example, a team
			// preference of not muted followed by an entry with isMute true shows the icon.
			List<MuteModel> muteLog = GsonUtils.getMuteLog(store.readJsnFromDisk("teamMuteLog"));
			if(muteLog == null)
				muteLog = new ArrayList<>();
			for (int j = 0; j < muteLog.size(); j++) {
				if (muteLog.get(j).userID.equals(team.getObjectId()))
					if (muteLog.get(j).isMute) {
						rV_holder.muteIcon.setVisibility(View.VISIBLE);
					} else {
						rV_holder.muteIcon.setVisibility(View.GONE);
					}
			}

			// The tag is a PFUser for user rows and a PFTeam for team rows, so readers must check
			// its type.
			convertView.setTag(team);
		}
		return convertView;
	}

	public class ChatLogItem {
		@BindView(R.id.contactAvatar)
		CircleImageView contactAvatar;
		@BindView(R.id.userStatus)
		CircleImageView userStatus;
		@BindView(R.id.userName)
		TextView userName;
		@BindView(R.id.userCode)
		TextView userCode;
		@BindView(R.id.newMessage)
		TextView newMessage;
		@BindView(R.id.muteIcon)
		ImageView muteIcon;

		public ChatLogItem(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
