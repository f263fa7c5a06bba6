/*
 * Butter Knife binding for AlarmFragment. The constructor finds the swipe list by id and stores it
 * in lstAlarms, throwing if the view is absent, and unbind clears the field.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;
import com.ixnedex.ui.views.swipelistview.SwipeListView;

public class AlarmFragment_ViewBinding<T extends AlarmFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AlarmFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.lstAlarms = Utils.findRequiredViewAsType(source, R.id.list_alarms, "field 'lstAlarms'", SwipeListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lstAlarms = null;

    this.target = null;
  }
}
