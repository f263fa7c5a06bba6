/*
 * Tests alarms end to end: created and edited through AddAlarmActivity or planted with
 * alarmOnServer(), listed and switched on the alarm tab, rung through the shadow AlarmManager, and
 * the 21:00 reminder that follows the user's setting and the alarms present. Each scheduled alarm
 * is found by its PendingIntent request code, the alarm's end time in minutes (5:20 gives 320),
 * and its trigger time is compared with nextAt(), which computes the next matching day on its own.
 * Ringing is simulated by sending the stored PendingIntent and following the started activity with
 * next(). Server state is read back through alarmsOf() and alarm(), and every media player made is
 * kept in players by the @Before hook.
 */
package com.ixnedex.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import com.ixnedex.AppPreference;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.model.ActiveAlarm;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.AddAlarmActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.PrayerSelectSettingActivity;
import com.ixnedex.ui.activity.RepeatAlarmSettingActivity;
import com.ixnedex.ui.activity.SelfAlarmActivity;
import com.ixnedex.ui.activity.WakeIntervalSettingActivity;
import com.ixnedex.ui.activity.WakeSettingActivity;
import com.ixnedex.ui.views.swipelistview.SwipeListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Alarms set, listed, switched, deleted, rung, the 21:00 reminder, wake settings. */
public class AlarmsTest extends AppTestCase {

