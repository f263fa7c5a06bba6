/*
 * Binds the six views of one user row to a UserItem holder and clears them again on unbind. The
 * adapter's holder creates one binding per inflated row.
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

/**
 * Fills each UserItem field from a cell_contacts row by id, and clears them again on unbind.
 */
public class UserSearchAdapter$UserItem_ViewBinding<T extends UserSearchAdapter.UserItem> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails the bind at once if the row lacks that id or the view is of another type.
   * The quoted text names the field in that error.
   */
  @UiThread
  public UserSearchAdapter$UserItem_ViewBinding(T target, View source) {
    this.target = target;

    target.contactAvatar = Utils.findRequiredViewAsType(source, R.id.contactAvatar, "field 'contactAvatar'", CircleImageView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.userStatus, "field 'userStatus'", CircleImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", TextView.class);
    target.layer = Utils.findRequiredViewAsType(source, R.id.layer, "field 'layer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of passing silently, because target is nulled at the end
    // of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactAvatar = null;
    target.userStatus = null;
    target.checkBox = null;
    target.userName = null;
    target.userCode = null;
    target.layer = null;

    // Dropping the holder lets it be collected even while this binding object is still referenced.
    this.target = null;
  }
}
