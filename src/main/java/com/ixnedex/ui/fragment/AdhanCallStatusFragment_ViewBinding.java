/*
 * Butter Knife binding for AdhanCallStatusFragment. The constructor looks up the six views by id
 * in the inflated layout and stores them in the fragment's package-visible fields, and unbind sets
 * the same fields back to null.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AdhanCallStatusFragment_ViewBinding<T extends AdhanCallStatusFragment> implements Unbinder {
  protected T target;

  /**
   * findRequiredViewAsType throws when a view is absent or is not of the given class, and the
   * quoted field name appears in that error.
   */
  @UiThread
  public AdhanCallStatusFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.senderName = Utils.findRequiredViewAsType(source, R.id.senderName, "field 'senderName'", TextView.class);
    target.msgTime = Utils.findRequiredViewAsType(source, R.id.msg_time, "field 'msgTime'", TextView.class);
    target.msgContent = Utils.findRequiredViewAsType(source, R.id.messageContent, "field 'msgContent'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.profileImageView, "field 'avatar'", CircleImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.txt_status, "field 'status'", TextView.class);
    target.leftTime = Utils.findRequiredViewAsType(source, R.id.txt_leftPlayingTime, "field 'leftTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because this.target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.senderName = null;
    target.msgTime = null;
    target.msgContent = null;
    target.avatar = null;
    target.status = null;
    target.leftTime = null;

    this.target = null;
  }
}
