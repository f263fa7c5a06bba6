/*
 * Binds a MainFragment to its layout. Seven views go straight into fields. Three containers (alarm
 * info, build team and join team) each go into a field and get a click listener calling
 * onClickAlarmInfo, onClickBuildTeam or onClickJoinTeam. unbind nulls all ten fields, detaches the
 * three listeners and drops the target. It throws if it has already run, so the fragment must not
 * use these fields after unbind.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable containers, held so unbind can remove their listeners.
   */
  private View view2131755511;

  private View view2131755517;

  private View view2131755514;

  @UiThread
  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.wakeNowContainer = Utils.findRequiredViewAsType(source, R.id.wakeNowContainer, "field 'wakeNowContainer'", LinearLayout.class);
    target.wakeSoonContainer = Utils.findRequiredViewAsType(source, R.id.wakeSoonContainer, "field 'wakeSoonContainer'", LinearLayout.class);
    target.wakeSoonText = Utils.findRequiredViewAsType(source, R.id.wakeSoonText, "field 'wakeSoonText'", TextView.class);
    target.wakeNowText = Utils.findRequiredViewAsType(source, R.id.wakeNowText, "field 'wakeNowText'", TextView.class);
    target.gridTeam = Utils.findRequiredViewAsType(source, R.id.gridTeam, "field 'gridTeam'", LinearLayout.class);
    // Alarm info is found once as a plain View, so the same object can be cast into the field and
    // given the listener.
    view = Utils.findRequiredView(source, R.id.layout_alarmInfo, "field 'layoutAlarmInfo' and method 'onClickAlarmInfo'");
    target.layoutAlarmInfo = Utils.castView(view, R.id.layout_alarmInfo, "field 'layoutAlarmInfo'", LinearLayout.class);
    view2131755511 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlarmInfo();
      }
    });
    // The alarm-info icon and text are bound as plain fields with no listener of their own.
    target.imgAlarmInfo = Utils.findRequiredViewAsType(source, R.id.img_alarmInfo, "field 'imgAlarmInfo'", ImageView.class);
    target.txtAlarmInfo = Utils.findRequiredViewAsType(source, R.id.txt_alarmInfo, "field 'txtAlarmInfo'", TextView.class);
    // Build team and join team follow the same pattern: one lookup, a cast into the field, then a
    // listener.
    view = Utils.findRequiredView(source, R.id.layout_buildTeam, "field 'layoutBuildTeam' and method 'onClickBuildTeam'");
    target.layoutBuildTeam = Utils.castView(view, R.id.layout_buildTeam, "field 'layoutBuildTeam'", LinearLayout.class);
    view2131755517 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuildTeam();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_joinTeam, "field 'layoutJoinTeam' and method 'onClickJoinTeam'");
    target.layoutJoinTeam = Utils.castView(view, R.id.layout_joinTeam, "field 'layoutJoinTeam'", LinearLayout.class);
    view2131755514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJoinTeam();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wakeNowContainer = null;
    target.wakeSoonContainer = null;
    target.wakeSoonText = null;
    target.wakeNowText = null;
    target.gridTeam = null;
    target.layoutAlarmInfo = null;
    target.imgAlarmInfo = null;
    target.txtAlarmInfo = null;
    target.layoutBuildTeam = null;
    target.layoutJoinTeam = null;

    // Removing the listeners stops the views from calling back into the fragment after unbind.
    view2131755511.setOnClickListener(null);
    view2131755511 = null;
    view2131755517.setOnClickListener(null);
    view2131755517 = null;
    view2131755514.setOnClickListener(null);
    view2131755514 = null;

    this.target = null;
  }
}
