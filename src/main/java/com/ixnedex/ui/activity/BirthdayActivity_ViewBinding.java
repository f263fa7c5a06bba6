/*
 * Binds BirthdayActivity's three date fields and routes nextBtn clicks to nextBtnPressed. It
 * implements Unbinder itself rather than extending another binding, so it owns the target
 * reference and clears it on unbind.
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

public class BirthdayActivity_ViewBinding<T extends BirthdayActivity> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; null afterwards marks the bindings as
   * released.
   */
  protected T target;

  private View view2131755260;

  @UiThread
  public BirthdayActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.edt_birth_Day = Utils.findRequiredViewAsType(source, R.id.edit_birthday_Day, "field 'edt_birth_Day'", EditText.class);
    target.edt_birth_Month = Utils.findRequiredViewAsType(source, R.id.edit_birthday_Month, "field 'edt_birth_Month'", EditText.class);
    target.edt_birth_Year = Utils.findRequiredViewAsType(source, R.id.edit_birthday_Year, "field 'edt_birth_Year'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'nextBtnPressed'");
    view2131755260 = view;
    // A debounced listener so a fast double tap calls nextBtnPressed once and does not open
    // UserCodeActivity twice.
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
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.edt_birth_Day = null;
    target.edt_birth_Month = null;
    target.edt_birth_Year = null;

    // The listener is removed first so the view stops holding the anonymous class that references
    // the target.
    view2131755260.setOnClickListener(null);
    view2131755260 = null;

    // Cleared last, after the fields and listener, so the check above catches any later call.
    this.target = null;
  }
}
