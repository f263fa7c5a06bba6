/*
 * Sets editMessage from the fragment's view and keeps the adhan button so unbind() can detach its
 * debouncing listener. target stays set until unbind(), and a second unbind() throws.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds AdhanFragment's message field and sends adhanBtn clicks to adhanWake.
 */
public class AdhanFragment_ViewBinding<T extends AdhanFragment> implements Unbinder {
  protected T target;

  private View adhanBtnView;

  @UiThread
  public AdhanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.editMessage = Utils.findRequiredViewAsType(source, R.id.edit_message, "field 'editMessage'", EditText.class);
    // Throws if adhanBtn is missing from the layout, and the description names adhanWake as the
    // method that needed it.
    view = Utils.findRequiredView(source, R.id.adhanBtn, "method 'adhanWake'");
    adhanBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adhanWake();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editMessage = null;

    // Removing the listener drops the button's reference to the fragment through the anonymous
    // listener.
    adhanBtnView.setOnClickListener(null);
    adhanBtnView = null;

    this.target = null;
  }
}
