/*
 * Connects AddAlarmActivity's fields and click methods to views in the inflated layout. The
 * constructor looks up each required view by id and stores it in the activity. It also gives four
 * items a DebouncingOnClickListener that calls the matching activity method. Those four views are
 * kept in fields so unbind can detach their listeners and release the activity's view references.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class AddAlarmActivity_ViewBinding<T extends AddAlarmActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Held only so unbind can remove this view's listener.
   */
  private View view2131755232;

  private View view2131755228;

  private View view2131755230;

  private View view2131755234;

  @UiThread
  public AddAlarmActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredViewAsType fails at once when the id is absent or the view has another type, so
    // layout changes must keep these ids.
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.alarmTimePicker, "field 'timePicker'", TimePicker.class);
    target.betweenTime = Utils.findRequiredViewAsType(source, R.id.between_time, "field 'betweenTime'", TextView.class);
    target.repeatText = Utils.findRequiredViewAsType(source, R.id.repeat_text, "field 'repeatText'", TextView.class);
    target.prayerText = Utils.findRequiredViewAsType(source, R.id.prayerType, "field 'prayerText'", TextView.class);
    target.intervalText = Utils.findRequiredViewAsType(source, R.id.interval_time, "field 'intervalText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.repeat_item, "method 'repeatItemClicked'");
    view2131755228 = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a double tap does not open two screens or start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repeatItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.prayer_item, "method 'prayerItemClicked'");
    view2131755230 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prayerItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.wakeInterval_item, "method 'wakeItemClicked'");
    view2131755232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wakeItemClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStart, "method 'startBtnClicked'");
    view2131755234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startBtnClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind so the fields below can still be cleared, whatever the parent does
    // with its target reference.
    T target = this.target;

    super.unbind();
    target.timePicker = null;
    target.betweenTime = null;
    target.repeatText = null;
    target.prayerText = null;
    target.intervalText = null;

    // Removing the listeners drops their references to the activity.
    view2131755228.setOnClickListener(null);
    view2131755228 = null;
    view2131755230.setOnClickListener(null);
    view2131755230 = null;
    view2131755232.setOnClickListener(null);
    view2131755232 = null;
    view2131755234.setOnClickListener(null);
    view2131755234 = null;
  }
}