    /**
     * One minute in milliseconds, the unit trigger times are compared in.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Captured when the test instance is built; armed() reads the shadow in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarmManager =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Filled by the create listener; players.get(0) is the first player made during a test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The device has an alarm sound; every player made is kept to be looked at. */
    @Before
    public void alarmSound() {
        // MediaInfo(60000, 0) gives the default alarm sound a 60-second duration and no
        // preparation delay, so a player for it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Without this listener the tests could not reach the players the app creates internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    // ---- add / edit ----------------------------------------------------------------------

    @Test
    public void alarmAddedFromAlarmTabIsSavedAndArmedForItsDay() throws Exception {
        PFUser user = signUpWithReminder();
        // With the setting on and no alarm yet, arming yields exactly one reminder.
        Alarms.allowReminder(app); // as after login
        assertEquals(1, armed(Alarms.rememberAlarmRequestCode).size());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // Zero alarms listed: the list holds only its footer row.
        SwipeListView list = alarmList(main, 0);
        shadowOf(main).clickMenuItem(R.id.addAlarm);
        AddAlarmActivity add = next(AddAlarmActivity.class);

        TimePicker picker = (TimePicker) add.findViewById(R.id.alarmTimePicker);
        // 5:10 with a 20-minute interval gives start 4:50, end 5:10 and end time 5 * 60 + 10 =
        // 310.
        picker.setHour(5);
        picker.setMinute(10);
        click(add, R.id.repeat_item);
        RepeatAlarmSettingActivity repeat = next(RepeatAlarmSettingActivity.class);
        click(repeat, R.id.layer_Mon);
        // Monday and Thursday are stored as digits 1 and 4, hence "14".
        click(repeat, R.id.layer_Thur);
        repeat.onBackPressed();
        click(add, R.id.prayer_item);
        PrayerSelectSettingActivity prayer = next(PrayerSelectSettingActivity.class);
        // Fajr is preselected on the prayer screen.
        assertTrue(prayer.findViewById(R.id.btn_fajr).isSelected());
        click(prayer, R.id.btn_isha);
        shadowOf(prayer).clickMenuItem(android.R.id.home);
        click(add, R.id.wakeInterval_item);
        WakeIntervalSettingActivity interval = next(WakeIntervalSettingActivity.class);
        click(interval, R.id.min_20);
        interval.onBackPressed();
        assertEquals("Mon, Thu", text(add, R.id.repeat_text));
        assertEquals("Isha", text(add, R.id.prayerType));
        assertEquals("20 minutes", text(add, R.id.interval_time));

        click(add, R.id.btnStart);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission answer is delivered directly, as Robolectric shows no dialog.
        add.onRequestPermissionsResult(103, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(add::isFinishing);
        // Pausing and resuming home makes the list reload from the server.
        home.pause().resume();
        // Count 2 means the new alarm plus the footer.
        await(() -> list.getAdapter().getCount() == 2);

        List<PFAlarm> alarms = alarmsOf(user);
        assertEquals(1, alarms.size());
        PFAlarm alarm = alarms.get(0);
        assertEquals(user.getObjectId(), alarm.getUserID());
        assertEquals(user.getObjectId(), alarm.getUser().getObjectId());
        assertEquals(4, alarm.getAlarmHourStart());
        assertEquals(50, alarm.getAlarmMinuteStart());
        assertEquals(5, alarm.getAlarmHourEnd());
        assertEquals(10, alarm.getAlarmMinuteEnd());
        assertEquals(310, alarm.getAlarmEndTime());
        assertEquals("14", alarm.getWeeks());
        // Isha is stored as prayer type 4.
        assertEquals(4, alarm.getPrayerType());
        // Gender is copied from the user, who signed up with 1.
        assertEquals(1, alarm.getGender());
        assertTrue(alarm.getAlarmStatus());

        List<ScheduledAlarm> armed = armed(310);
        assertEquals(1, armed.size());
        // Armed for the first Monday or Thursday at 5:10 after now.
        assertEquals(nextAt(5, 10, "14"), armed.get(0).getTriggerAtMs());
        // A switched-on alarm now exists and the reminder is no longer scheduled.
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());
    }

    @Test
    public void rowTapEditsTheAlarmAndMovesItsSchedule() throws Exception {
        PFUser user = signUp("Hamza Idris", 0);
        // Alarm at 4:00 under "8", which nextAt treats as any day and the screen shows as "Never".
        PFAlarm alarm = alarmOnServer(4, 0, "8");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddAlarmActivity edit = next(AddAlarmActivity.class);
        assertEquals("Never", text(edit, R.id.repeat_text));
        ((TimePicker) edit.findViewById(R.id.alarmTimePicker)).setHour(6);
        click(edit, R.id.btnStart);
        await(edit::isFinishing);

        List<PFAlarm> alarms = alarmsOf(user);
        assertEquals(1, alarms.size());
        assertEquals(alarm.getObjectId(), alarms.get(0).getObjectId());
        // Only the hour changes: 6:00 gives end time 360, and the 30-minute interval puts the
        // start at 5:30.
        assertEquals(6 * 60, alarms.get(0).getAlarmEndTime());
        assertEquals(5, alarms.get(0).getAlarmHourStart());
        assertEquals(30, alarms.get(0).getAlarmMinuteStart());
        // Code 240 is cancelled and 360 armed, so the edit moves the schedule rather than adding a
        // second one.
        assertEquals(0, armed(4 * 60).size());
        assertEquals(nextAt(6, 0, "8"), armed(6 * 60).get(0).getTriggerAtMs());
    }

    /** S1: the days are stored 0 = Sunday .. 6 = Saturday, as AppConstant.Days lists them. */
    @Test
    public void storedWeekdayDigitsAreTheDaysScheduled() {
        // Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, so digit d must land on d +
        // 1; digit 6 covers Saturday.
        for (int day = 0; day < 7; day++) {
            Calendar at = Alarms.calculateAlarm(5, 0, String.valueOf(day));
            assertEquals(day + 1, at.get(Calendar.DAY_OF_WEEK));
            assertEquals(nextAt(5, 0, String.valueOf(day)), at.getTimeInMillis());
        }
        // The reminder's "0123456" is every day, Saturday too.
        assertEquals(nextAt(21, 0, "0123456"),
                Alarms.calculateAlarm(21, 0, Alarms.rememberAlarmWeek).getTimeInMillis());
    }

    // ---- list, switch, delete ---------------------------------------------------------------

    @Test
    public void switchTurnsAlarmOffAndBackOn() throws Exception {
        PFUser user = signUpWithReminder();
        alarmOnServer(5, 0, "0123456");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        assertEquals(app.getString(R.string.alarm_tailer), text(main, R.id.tailer_text));
        View toggle = list.getChildAt(0).findViewById(R.id.swch_alarm);

        // Switching off the only alarm cancels code 300 and arms the reminder in its place.
        toggle.performClick();
        await(() -> !alarmsOf(user).get(0).getAlarmStatus() && armed(Alarms.rememberAlarmRequestCode).size() == 1);
        assertEquals(0, armed(300).size());
        assertEquals(app.getString(R.string.all_alarm_disabled_text), text(main, R.id.tailer_text));

        // Switching back on re-arms 300 at its next time and cancels the reminder again.
        toggle.performClick();
        await(() -> alarmsOf(user).get(0).getAlarmStatus() && armed(300).size() == 1);
        assertEquals(nextAt(5, 0, "0123456"), armed(300).get(0).getTriggerAtMs());
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());
        assertEquals(app.getString(R.string.alarm_tailer), text(main, R.id.tailer_text));
    }

