/*
 * Connects a TeamMessageFragment to its layout. The constructor finds the message box, the chat
 * list, the scroll view and the comment layer and stores them on the target. It also attaches a
 * debounced click listener to the send button, which calls sendMessage. unbind clears those fields
 * and the listener, then drops the target, so a second call throws.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class TeamMessageFragment_ViewBinding<T extends TeamMessageFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same send-message view.
   */
  private View view7f0901ae;

  @UiThread
  public TeamMessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.edtMsg = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'edtMsg'", EditText.class);
    target.chatLst = Utils.findRequiredViewAsType(source, R.id.chatLst, "field 'chatLst'", LinearLayout.class);
    target.chatScroll = Utils.findRequiredViewAsType(source, R.id.chatScroll, "field 'chatScroll'", ScrollView.class);
    target.commentLayer = Utils.findRequiredViewAsType(source, R.id.layer_sendComment, "field 'commentLayer'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.send_message, "method 'sendMessage'");
    view7f0901ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtMsg = null;
    target.chatLst = null;
    target.chatScroll = null;
    target.commentLayer = null;

    view7f0901ae.setOnClickListener(null);
    view7f0901ae = null;

    this.target = null;
  }
}
