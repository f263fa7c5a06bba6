/*
 * Wires each ContactItem field to its view inside a contact row, then clears those references
 * again. The constructor looks up all seven views by resource id in the given source view and
 * casts each one to the field's type, so a layout missing any id fails right at binding time.
 * unbind nulls the seven fields and drops the target, so it can run only once per binding.
 */
package com.ixnedex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ContactAdapter$ContactItem_ViewBinding<T extends ContactAdapter.ContactItem> implements Unbinder {
  protected T target;

  @UiThread
  public ContactAdapter$ContactItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes a field description that shows up in the error raised when the id is
    // absent or the view has another type.
    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contactAvatar, "field 'contactAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.inviteBtn = Utils.findRequiredViewAsType(source, R.id.inviteBtn, "field 'inviteBtn'", TextView.class);
    target.layer = Utils.findRequiredViewAsType(source, R.id.layer, "field 'layer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactAvatar = null;
    target.userStatus = null;
    target.checkBox = null;
    target.userName = null;
    target.userCode = null;
    target.inviteBtn = null;
    target.layer = null;

    this.target = null;
  }
}