    @Test
    public void swipeRevealsDeleteWhichRemovesAlarmEverywhere() throws Exception {
        PFUser user = signUpWithReminder();
        // 5:15 on days 1 to 5, Monday to Friday, request code 315.
        alarmOnServer(5, 15, "12345");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        View row = list.getChildAt(0);
        swipeLeft(list, row);
        // The swipe leaves the row scrolled open by exactly the width of its right-hand view.
        assertEquals(list.getRightViewWidth(), row.getScrollX());

        row.findViewById(R.id.layout_right).performClick();
        // The last switched-on alarm is gone, so the 21:00 reminder is armed.
        await(() -> alarmsOf(user).isEmpty() && armed(Alarms.rememberAlarmRequestCode).size() == 1);
        assertEquals(0, armed(315).size());
        // The row closes again after deleting.
        assertEquals(0, row.getScrollX());
        assertEquals(app.getString(R.string.no_alarm_tailer), text(main, R.id.tailer_text));
    }

    // ---- it rings ---------------------------------------------------------------------------

    @Test
    public void ringingAlarmSnoozesForFiveMinutes() throws Exception {
        signUp("Musa Adel", 0);
        // 5:20 with no repeat day: request code 320.
        alarmOnServer(5, 20, "8");

        SelfAlarmActivity ringing = fire(armed(320).get(0));
        // Sound plays from the first player made, and the vibrator runs.
        assertTrue(shadowOf(players.get(0)).isReallyPlaying());
        assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());

        // Reading the clock on both sides of the click bounds the snooze: it must fall between
        // before + 5 min and after + 5 min.
        long before = System.currentTimeMillis();
        click(ringing, R.id.btn_snooze);
        long after = System.currentTimeMillis();

