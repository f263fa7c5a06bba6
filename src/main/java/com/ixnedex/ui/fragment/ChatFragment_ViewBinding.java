/*
 * Binds a ChatFragment to its layout. It fills the two icon fields and attaches listeners on the
 * single-chat and group-chat views, which call the matching handlers. unbind clears the fields and
 * listeners, and throws if it runs twice.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  protected T target;

  /**
   * Clickable tab views held only so unbind can detach their listeners; they are separate views
   * from the icon fields.
   */
  private View view2131755492;

  private View view2131755265;

  @UiThread
  public ChatFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.groupChatIcon = Utils.findRequiredViewAsType(source, R.id.groupChatIcon, "field 'groupChatIcon'", ImageView.class);
    target.singleChatIcon = Utils.findRequiredViewAsType(source, R.id.sigleChatIcon, "field 'singleChatIcon'", ImageView.class);
    // The same local holds each clicked view in turn before it is stored in its own field.
    View view;
    view = Utils.findRequiredView(source, R.id.singleChat, "method 'singleChatClicked'");
    view2131755492 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.singleChatClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.groupChat, "method 'groupChatClicked'");
    view2131755265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.groupChatClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.groupChatIcon = null;
    target.singleChatIcon = null;

    // Removing the listeners stops old views from calling into the fragment after unbind.
    view2131755492.setOnClickListener(null);
    view2131755492 = null;
    view2131755265.setOnClickListener(null);
    view2131755265 = null;

    this.target = null;
  }
}
