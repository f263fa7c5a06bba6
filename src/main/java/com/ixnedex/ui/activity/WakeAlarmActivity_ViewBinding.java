/*
 * Binds WakeAlarmActivity's icons, labels, two action rows and content frame, on top of the
 * parent's toolbar bindings. The adhanWake and call rows serve as both fields and click targets,
 * so each is found once, cast to LinearLayout, stored, and given a debounced listener that calls
 * the method of the same name. unbind runs the parent's unbind, then clears every field set here
 * and detaches both listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class WakeAlarmActivity_ViewBinding<T extends WakeAlarmActivity> extends ToolBarActivity_ViewBinding<T> {
  private View adhanWakeView;

  private View callView;

  @UiThread
  public WakeAlarmActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.adhanImg = Utils.findRequiredViewAsType(source, R.id.adhanImg, "field 'adhanImg'", ImageView.class);
    target.adhanBtn = Utils.findRequiredViewAsType(source, R.id.adhanBtn, "field 'adhanBtn'", TextView.class);
    target.callBtn = Utils.findRequiredViewAsType(source, R.id.callBtn, "field 'callBtn'", TextView.class);
    target.callImg = Utils.findRequiredViewAsType(source, R.id.callImg, "field 'callImg'", ImageView.class);
    // The description names both the field and the method, so a missing id reports both uses.
    view = Utils.findRequiredView(source, R.id.adhanWake, "field 'adhanWake' and method 'adhanWake'");
    target.adhanWake = Utils.castView(view, R.id.adhanWake, "field 'adhanWake'", LinearLayout.class);
    adhanWakeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.adhanWake();
      }
    });
    view = Utils.findRequiredView(source, R.id.call, "field 'call' and method 'call'");
    target.call = Utils.castView(view, R.id.call, "field 'call'", LinearLayout.class);
    callView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.call();
      }
    });
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Target is held in a local first, so the clearing below does not depend on the state
    // super.unbind() leaves behind.
    T target = this.target;

    super.unbind();
    target.adhanImg = null;
    target.adhanBtn = null;
    target.callBtn = null;
    target.callImg = null;
    target.adhanWake = null;
    target.call = null;
    target.content = null;

    // Listeners are removed before the views are dropped, so they no longer reach the activity.
    adhanWakeView.setOnClickListener(null);
    adhanWakeView = null;
    callView.setOnClickListener(null);
    callView = null;
  }
}
