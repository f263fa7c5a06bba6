/*
 * Binds AdhanResponseActivity's two reply labels and their clickable containers on top of the
 * toolbar bindings from the superclass. Clicks on the awake and prayed containers call awakeBtn
 * and prayedBtn through debouncing listeners, and unbind clears fields and listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class AdhanResponseActivity_ViewBinding<T extends AdhanResponseActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Remembers the awake container so unbind can remove its listener; the next field does the same
   * for prayed.
   */
  private View view2131755252;

  private View view2131755254;

  @UiThread
  public AdhanResponseActivity_ViewBinding(final T target, View source) {
    super(target, source);

    target.awakeBtn = Utils.findRequiredViewAsType(source, R.id.awakeBtn, "field 'awakeBtn'", TextView.class);
    target.prayedBtn = Utils.findRequiredViewAsType(source, R.id.prayedBtn, "field 'prayedBtn'", TextView.class);
    View view;
    // One lookup serves both the awake field and its click handler, and castView checks that the
    // view really is a LinearLayout.
    view = Utils.findRequiredView(source, R.id.awake, "field 'awake' and method 'awakeBtn'");
    target.awake = Utils.castView(view, R.id.awake, "field 'awake'", LinearLayout.class);
    view2131755252 = view;
    // Quick repeat taps are dropped, so one tap sends one reply push.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.awakeBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.prayed, "field 'prayed' and method 'prayedBtn'");
    target.prayed = Utils.castView(view, R.id.prayed, "field 'prayed'", LinearLayout.class);
    view2131755254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prayedBtn();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.awakeBtn = null;
    target.prayedBtn = null;
    target.awake = null;
    target.prayed = null;

    // The listener is cleared before the reference so the view no longer holds the target.
    view2131755252.setOnClickListener(null);
    view2131755252 = null;
    view2131755254.setOnClickListener(null);
    view2131755254 = null;
  }
}
