/*
 * Routes clicks on the male and female buttons to GenderActivity's handlers. The binding keeps
 * both buttons so that unbind can detach their listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds the two gender buttons of GenderActivity to their clicks. unbind() releases both.
 */
public class GenderActivity_ViewBinding<T extends GenderActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener. The listener captures the activity.
   */
  private View maleView;

  private View femaleView;

  @UiThread
  public GenderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // This fails at once if the layout lacks the button. The quoted text names the bound method in
    // that error.
    view = Utils.findRequiredView(source, R.id.btn_male, "method 'maleClicked'");
    maleView = view;
    // The debouncing listener drops rapid repeat taps, so one tap saves the gender once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.maleClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_female, "method 'femaleClicked'");
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.femaleClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, because target is nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;

    this.target = null;
  }
}
