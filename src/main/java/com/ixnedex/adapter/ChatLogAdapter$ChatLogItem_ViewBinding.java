/*
 * Binds the five view fields of a ChatLogAdapter.ChatLogItem to views found by id in the row
 * layout, and clears them again in unbind; ButterKnife.bind in the holder's constructor reaches
 * this class.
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

public class ChatLogAdapter$ChatLogItem_ViewBinding<T extends ChatLogAdapter.ChatLogItem> implements Unbinder {
  protected T target;

  @UiThread
  public ChatLogAdapter$ChatLogItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id fails with the quoted field name in the error message.
    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contactAvatar, "field 'contactAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.muteIcon = Utils.findRequiredViewAsType(source, R.id.muteIcon, "field 'muteIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactAvatar = null;
    target.userStatus = null;
    target.userName = null;
    target.userCode = null;
    target.muteIcon = null;

    // Clearing target releases the holder.
    this.target = null;
  }
}
