/*
 * Wires the eight MemberItem fields to the views of a team member row by resource id. Seven are
 * cast to their concrete types, and bottomLine is kept as a plain View. A missing id or a
 * mismatched type fails at binding time. unbind nulls every field and then the target, so a second
 * call finds no target and throws.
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

public class TeamMemberAdapter$MemberItem_ViewBinding<T extends TeamMemberAdapter.MemberItem> implements Unbinder {
  protected T target;

  @UiThread
  public TeamMemberAdapter$MemberItem_ViewBinding(T target, View source) {
    this.target = target;

    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contactAvatar, "field 'contactAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.txtAdmin = Utils.findRequiredViewAsType(source, R.id.txt_admin, "field 'txtAdmin'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.inviteBtn, "field 'inviteBtn'", TextView.class);
    target.forwardIcon = Utils.findRequiredViewAsType(source, R.id.forwardIcon, "field 'forwardIcon'", ImageView.class);
    // bottomLine needs no particular type, so the untyped lookup is used.
    target.bottomLine = Utils.findRequiredView(source, R.id.bottomLine, "field 'bottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against clearing twice; after the first unbind the target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactAvatar = null;
    target.userStatus = null;
    target.userName = null;
    target.txtAdmin = null;
    target.userCode = null;
    target.inviteBtn = null;
    target.forwardIcon = null;
    target.bottomLine = null;

    this.target = null;
  }
}