        assertTrue(ringing.isFinishing());
        // The player is released (END state), not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
        // Snooze re-arms the same request code 320, five minutes out.
        long snooze = armed(320).get(0).getTriggerAtMs();
        assertTrue(snooze >= before + 5 * MINUTE && snooze <= after + 5 * MINUTE);
        // The snooze is recorded locally as a fired active alarm with code 320.
        ActiveAlarm recorded = new AppPreference(app).getActiveAlarmArray().get(0);
        assertEquals(320, recorded.requestCode);
        assertTrue(recorded.hasFired);
    }

    @Test
    public void openAppSwitchesOneTimeAlarmOffAndRearmsRepeatingOne() throws Exception {
        PFUser user = signUp("Yahya Salim", 0);
        // One-time alarm at 4:40 (code 280) and daily alarm at 4:50 (code 290).
        PFAlarm once = alarmOnServer(4, 40, "8");
        PFAlarm daily = alarmOnServer(4, 50, "0123456");

        // Open App on the one-time alarm starts home, switches the alarm off on the server and
        // leaves code 280 unarmed.
        click(fire(armed(280).get(0)), R.id.btn_openApp);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        await(() -> !alarm(once.getObjectId()).getAlarmStatus());
        assertEquals(0, armed(280).size());

        // The daily alarm is snoozed, the snooze fires under the same code 290, then Open App puts
        // it back on its regular daily time.
        click(fire(armed(290).get(0)), R.id.btn_snooze);
        click(fire(armed(290).get(0)), R.id.btn_openApp);
        await(() -> armed(290).get(0).getTriggerAtMs() == nextAt(4, 50, "0123456"));
        assertTrue(alarm(daily.getObjectId()).getAlarmStatus());
    }

    @Test
    public void homeTileDismissesSnoozedAlarm() throws Exception {
        signUp("Idris Nabil", 0);
        PFAlarm alarm = alarmOnServer(5, 25, "8");
        // Snoozed alarm at 5:25, code 325.
        click(fire(armed(325).get(0)), R.id.btn_snooze);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tile offers dismissal while a snoozed alarm is pending.
        await(() -> "Dismiss\nalarm".equals(text(main, R.id.txt_alarmInfo)));
        click(main, R.id.layout_alarmInfo);

        // Dismissing switches the one-time alarm off, cancels 325 and empties the local active
        // alarms.
        await(() -> !alarm(alarm.getObjectId()).getAlarmStatus() && armed(325).isEmpty());
        assertTrue(new AppPreference(app).getActiveAlarmArray().isEmpty());
        // The tile reloads at once, racing the switch-off, so it may still say "Alarm is set!".
        await(() -> !"Dismiss\nalarm".equals(text(main, R.id.txt_alarmInfo)));
    }

    // ---- the 21:00 reminder -----------------------------------------------------------------

    @Test
    public void reminderAtNinePostsNotificationThatOpensAddAlarm() throws Exception {
        signUpWithReminder();
        Alarms.allowReminder(app);
        ScheduledAlarm reminder = armed(Alarms.rememberAlarmRequestCode).get(0);
        // The first 21:00 after now, on any day.
        assertEquals(nextAt(21, 0, "0123456"), reminder.getTriggerAtMs());

        Notification notification = reminderGoesOff();
        assertNotNull(notification);
        assertEquals("Remember to set your alarm for Fajr",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notification's content intent leads to the add screen.
        notification.contentIntent.send();
        next(AddAlarmActivity.class);
    }

    /** An alarm opened for editing and left does not take over the add screen the reminder opens. */
    @Test
    public void reminderAddsAnAlarmAfterAnEditWasLeft() throws Exception {
        PFUser user = signUpWithReminder();
        // Friday alarm: digit 5 is Friday, and 5:00 gives code 300.
        PFAlarm friday = alarmOnServer(5, 0, "5");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The edit screen is opened for this alarm and left with Back.
        next(AddAlarmActivity.class).onBackPressed();

        Alarms.allowReminder(app);
        reminderGoesOff().contentIntent.send();
        AddAlarmActivity add = next(AddAlarmActivity.class);
        // "Never" shows a new alarm, not the Friday one with its repeat day.
        assertEquals("Never", text(add, R.id.repeat_text));
        TimePicker picker = (TimePicker) add.findViewById(R.id.alarmTimePicker);
        picker.setHour(4);
        picker.setMinute(40);
        click(add, R.id.btnStart);
        // The 4:40 alarm is stored as a second alarm.
        await(() -> alarmsOf(user).size() == 2);

        // The Friday alarm keeps end time 300, so the abandoned edit did not take over this save.
        assertEquals(300, alarm(friday.getObjectId()).getAlarmEndTime());
    }

    @Test
    public void reminderNeedsTheSettingAndNoSnoozedAlarm() throws Exception {
        PFUser user = signUp("Adam Rafiq", 0);
        Alarms.allowReminder(app);
        // Reminder setting off: nothing is armed.
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());

        user.setReminderStatus(true);
        user.save();
        ArrayList<ActiveAlarm> snoozed = new ArrayList<>();
        // An active alarm with request code 300 that has fired, as a snooze records it.
        snoozed.add(new ActiveAlarm(300, true));
        new AppPreference(app).saveActiveAlarmArray(snoozed);
        Alarms.allowReminder(app);
        // Setting on but a snoozed alarm pending: still nothing armed.
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());
    }

    // ---- wake settings ----------------------------------------------------------------------

    @Test
    public void wakeSettingsSavedOnUserAndReminderFollows() throws Exception {
        PFUser user = signUp("Khalid Aziz", 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_setting);
        click(main, R.id.wake_setting);
        WakeSettingActivity settings = next(WakeSettingActivity.class);

        // Each switch saves to the user on the server, and the wait reloads the user until both
        // flags are true.
        click(settings, R.id.swch_voiceCall);
        click(settings, R.id.swch_alarmReminder);
        await(() -> {
            PFUser saved = reload(user);
            return saved.getVoiceCallStatus() && saved.getReminderStatus();
        });
        // Switching the reminder on arms it for the next 21:00.
        assertEquals(nextAt(21, 0, "0123456"), armed(Alarms.rememberAlarmRequestCode).get(0).getTriggerAtMs());

        // Switching the reminder off disarms it and leaves the voice call setting on.
        click(settings, R.id.swch_alarmReminder);
        await(() -> !reload(user).getReminderStatus());
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());
        assertTrue(reload(user).getVoiceCallStatus());
    }

    // ---- edge cases ---------------------------------------------------------------------------

    /** An alarm at 21:00 is not taken for the reminder, and deleteAllAlarms cancels every alarm. */
    @Test
    public void alarmAtNineStaysArmedAndAllAlarmsCanBeCancelled() throws Exception {
        signUpWithReminder();
        Alarms.allowReminder(app);
        // A 21:00 alarm is armed under code 1260, and no reminder is scheduled alongside it.
        alarmOnServer(21, 0, "0123456");
        assertEquals(nextAt(21, 0, "0123456"), armed(21 * 60).get(0).getTriggerAtMs());
        assertEquals(0, armed(Alarms.rememberAlarmRequestCode).size());

        alarmOnServer(5, 0, "8");
        // Both codes, 1260 and 300, are cancelled by the one call.
        Alarms.deleteAllAlarms(app);
        assertEquals(0, armed(21 * 60).size());
        assertEquals(0, armed(300).size());
    }

    @Test
    public void tapOnTheListFooterOpensNothing() throws Exception {
        signUp("Bilal Hakim", 0);
        alarmOnServer(5, 5, "8");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        // With one alarm, child 1 is the footer row.
        View footer = list.getChildAt(1);
        // A tap 5 px below the footer's top: down, then up 50 ms later.
        float x = 20, y = footer.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the looper for a second lets any delayed click handling run before checking that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedEditKeepsTheOldAlarmArmed() throws Exception {
        signUp("Yusuf Karim", 0);
        alarmOnServer(4, 10, "8");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeListView list = alarmList(main, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddAlarmActivity edit = next(AddAlarmActivity.class);
        ((TimePicker) edit.findViewById(R.id.alarmTimePicker)).setHour(6);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both network types report no network, so the device looks offline.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        click(edit, R.id.btnStart);
        // The failed save keeps the edit screen open.
        assertFalse(edit.isFinishing());
        // The old 4:10 alarm stays armed under 250 at its original time.
        assertEquals(nextAt(4, 10, "8"), armed(250).get(0).getTriggerAtMs());
    }

    /** Back on the ringing screen ends the sound, the vibration and the wake lock as the buttons do. */
    @Test
    public void backOnTheRingingScreenStopsTheAlarm() throws Exception {
        signUp("Harun Said", 0);
        alarmOnServer(5, 35, "8");
        // Fired without fire() because this test needs the activity's controller to drive its
        // lifecycle.
        armed(335).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<SelfAlarmActivity> ringing =
                Robolectric.buildActivity(SelfAlarmActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The latest wake lock is the one the ringing screen acquired.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        ringing.get().onBackPressed();
        // The controller runs the rest of the lifecycle before the lock, sound and vibration are
        // checked.
        ringing.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(shadowOf(players.get(0)).isReallyPlaying());
        assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    /** Left by other than Back, the settings screens no longer stay on the event bus. */
    @Test
    public void settingScreensLeaveTheBusWhenDestroyed() {
        ActivityController<RepeatAlarmSettingActivity> repeat = Robolectric.buildActivity(RepeatAlarmSettingActivity.class).setup();
        ActivityController<WakeIntervalSettingActivity> interval = Robolectric.buildActivity(WakeIntervalSettingActivity.class).setup();
        repeat.pause().stop().destroy();
        interval.pause().stop().destroy();
        // Neither settings screen may remain registered on the default EventBus after destroy.
        assertFalse(EventBus.getDefault().isRegistered(repeat.get()));
        assertFalse(EventBus.getDefault().isRegistered(interval.get()));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static PFUser signUpWithReminder() throws Exception {
        // Gender 1, with the reminder setting on and saved on the server.
        PFUser user = signUp("Amina Hadi", 1);
        user.setReminderStatus(true);
        user.save();
        return user;
    }

    /** An alarm as AddAlarmActivity saves and arms it, with a 30-minute interval. */
    private PFAlarm alarmOnServer(int hour, int min, String weeks) throws Exception {
        // Uses the signed-in user, so a user must be signed up first.
        PFUser user = (PFUser) PFUser.getCurrentUser();
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(user);
        alarm.setUserID(user.getObjectId());
        // The start is 30 minutes before the end: 5:20 gives 4:50, 5:10 gives 4:40, and 0:10 wraps
        // the hour to 23, giving 23:40.
        alarm.setAlarmHourStart(min < 30 ? (hour + 23) % 24 : hour);
        alarm.setAlarmMinuteStart((min + 30) % 60);
        alarm.setAlarmHourEnd(hour);
        alarm.setAlarmMinuteEnd(min);
        // End time in minutes since midnight, which is also the request code the alarm is armed
        // under.
        alarm.setAlarmEndTime(hour * 60 + min);
        alarm.setGender(user.getGender());
        alarm.setWeeks(weeks);
        alarm.setAlarmStatus(true);
        alarm.setPrayerType(0);
        alarm.save();
        // Armed after the save, so the alarm's object id exists to pass on.
        Alarms.setAlarm(app, hour, min, weeks, alarm.getObjectId());
        return alarm;
    }

    private static List<PFAlarm> alarmsOf(PFUser user) {
        try {
            // Checked exceptions are wrapped so these helpers can be used inside wait conditions.
            return PFAlarm.getQuery().whereEqualTo("ownerID", user.getObjectId()).find();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static PFAlarm alarm(String id) {
        try {
            return PFAlarm.getQuery().get(id);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the alarm manager holds under a request code (an alarm's end minutes, or 1440). */
    private List<ScheduledAlarm> armed(int requestCode) {
        // Filters by the PendingIntent's request code; a code that was cancelled yields an empty
        // list.
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarmManager.getScheduledAlarms())
            if (shadowOf(alarm.operation).getRequestCode() == requestCode)
                found.add(alarm);
        return found;
    }

    /** The first hour:min after now on a listed day (0 = Sunday), or on any day for "8". */
    private static long nextAt(int hour, int min, String weeks) {
        // Starts at today's hour:min with seconds and milliseconds zeroed, matching the alarm's
        // exact minute.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, min);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Steps a day at a time until the time is in the future and that day's digit (DAY_OF_WEEK
        // - 1, 0 = Sunday) is listed; on a Wednesday, "14" moves to Thursday.
        while (at.getTimeInMillis() <= System.currentTimeMillis()
                || !(weeks.equals("8") || weeks.contains(String.valueOf(at.get(Calendar.DAY_OF_WEEK) - 1))))
            at.add(Calendar.DAY_OF_MONTH, 1);
        return at.getTimeInMillis();
    }

    /** The armed 21:00 reminder goes off: the notification AlarmReceiver posts. */
    private Notification reminderGoesOff() throws Exception {
        armed(Alarms.rememberAlarmRequestCode).get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 100; null if none was posted.
        return shadowOf(nm).getNotification(100);
    }

    /** The device's alarm clock goes off: AlarmReceiver gets the broadcast and rings. */
    private SelfAlarmActivity fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        // Idling lets the receiver handle the broadcast and start the ringing screen.
        shadowOf(Looper.getMainLooper()).idle();
        return next(SelfAlarmActivity.class);
    }

    /** The alarm tab once it lists this many alarms. */
    private static SwipeListView alarmList(MainActivity main, int alarms) {
        click(main, R.id.tab_alarm);
        SwipeListView list = (SwipeListView) main.findViewById(R.id.list_alarms);
        // Adapter count and child count both include the footer row, so the list must be laid out
        // with alarms + 1 rows.
        await(() -> list.getAdapter().getCount() == alarms + 1 && list.getChildCount() == alarms + 1);
        return list;
    }

    private static void swipeLeft(SwipeListView list, View row) {
        // The row's vertical middle, starting 10 px from the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two moves, to 60 and then 200 px left, then the release, 20 ms apart: a leftward swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
    }

    /** Starts the next activity the app asked for, which must be of this class. */
    private static <T extends Activity> T next(Class<T> cls) {
        // Taken from the application's shadow rather than one activity's, so it sees the screens
        // started by fire(), reminderGoesOff() and other callers that are not activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds and sets up the started activity from its own intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
