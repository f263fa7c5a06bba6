/*
 * Connects an AddFriendActivity's view fields and click handlers to views found under a given
 * root, and undoes this on unbind. The constructor first runs the parent binding, then assigns
 * lstFriend and contactSearch and attaches debounced listeners that call shareClicked and
 * friendClicked. It holds those two clicked views so unbind can detach their listeners and clear
 * every reference.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class AddFriendActivity_ViewBinding<T extends AddFriendActivity> extends ToolBarActivity_ViewBinding<T> {
  private View view2131755239;
  private View view2131755235;

  @UiThread
  public AddFriendActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Fails with the quoted field name when the id is missing or the view has another type.
    target.lstFriend = Utils.findRequiredViewAsType(source, R.id.lst_friends, "field 'lstFriend'", ListView.class);
    target.contactSearch = Utils.findRequiredViewAsType(source, R.id.contactSearch, "field 'contactSearch'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.share, "method 'shareClicked'");
    view2131755239 = view;
    // The debouncing listener ignores clicks until the first one has been handled, so rapid taps
    // call shareClicked once.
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
  }

  @Override
  public void unbind() {
    // Captured before super.unbind so the target's fields can still be cleared after the parent
    // releases its reference.
    T target = this.target;

    super.unbind();

    target.lstFriend = null;
    target.contactSearch = null;

    view2131755239.setOnClickListener(null);
    view2131755239 = null;
    view2131755235.setOnClickListener(null);
    view2131755235 = null;
  }
}
