package com.ixnedex.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ixnedex.R;
import com.ixnedex.eventbus.AddUserEvent;
import com.ixnedex.model.PFUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists the users found by SearchUserActivity. Users already picked show a ticked checkbox;
 * tapping any other row picks that user by posting an AddUserEvent for it.
 */
public class UserSearchAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<PFUser> results;
    private List<PFUser> alreadyAdded;
    private Context context;

    /**
     * alreadyAdded is the caller's list, not a copy: SearchUserActivity appends each picked user to
     * it, and the rows are redrawn from it.
     */
    public UserSearchAdapter(Context context, List<PFUser> results, List<PFUser> alreadyAdded) {
        mInflater = LayoutInflater.from(context);

        this.results = results;
        this.alreadyAdded = alreadyAdded;
        this.context = context;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Matched by objectId, because each search returns new PFUser objects.
     */
    private boolean isAdded(PFUser user) {
        for (int i = 0; i < alreadyAdded.size(); i++) {
            if (alreadyAdded.get(i).getObjectId().equals(user.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup viewGroup) {
        final UserItem holder;
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.cell_contacts, viewGroup, false);
            holder = new UserItem(contentView);
            contentView.setTag(holder);
        } else {
            holder = (UserItem) contentView.getTag();
        }
        final PFUser user = (PFUser) getItem(pos);
        holder.userName.setText(user.getFullName());
        holder.userCode.setText(user.getUserCode());
        Glide.with(context).load(user.getAvatar() != null ? user.getAvatar().getUrl() : "http://").into(holder.contactAvatar);

        // Active when the app was opened within the last five minutes. A user who has never
        // opened it counts as inactive.
        Date latestTime = user.getLatestOpenDate();
        if (latestTime == null || new Date().getTime() - latestTime.getTime() > 1000*60*5) {
            holder.userStatus.setImageResource(R.drawable.icon_inactive_user);
        } else {
            holder.userStatus.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.green)));
        }

        holder.checkBox.setChecked(isAdded(user));

        // Set on every bind so the listener picks this row's user, not the one a recycled view
        // showed before. A user can be picked once and not un-picked here.
        holder.layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded(user)) {
                    EventBus.getDefault().post(new AddUserEvent(user));
                    notifyDataSetChanged();
                }
            }
        });
        return contentView;
    }

    public class UserItem {
        public UserItem(View view) {
            ButterKnife.bind(this, view);
            // Taps on the checkbox go to the row, so the box only shows whether the user is picked.
            checkBox.setClickable(false);
        }

        @BindView(R.id.contactAvatar) CircleImageView contactAvatar;
        @BindView(R.id.userStatus) CircleImageView userStatus;
        @BindView(R.id.checkbox) CheckBox checkBox;
        @BindView(R.id.userName) TextView userName;
        @BindView(R.id.userCode) TextView userCode;
        @BindView(R.id.layer) LinearLayout layer;
    }
}
