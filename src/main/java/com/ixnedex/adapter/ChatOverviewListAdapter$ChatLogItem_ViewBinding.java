/*
 * Binds the six view fields of a ChatOverviewListAdapter.ChatLogItem, including the newMessage
 * badge, to views found by id, and clears them in unbind; ButterKnife.bind in the holder's
 * constructor reaches this class.
 */
package com.ixnedex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatOverviewListAdapter$ChatLogItem_ViewBinding<T extends ChatOverviewListAdapter.ChatLogItem> implements Unbinder {
  protected T target;

  @UiThread
  public ChatOverviewListAdapter$ChatLogItem_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required, so the layout must contain all six ids; a missing one fails with
    // the quoted field name in the error message.
    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contactAvatar, "field 'contactAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.newMessage = Utils.findRequiredViewAsType(source, R.id.newMessage, "field 'newMessage'", TextView.class);
    target.muteIcon = Utils.findRequiredViewAsType(source, R.id.muteIcon, "field 'muteIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactAvatar = null;
    target.userStatus = null;
    target.userName = null;
    target.userCode = null;
    target.newMessage = null;
    target.muteIcon = null;

    this.target = null;
  }
}
