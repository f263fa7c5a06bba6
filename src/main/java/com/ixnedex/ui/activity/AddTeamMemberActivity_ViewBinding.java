/*
 * Butter Knife view binding for AddTeamMemberActivity. The constructor finds the list and search
 * field by ID and attaches a debounced click listener to the friends view, which calls
 * friendClicked. unbind clears those fields and detaches the listener.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class AddTeamMemberActivity_ViewBinding<T extends AddTeamMemberActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * The friends view is kept here so that unbind can remove its click listener.
   */
  private View view2131755235;

  @UiThread
  public AddTeamMemberActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.lstFriend = Utils.findRequiredViewAsType(source, R.id.lst_friends, "field 'lstFriend'", ListView.class);
    target.contactSearch = Utils.findRequiredViewAsType(source, R.id.contactSearch, "field 'contactSearch'", EditText.class);
    View view;
    // findRequiredView fails with an error naming friendClicked if the layout lacks this ID.
    view = Utils.findRequiredView(source, R.id.friends, "method 'friendClicked'");
    view2131755235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.friendClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    // The superclass unbind runs first, clearing the toolbar bindings before this class clears its
    // own.
    super.unbind();

    target.lstFriend = null;
    target.contactSearch = null;

    view2131755235.setOnClickListener(null);
    view2131755235 = null;
  }
}
