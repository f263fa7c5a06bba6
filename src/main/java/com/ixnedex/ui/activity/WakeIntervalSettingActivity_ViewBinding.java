/*
 * Wires the interval screen's views to WakeIntervalSettingActivity. Each of the seven minute rows
 * gets a click listener that calls onClickMinutes, and the check images and rows are collected, in
 * matching order, into the activity's imageViews and minutes lists. The base
 * ToolBarActivity_ViewBinding binds its own views first. unbind reverses this: it clears both
 * lists and removes every row listener.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class WakeIntervalSettingActivity_ViewBinding<T extends WakeIntervalSettingActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Row views are kept here so unbind can detach their listeners. The same views are also placed
   * in target.minutes.
   */
  private View min10View;
  private View min20View;
  private View min30View;
  private View min40View;
  private View min50View;
  private View min60View;
  private View min90View;

  @UiThread
  public WakeIntervalSettingActivity_ViewBinding(final T target, View source) {
    // The base class binds its views before this class binds its own.
    super(target, source);

    View view;
    // findRequiredView throws an exception naming onClickMinutes if the layout lacks this id,
    // instead of returning null.
    view = Utils.findRequiredView(source, R.id.min_10, "method 'onClickMinutes'");
    min10View = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables it, so
    // rapid repeat taps give one onClickMinutes call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked View to LinearLayout, the parameter type of onClickMinutes,
        // and throws naming both methods if it is not one. That same object sits in
        // target.minutes, which is what lets the identity check in onClickMinutes find its index.
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_20, "method 'onClickMinutes'");
    min20View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_30, "method 'onClickMinutes'");
    min30View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_40, "method 'onClickMinutes'");
    min40View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_50, "method 'onClickMinutes'");
    min50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_60, "method 'onClickMinutes'");
    min60View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.min_90, "method 'onClickMinutes'");
    min90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMinutes(Utils.castParam(p0, "doClick", 0, "onClickMinutes", 0));
      }
    });
    // This order fixes what each index means: position 0 is img_10 and position 6 is img_90. It
    // matches minutes below and selected_pos in the activity.
    target.imageViews = Utils.listOf(
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_10, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_20, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_30, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_40, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_50, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_60, "field 'imageViews'", ImageView.class), 
        Utils.<ImageView>findRequiredViewAsType(source, R.id.img_90, "field 'imageViews'", ImageView.class));
    // Uses the same ids as the click bindings above, so each row is looked up twice and both
    // references point at one view.
    target.minutes = Utils.listOf(
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_10, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_20, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_30, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_40, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_50, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_60, "field 'minutes'", LinearLayout.class), 
        Utils.<LinearLayout>findRequiredViewAsType(source, R.id.min_90, "field 'minutes'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    // target is copied into a local before super.unbind(), so the clearing below does not depend
    // on this.target after the base class has run.
    T target = this.target;
    super.unbind();
    target.imageViews = null;
    target.minutes = null;

    // Each listener is removed before its reference is dropped. unbind expects a single call,
    // because afterwards these fields are null.
    min10View.setOnClickListener(null);
    min10View = null;
    min20View.setOnClickListener(null);
    min20View = null;
    min30View.setOnClickListener(null);
    min30View = null;
    min40View.setOnClickListener(null);
    min40View = null;
    min50View.setOnClickListener(null);
    min50View = null;
    min60View.setOnClickListener(null);
    min60View = null;
    min90View.setOnClickListener(null);
    min90View = null;
  }
}
