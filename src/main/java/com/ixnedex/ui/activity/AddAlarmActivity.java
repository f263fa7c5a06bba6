/*
 * Lets the user pick an alarm end time, wake interval, repeat days and prayer type, then saves the
 * alarm with Parse and schedules a local alert for it. resetPicker derives the start time from the
 * picked end time minus the interval, and stores the start and end hour and minute in fields that
 * getAlarm later reads. Choices made on the setting screens come back through EventBus
 * subscribers. An alarm to edit arrives as a sticky AlarmSettingEvent, which sets oldAlarm so the
 * save reuses its object id and cancels its old alert. Saving needs a network connection, and on
 * Android M and later it first needs the audio permission.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.eventbus.AlarmSettingEvent;
import com.ixnedex.eventbus.PrayerTypeSelectEvent;
import com.ixnedex.eventbus.RepeatAlarmSelectEvent;
import com.ixnedex.eventbus.WakeIntervalSelectEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AddAlarmActivity extends ToolBarActivity {

    @BindView(R.id.alarmTimePicker)
    TimePicker timePicker;

    @BindView(R.id.between_time)
            protected TextView betweenTime;

    @BindView(R.id.repeat_text)
    protected TextView repeatText;

    @BindView(R.id.prayerType)
    protected TextView prayerText;

    @BindView(R.id.interval_time)
    protected TextView intervalText;

    /**
     * Wake interval in minutes. The setting screen gives 10 to 60 or 90, while an edited alarm can
     * give any span.
     */
    private int interval = 30;
    /**
     * Maps day names from AppConstant.Days to whether that day repeats; a missing key counts as
     * not selected.
     */
    private HashMap<String, Boolean> repeatInfo = new HashMap<>();
    /**
     * Index into AppConstant.PrayerTypes.
     */
    private int prayerType = 0;
    /**
     * Non-null only while editing an existing alarm.
     */
    private PFAlarm oldAlarm = null;

    /**
     * Kept up to date by resetPicker and copied into the saved alarm by getAlarm.
     */
    private int startHour, startMin, endHour, endMin;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_add_alarm;
    }

    @Override
    protected void initUI() {
        // Registering hands over any pending sticky AlarmSettingEvent at once, so an edited alarm
        // fills the picker before the listener and the resetPicker call below run.
        EventBus.getDefault().register(this);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Any change to the picked end time recomputes the start time and the label.
                resetPicker();
            }
        });

        // Sets the label for the picker's first value, which the listener does not report.
        resetPicker();

        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Add Alarm");
    }

    @OnClick(R.id.repeat_item)
    protected void repeatItemClicked() {
        // Posted sticky so the settings screen, which starts afterwards, can still read the
        // current selection.
        EventBus.getDefault().postSticky(new RepeatAlarmSelectEvent(repeatInfo));

        startActivity(new Intent(this, RepeatAlarmSettingActivity.class));
    }

    @OnClick(R.id.prayer_item)
    protected void prayerItemClicked() {
        EventBus.getDefault().postSticky(new PrayerTypeSelectEvent(prayerType));

        startActivity(new Intent(this, PrayerSelectSettingActivity.class));
    }

    @OnClick(R.id.wakeInterval_item)
    protected void wakeItemClicked() {

        // Turns minutes back into a list index. For example, 30 gives 29 / 10 = 2, and
        // onWakeIntervalSelectEvent maps 2 back to 30.
        int intervalIndex = (interval-1) / 10;
        EventBus.getDefault().postSticky(new WakeIntervalSelectEvent(intervalIndex));

        startActivity(new Intent(this, WakeIntervalSettingActivity.class));
    }

    @OnClick(R.id.btnStart)
    protected void startBtnClicked() {

        // From Android M onward the audio permission is granted at run time; request code 103 is
        // matched in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!canRecordAudio()) {
                requestPermissions(BaseAppCompatActivity.REQUIRED_AUDIO, 103);
            } else{
                saveAlarm();
            }
        } else {
            saveAlarm();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Saves only when the first result is a grant; a denial leaves the screen as it is.
        if(requestCode == 103) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAlarm();
            }
        }
    }

    private void saveAlarm() {
        // Built from the current fields before the network check.
        final PFAlarm alarm = getAlarm();

        if(CommonUtil.isNetworkAvailable(this)) {
            progressDilog.show();

            alarm.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Dismissed before checking the result, so the dialog closes whether the save
                    // succeeded or failed.
                    progressDilog.dismiss();

                    if(e == null) {
                        // The old alert is keyed by its end time in minutes since midnight, e.g.
                        // 05:30 gives 330, so it is cancelled before the new one is set. Both
                        // happen only once the save succeeded, so a failed edit keeps the old one.
                        if(oldAlarm != null) {
                            int alarmTime = oldAlarm.getAlarmHourEnd() * 60 + oldAlarm.getAlarmMinuteEnd();
                            Alarms.disableAlert(AddAlarmActivity.this, alarmTime);
                        }
                        // Schedules the local alert at the end time for the saved weeks string,
                        // keyed by the new object id.
                        Alarms.setAlarm(AddAlarmActivity.this, alarm.getAlarmHourEnd(), alarm.getAlarmMinuteEnd(), alarm.getWeeks(), alarm.getObjectId());
                        // Tells the alarm list to reload when it is shown again.
                        AppGlobal.AlarmFragmentNeedRefresh = true;
                        finish();
                    } else {
                        // A failed save keeps the screen open so the user can retry.
                        PrettyToast.showError(AddAlarmActivity.this, e.getLocalizedMessage());
                    }
                }
            });

        } else {
            CommonUtil.showNetworkError(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRepeatAlarmEvent(RepeatAlarmSelectEvent event) {
        // Builds a label by adding ", " before each selected day and then removing the first ", ".
        // For example, days A and C give ", A, C", which becomes "A, C".
        String repeatStr = "";
        int activeDay = 0;
        HashMap<String, Boolean> repeatInfo = event.repeatSelect;

        if(repeatInfo.size() == 0) {
            repeatText.setText("Never");
        } else {
            for(int i = 0; i < AppConstant.Days.length; i++) {
                if(repeatInfo.containsKey(AppConstant.Days[i]) && repeatInfo.get(AppConstant.Days[i])) {
                    repeatStr += ", " + AppConstant.Days[i];
                    activeDay ++;
                }
            }

            // All seven days selected replaces the list of names with a single phrase.
            if(activeDay == 7)
                repeatStr = "Every day";

            repeatStr = repeatStr.replaceFirst(", ", "");
            repeatText.setText(repeatStr);
        }

        // Replaces the selection that getAlarm turns into the weeks string.
        this.repeatInfo = repeatInfo;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrayerTypeSelectEvent(PrayerTypeSelectEvent event) {
        // event.prayerType must be a valid index into PrayerTypes.
        prayerText.setText(AppConstant.PrayerTypes[event.prayerType]);
        prayerType = event.prayerType;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWakeIntervalSelectEvent(WakeIntervalSelectEvent event) {
        // Index 0 to 5 gives 10 to 60 minutes, and index 6 gives 70, which becomes 90. For
        // example, index 2 gives 30.
        interval = (event.selectedInterval + 1) * 10;
        if(interval == 70)
            interval = 90;
        resetPicker();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAlarmSelectedEvent(AlarmSettingEvent event) {
        // Taken by this screen only: a later add screen (e.g. from the reminder) opens empty.
        EventBus.getDefault().removeStickyEvent(event);
        // Kept so the save updates this record and cancels its old alert.
        oldAlarm = event.alarm;

        startHour = oldAlarm.getAlarmHourStart();
        startMin = oldAlarm.getAlarmMinuteStart();
        endHour = oldAlarm.getAlarmHourEnd();
        endMin = oldAlarm.getAlarmMinuteEnd();
        prayerType = oldAlarm.getPrayerType();

        // For example, start 23:40 and end 00:10 give 10 - 1420 = -1410, and adding 1440 gives 30.
        interval = endHour * 60 + endMin - startHour * 60 - startMin;
        // Start time lies before midnight while the end time lies after it
        if(interval < 0)
            interval += 24 * 60;
        // resetPicker below reads these values back, so the start time comes out the same as the
        // stored one.
        timePicker.setCurrentHour(endHour);
        timePicker.setCurrentMinute(endMin);

        resetPicker();
        // Rebuilds repeatInfo and the labels through the same handlers the setting screens use.
        onRepeatAlarmEvent(new RepeatAlarmSelectEvent(getRepeatInfo(oldAlarm.getWeeks())));
        onPrayerTypeSelectEvent(new PrayerTypeSelectEvent(oldAlarm.getPrayerType()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    // Start time is the picked end time minus the wake interval, wrapping around midnight
    private void resetPicker() {
        // Picker values are read here and not taken from the listener, so direct calls stay in
        // step with the picker.
        endHour = timePicker.getCurrentHour();
        endMin = timePicker.getCurrentMinute();

        String end = String.format("%02d:%02d", endHour, endMin);

        // End 00:10 with interval 30 gives hour -1, which becomes 23, and minute 10 + 60 - 30 =
        // 40, so 23:40. End 01:20 with interval 90 gives minute -10, so the hour drops again to 23
        // and the minute becomes 50, giving 23:50.
        if(endMin < interval) {
            startHour = endHour - 1;
            if(startHour < 0)
                startHour = 23;

            startMin = endMin + 60 - interval;
            if(startMin < 0) {
                startHour --;
                if(startHour < 0)
                    startHour = 23;
                startMin += 60;
            }
        } else {
            startHour = endHour;
            startMin = endMin - interval;
        }

        String start = String.format("%02d:%02d", startHour, startMin);

        // R.string.between_time takes the start and end strings in that order.
        String time = String.format(getString(R.string.between_time), start, end);
        betweenTime.setText(time);
        intervalText.setText(interval + " minutes");
    }

    private PFAlarm getAlarm() {
        PFUser curUser = (PFUser)PFUser.getCurrentUser();
        // Holds the index digit of each selected day in Days order, so the first and third days
        // give "02". No selection falls back to ALARM_ONCE.
        String weeks = "";
        for(int i=0;i <  AppConstant.Days.length;i++){

            if (repeatInfo.containsKey(AppConstant.Days[i]) && repeatInfo.get(AppConstant.Days[i])) {
                weeks = weeks + i;
            }
        }
        if(weeks!=null && weeks.equals("")){
            weeks = AppConstant.ALARM_ONCE;
        }

        PFAlarm alarm = new PFAlarm();
        // Reusing the object id makes the save update the existing record.
        if(oldAlarm != null)
            alarm.setObjectId(oldAlarm.getObjectId());

        alarm.setUser((PFUser) PFUser.getCurrentUser());
        alarm.setUserID(PFUser.getCurrentUser().getObjectId());

        alarm.setAlarmHourStart(startHour);
        alarm.setAlarmHourEnd(endHour);
        alarm.setAlarmMinuteStart(startMin);
        alarm.setAlarmMinuteEnd(endMin);

        // Minutes since midnight, so 05:30 gives 330. This is the same key that saveAlarm passes
        // to disableAlert.
        alarm.setAlarmEndTime(endHour * 60 + endMin);
        alarm.setGender(curUser.getGender());
        alarm.setWeeks(weeks);
        // A saved alarm always starts out enabled.
        alarm.setAlarmStatus(true);
        alarm.setPrayerType(prayerType);

        return alarm;
    }

    private HashMap<String, Boolean> getRepeatInfo(String weeks) {
        HashMap<String, Boolean> info = new HashMap<>();
        for(int i=0;i<AppConstant.Days.length;i++) {
            // Reverses getAlarm: each index whose digit appears in weeks marks that day, so "02"
            // marks Days[0] and Days[2].
            if(weeks.contains("" + i))
                info.put(AppConstant.Days[i], true);
        }

        return info;
    }
}
