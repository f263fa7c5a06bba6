/*
 * Looks up the required lst_members view as a ListView for ShowAllActivity's lstMembers field.
 * unbind clears that field again after the base binding unbinds.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.ixnedex.R;

public class ShowAllActivity_ViewBinding<T extends ShowAllActivity> extends ToolBarActivity_ViewBinding<T> {
  @UiThread
  public ShowAllActivity_ViewBinding(T target, View source) {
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
