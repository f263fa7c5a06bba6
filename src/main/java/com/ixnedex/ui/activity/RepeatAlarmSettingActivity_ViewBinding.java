/*
 * Connects the repeat setting screen to its activity. The all button gets a debounced listener
 * that forwards the click to btnAllClicked, and the seven day rows are collected into days from
 * Sunday to Saturday. unbind clears the list and the listener.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class RepeatAlarmSettingActivity_ViewBinding<T extends RepeatAlarmSettingActivity> extends ToolBarActivity_ViewBinding<T> {
  private View view2131755327;

  @UiThread
  public RepeatAlarmSettingActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Fails with the quoted description if the layout has no btn_addAll view.
    view = Utils.findRequiredView(source, R.id.btn_addAll, "method 'btnAllClicked'");
    view2131755327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAllClicked(p0);
      }
    });

    // The activity pairs this order with AppConstant.Days, so index 0 is the Sunday row and index
    // 6 is the Saturday row.
    target.days = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.layer_Sun, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Mon, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Tues, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Wed, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Thur, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Fri, "field 'days'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.layer_Sat, "field 'days'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.days = null;

    view2131755327.setOnClickListener(null);
    view2131755327 = null;
  }
}
