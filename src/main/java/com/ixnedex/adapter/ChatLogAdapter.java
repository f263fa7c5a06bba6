/*
 * Feeds a ListView with one row per user, built from the cell_friends layout with a name, avatar,
 * user code, online dot and mute icon. Each getView binds a new ChatLogItem and fills it from the
 * user. It then sets the mute icon first from the per-team preferences and then from the
 * single-chat mute log on disk, so the log has the last word.
 */
package com.ixnedex.adapter;

import android.content.Context;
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
import com.ixnedex.model.MuteModel;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.DataStore;
import com.ixnedex.util.GsonUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatLogAdapter extends BaseAdapter {
	private List<PFUser> users;
	private List<PFTeam> teams;
	private LayoutInflater mInflater;
	private Context mContext;
	private DataStore store;

	public ChatLogAdapter(Context context, List<PFUser> users, List<PFTeam> teams) {
		mInflater = LayoutInflater.from(context);
		this.users = users;
		this.teams = teams;
		mContext = context;

		store = new DataStore(context);
	}

	@Override
	public int getCount() {
		// Only users decides the rows; teams is read just for the mute icon.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatLogItem rV_holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_friends, null);
			rV_holder = new ChatLogItem(convertView);
		} else {
			// A holder is bound even for a recycled view, because the tag stores the user rather
			// than the holder.
			rV_holder = new ChatLogItem(convertView);
		}

		final PFUser user = (PFUser) getItem(position);
		rV_holder.userName.setText(user.getFullName());
		String url = "http://";
		if (user.getAvatar() != null)
			url = user.getAvatar().getUrl();
		Glide.with(mContext).load(url).into(rV_holder.contactAvatar);
		rV_holder.userCode.setText(user.getUserCode());

		Date now = new Date();
		Date latestTime = user.getLatestOpenDate();
		// Five minutes is 300000 ms: a last open 6 minutes ago (360000 ms) shows the inactive
		// icon, and one 2 minutes ago shows a green fill.
		if ((now.getTime() - latestTime.getTime()) > 5 * 60 * 1000)
			rV_holder.userStatus.setImageResource(R.drawable.icon_inactive_user);
		else
			rV_holder.userStatus.setImageDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.green)));

		// The team preference is keyed by team objectId and defaults to true, meaning not muted.
		// If the user is in several teams, the last matching team decides; with none the icon is
		// hidden.
		rV_holder.muteIcon.setVisibility(View.GONE);
		for (int j = 0; j < teams.size(); j++) {
			if (teams.get(j).getTeamMembers().contains(user.getObjectId()))
				if (!PreferenceConnector.readBoolean(Fajr.getContext(), teams.get(j).getObjectId(), true)) {
					rV_holder.muteIcon.setVisibility(View.VISIBLE);
				} else {
					rV_holder.muteIcon.setVisibility(View.GONE);
				}
		}

		// The log is read and parsed on each getView call, and a null result counts as empty.
		// Matching entries override the team result, and the last match wins: a muted team
		// followed by an entry with isMute false hides the icon.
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
		@BindView(R.id.muteIcon)
		ImageView muteIcon;

		public ChatLogItem(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
