/*
 * Binds the alarm row's views to the fields of a SwipeAdapter.AlarmItem holder and later clears
 * them. The constructor looks up each view by ID under the row's root view and stores it in the
 * holder, and unbind() nulls those same fields. Each binding object can be unbound only once.
 */
package com.ixnedex.ui.views.swipelistview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;
import com.ixnedex.ui.views.ToggleButton;

public class SwipeAdapter$AlarmItem_ViewBinding<T extends SwipeAdapter.AlarmItem> implements Unbinder {
  protected T target;

  @UiThread
  public SwipeAdapter$AlarmItem_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the ID is absent from the row layout, so a layout and
    // holder that disagree are caught when the row is first bound.
    target.layout_left = Utils.findRequiredView(source, R.id.layout_left, "field 'layout_left'");
    target.layout_right = Utils.findRequiredView(source, R.id.layout_right, "field 'layout_right'");
    target.prayerType = Utils.findRequiredViewAsType(source, R.id.txt_prayType, "field 'prayerType'", TextView.class);
    target.alarmTime = Utils.findRequiredViewAsType(source, R.id.txt_alarmTime, "field 'alarmTime'", TextView.class);
    target.alarmTimeEnd = Utils.findRequiredViewAsType(source, R.id.txt_alarmTimeEnd, "field 'alarmTimeEnd'", TextView.class);
    target.togle_swch_alarm = Utils.findRequiredViewAsType(source, R.id.swch_alarm, "field 'togle_swch_alarm'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_left = null;
    target.layout_right = null;
    target.prayerType = null;
    target.alarmTime = null;
    target.alarmTimeEnd = null;
    target.togle_swch_alarm = null;

    // Dropping the reference marks this binding as used up, which the null check above relies on.
    this.target = null;
  }
}
