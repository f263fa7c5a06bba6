package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds the friend list for FriendActivity, which reuses the show-all layout. It has no click
 * bindings to detach.
 */
public class FriendActivity_ViewBinding<T extends FriendActivity> extends ToolBarActivity_ViewBinding<T> {
  @UiThread
  public FriendActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.lstMembers = Utils.findRequiredViewAsType(source, R.id.lst_members, "field 'lstMembers'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.lstMembers = null;
  }
}
