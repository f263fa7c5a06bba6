/*
 * Binds MessageFragment's four view fields to views found by id in the inflated layout, and wires
 * the send button to sendMessage through a debouncing click listener. Every lookup is required, so
 * a layout missing one of these ids fails at bind time. unbind clears the fields, the click
 * listener and the target, and a second unbind throws IllegalStateException.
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

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  private View sendMessageView;

  @UiThread
  public MessageFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.edtMsg = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'edtMsg'", EditText.class);
    target.chatLst = Utils.findRequiredViewAsType(source, R.id.chatLst, "field 'chatLst'", LinearLayout.class);
    target.chatScroll = Utils.findRequiredViewAsType(source, R.id.chatScroll, "field 'chatScroll'", ScrollView.class);
    target.commentLayer = Utils.findRequiredViewAsType(source, R.id.layer_sendComment, "field 'commentLayer'", LinearLayout.class);
    sendMessageView = Utils.findRequiredView(source, R.id.send_message, "method 'sendMessage'");
    // DebouncingOnClickListener ignores further clicks until a posted re-enable runs, so a quick
    // double tap sends the message only once.
    sendMessageView.setOnClickListener(new DebouncingOnClickListener() {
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtMsg = null;
    target.chatLst = null;
    target.chatScroll = null;
    target.commentLayer = null;

    sendMessageView.setOnClickListener(null);
    sendMessageView = null;

    this.target = null;
  }
}
