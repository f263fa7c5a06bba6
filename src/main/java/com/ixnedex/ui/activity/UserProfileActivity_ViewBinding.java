/*
 * Binds UserProfileActivity's seven profile views and its follow and message buttons, on top of
 * the toolbar bindings made by the parent binding. The constructor assigns each view to the
 * matching activity field and routes debounced clicks to onFollowing and onMessaging. unbind calls
 * the parent first, then nulls those fields and detaches both listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserProfileActivity_ViewBinding<T extends UserProfileActivity> extends ToolBarActivity_ViewBinding<T> {
  private View followingView;

  private View messagingView;

  @UiThread
  public UserProfileActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // findRequiredView and findRequiredViewAsType throw when an id is absent or has the wrong
    // type, so a layout missing any of these views fails here rather than at first use.
    View view;
    target.profileAvatar = Utils.findRequiredViewAsType(source, R.id.profileAvatar, "field 'profileAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.totalAction = Utils.findRequiredViewAsType(source, R.id.totalAction, "field 'totalAction'", TextView.class);
    target.activeStatus = Utils.findRequiredViewAsType(source, R.id.activeStatus, "field 'activeStatus'", TextView.class);
    target.alarmText = Utils.findRequiredViewAsType(source, R.id.alarmText, "field 'alarmText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.following, "method 'onFollowing'");
    followingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowing();
      }
    });
    view = Utils.findRequiredView(source, R.id.messaging, "method 'onMessaging'");
    messagingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMessaging();
      }
    });
  }

  @Override
  public void unbind() {
    // Target is held in a local first, so the clearing below does not depend on the state
    // super.unbind() leaves behind.
    T target = this.target;

    super.unbind();
    target.profileAvatar = null;
    target.userStatus = null;
    target.userName = null;
    target.userCode = null;
    target.totalAction = null;
    target.activeStatus = null;
    target.alarmText = null;

    // Detaching the listeners releases their references to the activity.
    followingView.setOnClickListener(null);
    followingView = null;
    messagingView.setOnClickListener(null);
    messagingView = null;
  }
}
