/*
 * Lets the user pick the weekdays an alarm repeats on and hands the choice back through the event
 * bus. When initUI registers, the last sticky RepeatAlarmSelectEvent marks the stored days as
 * selected and becomes repeatInfo. Taps on a day or on the all button then update both the row
 * selection and repeatInfo. On Back the activity unregisters and posts the map in a new event.
 */
package com.ixnedex.ui.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindViews;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.eventbus.RepeatAlarmSelectEvent;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RepeatAlarmSettingActivity extends ToolBarActivity implements View.OnClickListener {


    /**
     * The list runs from Sun to Sat and must match the order of AppConstant.Days, because index i
     * in one is read as day i in the other.
     */
    @BindViews({R.id.layer_Sun, R.id.layer_Mon, R.id.layer_Tues, R.id.layer_Wed, R.id.layer_Thur, R.id.layer_Fri, R.id.layer_Sat})
    protected List<LinearLayout> days;

    /**
     * Maps each day name to its repeat flag; it is replaced by the event's map when a sticky event
     * arrives.
     */
    HashMap<String, Boolean> repeatInfo = new HashMap<String, Boolean>();


    @Override
    protected int getLayoutID() {
        return R.layout.activity_repeat_alarm_setting;
    }

    @Override
    protected void initUI() {
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Repeat");

        for (int i = 0; i < days.size(); i++) {
            days.get(i).setOnClickListener(this);
        }

    }

    /**
     * contains is checked first, so get is only unboxed for a key that is in the map. Rows for
     * days that are false or absent are left as they are.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setRepeatEvent(RepeatAlarmSelectEvent event) {
        Set set = event.repeatSelect.keySet();
        for (int i = 0; i < AppConstant.Days.length; i++) {
            if (set.contains(AppConstant.Days[i]) && event.repeatSelect.get(AppConstant.Days[i])) {
                days.get(i).setSelected(true);
            }
        }
        // The event's map is shared, not copied, so later put calls change that same map.
        repeatInfo = event.repeatSelect;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Unregistering before the post keeps setRepeatEvent from receiving this activity's own
        // event.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new RepeatAlarmSelectEvent(repeatInfo));
        super.onBackPressed();

    }

    @OnClick(R.id.btn_addAll)
    protected void btnAllClicked(View view) {
        // Toggles the all button and applies its new state to every day. For example, a tap on an
        // unselected button selects all seven rows and sets each day's flag to true.
        if (view.isSelected() == true) {
            view.setSelected(false);
            setSelectAllWeekDays(false);
        } else {
            view.setSelected(true);
            setSelectAllWeekDays(true);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back has already unregistered; any other way out unregisters here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        LinearLayout layer_day = (LinearLayout) view;
        Boolean isSelected;
        if (layer_day.isSelected() == true) {
            layer_day.setSelected(false);
            isSelected = false;
        } else {
            layer_day.setSelected(true);
            isSelected = true;
        }
        // Finds the tapped row by identity. Tapping layer_Tues, which is index 2, writes the flag
        // for AppConstant.Days[2].
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i) == view) {
                repeatInfo.put(AppConstant.Days[i], isSelected);
            }
        }

    }

    public void setSelectAllWeekDays(boolean isSelect) {
        for (int i = 0; i < days.size(); i++) {
            days.get(i).setSelected(isSelect);
        }
        for (int i = 0; i < AppConstant.Days.length; i++) {

            repeatInfo.put(AppConstant.Days[i], isSelect);
        }

    }
}
