/*
 * Wires the three GridTeamItem fields to the avatar image, label and name views of a team cell.
 * Each view is looked up by resource id in the source view, and binding fails at once if one is
 * missing or has the wrong type. unbind nulls the three fields and the target, then throws on any
 * later call.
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

public class TeamGridAdapter$GridTeamItem_ViewBinding<T extends TeamGridAdapter.GridTeamItem> implements Unbinder {
  protected T target;

  @UiThread
  public TeamGridAdapter$GridTeamItem_ViewBinding(T target, View source) {
    this.target = target;

    target.teamAvatar = Utils.findRequiredViewAsType(source, R.id.team_avatar, "field 'teamAvatar'", ImageView.class);
    target.teamLbl = Utils.findRequiredViewAsType(source, R.id.teamLbl, "field 'teamLbl'", TextView.class);
    target.teamName = Utils.findRequiredViewAsType(source, R.id.teamName, "field 'teamName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.teamAvatar = null;
    target.teamLbl = null;
    target.teamName = null;

    this.target = null;
  }
}
