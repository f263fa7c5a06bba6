/*
 * Looks up the voice-call and reminder ToggleButtons by id and stores them on WakeSettingActivity
 * after the base toolbar bindings. unbind nulls both after the base class has unbound.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.ixnedex.R;
import com.ixnedex.ui.views.ToggleButton;

public class WakeSettingActivity_ViewBinding<T extends WakeSettingActivity> extends ToolBarActivity_ViewBinding<T> {
  @UiThread
  public WakeSettingActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Throws if the id is missing or the view found is not a ToggleButton.
    target.voiceCallToggle = Utils.findRequiredViewAsType(source, R.id.swch_voiceCall, "field 'voiceCallToggle'", ToggleButton.class);
    target.alarmReminderToggle = Utils.findRequiredViewAsType(source, R.id.swch_alarmReminder, "field 'alarmReminderToggle'", ToggleButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    super.unbind();

    target.voiceCallToggle = null;
    target.alarmReminderToggle = null;
  }
}
