/*
 * Shows two toggles tied to the current user's voice-call and reminder settings. Each change
 * writes the flag to the user object and saves it in the background. Turning reminders on or off
 * also calls Alarms with this activity. The listeners are attached first, and then each toggle is
 * set from the stored value.
 */
package com.ixnedex.ui.activity;

import android.view.MenuItem;

import butterknife.BindView;

import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.views.ToggleButton;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class WakeSettingActivity extends ToolBarActivity {
    @BindView(R.id.swch_voiceCall)
    ToggleButton voiceCallToggle;
    @BindView(R.id.swch_alarmReminder)
    ToggleButton alarmReminderToggle;
    /**
     * Holds the activity for the listeners, because inside them this refers to the listener
     * object.
     */
    private WakeSettingActivity instance;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_wake_setting;
    }

    @Override
    protected void initUI() {
        instance = this;
        // Final so that both anonymous listeners can capture the same user object.
        final PFUser cur = (PFUser) PFUser.getCurrentUser();

        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Wake settings");

        voiceCallToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            public void onToggle(boolean on) {
                cur.setVocieCallStatus(on);
                cur.saveInBackground();
            }
        });

        alarmReminderToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            public void onToggle(boolean on) {
                cur.setReminderStatus(on);
                cur.saveInBackground();
                if (on)
                    Alarms.allowReminder(instance);
                else
                    Alarms.dontAllowReminder(instance);
            }
        });
        // The initial state is set only after the listeners are in place, and it is read from the
        // user's stored flags.
        if (cur.getVoiceCallStatus())
            voiceCallToggle.setToggleOn(true);
        else
            voiceCallToggle.setToggleOff(true);
        if (cur.getReminderStatus())
            alarmReminderToggle.setToggleOn();
        else
            alarmReminderToggle.setToggleOff();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
