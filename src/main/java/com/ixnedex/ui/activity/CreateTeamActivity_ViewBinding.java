/*
 * Connects CreateTeamActivity to its layout. The constructor looks up the list, avatar and name
 * views by id, assigns them to the activity's fields, and attaches debouncing click listeners that
 * call avatarClicked and friendClicked. unbind undoes this after the parent binding unbinds,
 * clearing the fields and detaching the listeners through the stored views.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CreateTeamActivity_ViewBinding<T extends CreateTeamActivity> extends ToolBarActivity_ViewBinding<T> {
  private View teamAvatarView;

  private View friendsView;

  @UiThread
  public CreateTeamActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Each findRequired call fails with the quoted description if the id is absent from the
    // layout.
    target.lstFriend = Utils.findRequiredViewAsType(source, R.id.lst_friends, "field 'lstFriend'", ListView.class);
    view = Utils.findRequiredView(source, R.id.teamAvatar, "field 'teamAvatar' and method 'avatarClicked'");
    target.teamAvatar = Utils.castView(view, R.id.teamAvatar, "field 'teamAvatar'", CircleImageView.class);
    teamAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.avatarClicked();
      }
    });
    target.teamName = Utils.findRequiredViewAsType(source, R.id.teamName, "field 'teamName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.friends, "method 'friendClicked'");
    friendsView = view;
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
    super.unbind();

    target.lstFriend = null;
    target.teamAvatar = null;
    target.teamName = null;

    teamAvatarView.setOnClickListener(null);
    teamAvatarView = null;
    friendsView.setOnClickListener(null);
    friendsView = null;
  }
}
