/*
 * Binds NotifyFragment's alarmInfo text view and wires three buttons (cancel, adhan wake and call)
 * to their handlers through debouncing click listeners. Each view is a required lookup, so a
 * layout lacking one of these ids fails at bind time. unbind nulls the field, removes each click
 * listener, drops the stored views and clears the target. Calling it a second time throws
 * IllegalStateException.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class NotifyFragment_ViewBinding<T extends NotifyFragment> implements Unbinder {
  protected T target;

  private View cancelBtnView;

  private View adhanWakeView;

  private View callView;

  @UiThread
  public NotifyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts the view, and fails if the view found is not a TextView.
    target.alarmInfo = Utils.findRequiredViewAsType(source, R.id.alarmInfo, "field 'alarmInfo'", TextView.class);
    cancelBtnView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancelBtn'");
    cancelBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelBtn();
      }
    });
    adhanWakeView = Utils.findRequiredView(source, R.id.adhanWake, "method 'adhanWake'");
    adhanWakeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adhanWake();
      }
    });
    callView = Utils.findRequiredView(source, R.id.call, "method 'call'");
    callView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alarmInfo = null;

    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
    adhanWakeView.setOnClickListener(null);
    adhanWakeView = null;
    callView.setOnClickListener(null);
    callView = null;

    this.target = null;
  }
}
