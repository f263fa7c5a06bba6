/*
 * Connects WelcomeActivity's terms-of-use view and agree-and-continue button to its
 * clickTermsOfUse and clickAgreeAndContinue methods through debounced click listeners. It keeps
 * both views so unbind can detach them. It has no base binding class and holds the target itself.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
  protected T target;

  private View termsOfUseView;

  private View agreeAndContinueView;

  @UiThread
  public WelcomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.termsOfUse, "method 'clickTermsOfUse'");
    termsOfUseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTermsOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnAgreeAndContinue, "method 'clickAgreeAndContinue'");
    agreeAndContinueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAgreeAndContinue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws here before touching the
    // nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    termsOfUseView.setOnClickListener(null);
    termsOfUseView = null;
    agreeAndContinueView.setOnClickListener(null);
    agreeAndContinueView = null;

    // Clearing target last is what lets the guard above detect a later call.
    this.target = null;
  }
}
