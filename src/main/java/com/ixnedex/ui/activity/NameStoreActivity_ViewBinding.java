/*
 * Sets edtFullName from the layout and routes nextBtn taps through a debouncing listener to
 * nextBtnPressed. The binding keeps the button view so unbind() can detach its listener, and
 * target marks the binding as live until then.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds the name field and the nextBtn click of NameStoreActivity. unbind() releases both.
 */
public class NameStoreActivity_ViewBinding<T extends NameStoreActivity> implements Unbinder {
  protected T target;

  private View nextBtnView;

  @UiThread
  public NameStoreActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.edtFullName = Utils.findRequiredViewAsType(source, R.id.edit_fullName, "field 'edtFullName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'nextBtnPressed'");
    nextBtnView = view;
    // The debouncing listener drops repeat taps until the first one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtnPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind(), so a second call fails here instead of
    // touching the already cleared button.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edtFullName = null;

    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    this.target = null;
  }
}
