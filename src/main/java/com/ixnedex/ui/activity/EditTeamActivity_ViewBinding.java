/*
 * Binds EditTeamActivity's fields and routes seven view clicks to its methods. Each clicked view
 * is also kept in a private field, so that unbind can detach that view's listener. Each anonymous
 * listener captures the activity, so unbind must detach the listeners before that reference is
 * freed. The parent constructor runs first and binds the toolbar, and the parent's unbind runs
 * before these fields are cleared.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds EditTeamActivity's views and its seven click handlers. The view fields are named after
 * the ids of the clicked views, and R pins those ids to these numbers (res/values/public.xml).
 * The toolbar views are bound by the parent binding.
 */
public class EditTeamActivity_ViewBinding<T extends EditTeamActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Each of these fields holds one clicked view, assigned in the constructor right after its
   * lookup. unbind only needs it to remove that view's listener.
   */
  private View view2131755272;

  private View view2131755262;

  private View view2131755265;

  private View view2131755266;

  private View view2131755267;

  private View view2131755270;

  private View view2131755273;

  @UiThread
  public EditTeamActivity_ViewBinding(final T target, View source) {
    // The toolbar views come from the parent binding and are ready before this class binds its own
    // views.
    super(target, source);

    View view;
    // showAll and teamAvatar are both fields and click targets, so the view is looked up once,
    // cast for the field and then given a listener.
    view = Utils.findRequiredView(source, R.id.showAll, "field 'showAll' and method 'showAll'");
    target.showAll = Utils.castView(view, R.id.showAll, "field 'showAll'", TextView.class);
    view2131755272 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap calls showAll only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.teamAvatar, "field 'teamAvatar' and method 'avatarClicked'");
    target.teamAvatar = Utils.castView(view, R.id.teamAvatar, "field 'teamAvatar'", CircleImageView.class);
    view2131755262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClicked();
      }
    });
    // These four views are only fields, with no click, so a typed lookup is enough.
    target.txtTeamCode = Utils.findRequiredViewAsType(source, R.id.txt_team_code, "field 'txtTeamCode'", TextView.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.teamName, "field 'teamName'", EditText.class);
    target.teamSize = Utils.findRequiredViewAsType(source, R.id.teamSize, "field 'teamSize'", TextView.class);
    target.memberLst = Utils.findRequiredViewAsType(source, R.id.memberLst, "field 'memberLst'", ListView.class);
    // From here on the views have a click handler but no field, so the lookup only fails if the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.groupChat, "method 'groupChat'");
    view2131755265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification, "method 'showNotification'");
    view2131755266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.teamCode, "method 'teamCodeClicked'");
    view2131755267 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.teamCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addUser, "method 'addUserBtn'");
    view2131755270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addUserBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.leaveTeam, "method 'leaveTeam'");
    view2131755273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leaveTeam();
      }
    });
  }

  @Override
  public void unbind() {
    // Taken before super.unbind() so that the fields can still be cleared afterwards.
    T target = this.target;

    super.unbind();
    target.showAll = null;
    target.teamAvatar = null;
    target.txtTeamCode = null;
    target.teamName = null;
    target.teamSize = null;
    target.memberLst = null;

    // Detaching every listener stops the views from keeping the destroyed activity alive through
    // the captured target.
    view2131755272.setOnClickListener(null);
    view2131755272 = null;
    view2131755262.setOnClickListener(null);
    view2131755262 = null;
    view2131755265.setOnClickListener(null);
    view2131755265 = null;
    view2131755266.setOnClickListener(null);
    view2131755266 = null;
    view2131755267.setOnClickListener(null);
    view2131755267 = null;
    view2131755270.setOnClickListener(null);
    view2131755270 = null;
    view2131755273.setOnClickListener(null);
    view2131755273 = null;
  }
}
