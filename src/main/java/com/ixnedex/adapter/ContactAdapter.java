/*
 * Feeds a list view of phone contacts, one row per Contact, with a checkbox that marks each
 * contact for adding and, for some, an invite button. getView reuses rows through a ContactItem
 * holder kept in the view tag. It fills in name, avatar, code and a status dot that differs for
 * registered and unregistered contacts. It then attaches click listeners that write the checkbox
 * state back into the Contact's attemptToAdd flag. The list passed in is held, not copied, so
 * those flag changes reach whoever owns it. Pressing invite posts an InviteEvent on the default
 * EventBus.
 */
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
import com.ixnedex.eventbus.InviteEvent;
import com.ixnedex.model.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContactAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Contact> contacts ;
    private Context context;

    public ContactAdapter(Context context, List<Contact> contacts) {
        mInflater = LayoutInflater.from(context);

        this.contacts = contacts;
        this.context = context;
    }

    /**
     * Replaces the whole backing list and asks the list view to redraw; the list must not be null,
     * because getCount reads its size.
     */
    public void setAdapterData(List<Contact> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    public List<Contact> getAdapterData() {
        return contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup viewGroup) {
        final ContactItem holder;
        if (contentView == null) {
            contentView = mInflater.inflate(R.layout.cell_contacts, null);
            holder = new ContactItem(contentView);
            // The holder travels in the view tag, so a recycled row skips the seven view lookups.
            contentView.setTag(holder);
        } else {
            holder = (ContactItem)contentView.getTag();
            // A recycled row may last have shown an already-added unregistered contact with the
            // checkbox hidden, so both controls go back to their default state before binding.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.inviteBtn.setVisibility(View.GONE);
        }
        final Contact contact = (Contact)getItem(pos);
        holder.userName.setText(contact.userName);
        if(contact.isRegistered) {
            // Registered contacts load the linked user's avatar url through Glide; when the user
            // has no avatar, a fixed fallback string is loaded instead.
            Glide.with(context).load(contact.user.getAvatar() != null ? contact.user.getAvatar().getUrl() : "http://").into(holder.contactAvatar);
            holder.userCode.setText(contact.userCode);

            // A user counts as active when the app was opened within the last five minutes
            Date now = new Date();
            Date latestTime = contact.user.getLatestOpenDate();
            // The user's latest open date must be non-null here. Example: opened 6 minutes ago
            // gives 360000 ms, above 300000, so the inactive icon shows; 4 minutes gives 240000
            // and the green dot.
            if(now.getTime() - latestTime.getTime() > 1000*60*5){
                holder.userStatus.setImageResource(R.drawable.icon_inactive_user);
            } else {
                holder.userStatus.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.green)));
            }
        } else {
            holder.userCode.setText("Not on Fajr WakeUp");
            if(contact.avatar != null)
                holder.contactAvatar.setImageBitmap(contact.avatar);
            else
                holder.contactAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.male_profile));
            holder.userStatus.setImageDrawable(new ColorDrawable(context.getResources().getColor(R.color.red)));

            // An unregistered contact that is already added shows the invite button in place of
            // the checkbox.
            if(contact.alreadyAdded) {
                holder.checkBox.setVisibility(View.GONE);
                holder.inviteBtn.setVisibility(View.VISIBLE);
            }
        }

        // The check mark is rewritten from attemptToAdd on every bind, since a recycled row still
        // carries the previous contact's state.
        if(contact.attemptToAdd) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Listeners are replaced on every bind and capture this row's contact and holder, so a
        // click updates the contact currently shown, not one from an earlier use of the row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.checkBox.isChecked()) {
                    contact.attemptToAdd = true;
                } else {
                    contact.attemptToAdd = false;
                }
            }
        });

        // Tapping anywhere on the row layer toggles the checkbox and the flag together, keeping
        // them in step just as the checkbox's own listener does.
        holder.layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    contact.attemptToAdd = false;
                } else {
                    holder.checkBox.setChecked(true);
                    contact.attemptToAdd = true;
                }
            }
        });

        holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new InviteEvent(contact));
            }
        });
        return contentView;
    }

    /**
     * Holds the row's seven views; ButterKnife fills the annotated fields in the constructor
     * through the matching binding class.
     */
    public class ContactItem {
        public ContactItem(View view) {
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.contactAvatar) CircleImageView contactAvatar;
        @BindView(R.id.userStatus) CircleImageView userStatus;
        @BindView(R.id.checkbox) CheckBox checkBox;
        @BindView(R.id.userName) TextView userName;
        @BindView(R.id.userCode) TextView userCode;
        @BindView(R.id.inviteBtn) TextView inviteBtn;
        @BindView(R.id.layer) LinearLayout layer;
    }
}
