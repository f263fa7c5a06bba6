/*
 * Connects the alarm screen's two buttons to its activity. btn_openApp forwards to openApp and
 * btn_snooze forwards to snooze, each through a debounced listener. unbind removes both listeners
 * and drops the stored views.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class SelfAlarmActivity_ViewBinding<T extends SelfAlarmActivity> extends ToolBarActivity_ViewBinding<T> {
  private View view2131755328;

  private View view2131755329;

  @UiThread
  public SelfAlarmActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Both views are required; a layout without either id fails here with the quoted description.
    view = Utils.findRequiredView(source, R.id.btn_openApp, "method 'openApp'");
    view2131755328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_snooze, "method 'snooze'");
    view2131755329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.snooze();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    view2131755328.setOnClickListener(null);
    view2131755328 = null;
    view2131755329.setOnClickListener(null);
    view2131755329 = null;
  }
}
