/*
 * Connects SettingFragment to its layout. The constructor finds each required view in source,
 * writes the four view fields into target, and attaches a click listener that calls the matching
 * handler, keeping a reference to each clicked view. unbind must be called exactly once, after the
 * views are no longer used: it clears the target's fields, detaches every listener and drops the
 * references. The userName and userCode views both call setUserInfoClicked, while totalAction is
 * bound without a listener.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingFragment_ViewBinding<T extends SettingFragment> implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  protected T target;

  /**
   * Each of these fields holds one clicked view so that unbind can remove its listener later.
   */
  private View view2131755340;

  private View view2131755339;

  private View view2131755342;

  private View view2131755533;

  private View view2131755235;

  private View view2131755266;

  private View view2131755535;

  private View view2131755335;

  private View view2131755534;

  private View view2131755537;

  private View view2131755237;

  @UiThread
  public SettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException quoting this description if the id is
    // missing from source, so a layout lacking any of these ids fails here.
    view = Utils.findRequiredView(source, R.id.profileAvatar, "field 'profileAvatar' and method 'clickProfileAvatar'");
    // castView checks the found view's type and fails with the same description if it is not a
    // CircleImageView.
    target.profileAvatar = Utils.castView(view, R.id.profileAvatar, "field 'profileAvatar'", CircleImageView.class);
    view2131755340 = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread runs its next
    // queued task after a handled click, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickProfileAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.userName, "field 'userName' and method 'setUserInfoClicked'");
    target.userName = Utils.castView(view, R.id.userName, "field 'userName'", TextView.class);
    view2131755342 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUserInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.userCode, "field 'userCode' and method 'setUserInfoClicked'");
    target.userCode = Utils.castView(view, R.id.userCode, "field 'userCode'", TextView.class);
    view2131755339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setUserInfoClicked();
      }
    });
    // totalAction needs only a typed lookup, since it has no click handler to store a view for.
    target.totalAction = Utils.findRequiredViewAsType(source, R.id.totalAction, "field 'totalAction'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iconShare, "method 'shareClicked'");
    view2131755533 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.friends, "method 'friendClicked'");
    view2131755235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification, "method 'notificationClicked'");
    view2131755266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.notificationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.idea, "method 'ideaClicked'");
    view2131755535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ideaClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial, "method 'tutorialClicked'");
    view2131755335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tutorialClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wake_setting, "method 'wakeSettingClicked'");
    view2131755534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wakeSettingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.account, "method 'accountClicked'");
    view2131755537 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tell_friend, "method 'inviteFriend'");
    view2131755237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteFriend();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileAvatar = null;
    target.userName = null;
    target.userCode = null;
    target.totalAction = null;

    // The listeners are removed as well as the references dropped, because each listener holds
    // target and would otherwise keep the fragment reachable through its view.
    view2131755340.setOnClickListener(null);
    view2131755340 = null;
    view2131755342.setOnClickListener(null);
    view2131755342 = null;
    view2131755339.setOnClickListener(null);
    view2131755339 = null;
    view2131755533.setOnClickListener(null);
    view2131755533 = null;
    view2131755235.setOnClickListener(null);
    view2131755235 = null;
    view2131755266.setOnClickListener(null);
    view2131755266 = null;
    view2131755535.setOnClickListener(null);
    view2131755535 = null;
    view2131755335.setOnClickListener(null);
    view2131755335 = null;
    view2131755534.setOnClickListener(null);
    view2131755534 = null;
    view2131755537.setOnClickListener(null);
    view2131755537 = null;
    view2131755237.setOnClickListener(null);
    view2131755237 = null;

    this.target = null;
  }
}
