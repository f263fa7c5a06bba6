/*
 * Connects the prayer selection screen's five prayer buttons to its activity. The constructor
 * looks up each button by id and gives it a debounced click listener that passes the tapped view
 * to onClickBtn. It then collects the same five buttons into btnPrayers. unbind undoes this by
 * clearing the list and the listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class PrayerSelectSettingActivity_ViewBinding<T extends PrayerSelectSettingActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Each button is kept so that unbind can remove its listener later.
   */
  private View view2131755308;

  private View view2131755309;

  private View view2131755310;

  private View view2131755311;

  private View view2131755312;

  @UiThread
  public PrayerSelectSettingActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Each lookup fails with the quoted description if the layout lacks the id, so the layout must
    // hold all five buttons. Every button goes to the same onClickBtn, which gets the clicked view
    // and so can tell which prayer was tapped.
    view = Utils.findRequiredView(source, R.id.btn_fajr, "method 'onClickBtn'");
    view2131755308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dhuhr, "method 'onClickBtn'");
    view2131755309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_asr, "method 'onClickBtn'");
    view2131755310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_magh, "method 'onClickBtn'");
    view2131755311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_isha, "method 'onClickBtn'");
    view2131755312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtn(p0);
      }
    });

    // The list order is fajr, dhuhr, asr, magh, isha, and any code that indexes btnPrayers relies
    // on it; for example, index 2 is the asr button. These are the same view objects that carry
    // the click listeners above.
    target.btnPrayers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btn_fajr, "field 'btnPrayers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_dhuhr, "field 'btnPrayers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_asr, "field 'btnPrayers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_magh, "field 'btnPrayers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_isha, "field 'btnPrayers'", Button.class));
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();
    target.btnPrayers = null;

    // Clearing the listeners and dropping the references means the views no longer point back to
    // the target through this binding.
    view2131755308.setOnClickListener(null);
    view2131755308 = null;
    view2131755309.setOnClickListener(null);
    view2131755309 = null;
    view2131755310.setOnClickListener(null);
    view2131755310 = null;
    view2131755311.setOnClickListener(null);
    view2131755311 = null;
    view2131755312.setOnClickListener(null);
    view2131755312 = null;
  }
}
