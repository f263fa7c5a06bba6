/*
 * Drives the mute dialog from a team's edit screen, the chat list and the settings tab, then
 * checks which incoming pushes still notify and which timers the AlarmManager holds. Each test
 * signs up users, builds teams and starts a device for one user. It then taps through screens with
 * the helpers at the bottom; mute() opens the dialog, picks an option and confirms it. Timer
 * checks read the shadow AlarmManager's scheduled list, and a timer is fired by sending its
 * PendingIntent and then idling the main looper.
 */
package com.ixnedex.chat;

import static com.ixnedex.chat.ChatTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;

import com.ixnedex.AppConstant;
import com.ixnedex.AppTestCase;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MuteTest extends AppTestCase {

    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000, well inside int range before it widens
     * to long.
     */
    private static final long HOUR = 60 * 60 * 1000;

    /** One team muted for an hour, then until turned on, then on again; beside it a team muted from the chat list. */
    @Test
    public void teamMutedAndUnmuted() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        // Three teams share the same members, so a mute on one can be told apart from the others;
        // the user's id in each name keeps these names distinct from teams with the same prefix.
        PFTeam muted = team("Muted " + amina.getObjectId(), amina, bilal);
        PFTeam other = team("Other " + amina.getObjectId(), amina, bilal);
        PFTeam listed = team("Listed " + amina.getObjectId(), amina, bilal);

        device(amina);
        ListView list = (ListView) chatTab().findViewById(R.id.chatLst);
        // The list fills asynchronously, so the test waits for the row before choosing from it.
        await(() -> rows(list).contains(listed.getTeamName()));
        choose(list, listed.getTeamName(), 1); // Mute Chat
        EditTeamActivity edit = editTeam(muted);
        // Taken before the mute so the timer's trigger time can be bracketed: it must fall between
        // this instant plus an hour and the instant of the check plus an hour.
        long before = System.currentTimeMillis();
        mute(edit, R.id.mute_1_hour);
        // Only the muted team's push is held back; a push for the other team, and one whose id
        // joins both user ids with a dash, still notify.
        assertFalse(notifies(payload(13, bilal, amina, muted.getObjectId())));
        assertTrue(notifies(payload(13, bilal, amina, other.getObjectId())));
        assertTrue(notifies(payload(11, bilal, amina, amina.getObjectId() + "-" + bilal.getObjectId())));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        // Only one of the two mutes leaves a timer, and firing it below unmutes the one-hour team.
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).triggerAtTime >= before + HOUR && alarms.get(0).triggerAtTime <= System.currentTimeMillis() + HOUR);
        // Fires the timer by hand; idling the main looper lets the broadcast it sends be handled
        // before the checks.
        alarms.get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notifies(payload(13, bilal, amina, muted.getObjectId())));
        // The chat-list mute outlives the other team's timer.
        assertFalse(notifies(payload(13, bilal, amina, listed.getObjectId())));

        // Until-on replaces the one-hour state and leaves no timer behind.
        mute(edit, R.id.mute_until_on);
        assertFalse(notifies(payload(13, bilal, amina, muted.getObjectId())));
        assertEquals(0, alarms().getScheduledAlarms().size());
        mute(edit, R.id.notifications_on);
        assertTrue(notifies(payload(13, bilal, amina, muted.getObjectId())));
    }

    /** Everything muted from the settings until turned on, then on again. */
    @Test
    public void everythingMuted() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        PFTeam team = team("Dawn " + amina.getObjectId(), amina, bilal);
        // Built once and checked both while everything is muted and after notifications are turned
        // back on.
        JSONObject chat = payload(11, bilal, amina, amina.getObjectId() + "-" + bilal.getObjectId());

        device(amina);
        MainActivity settings = settingsTab();
        // Muting from the settings tab silences both the pair chat and the team, and because it
        // lasts until turned on, it schedules nothing.
        mute(settings, R.id.mute_until_on);
        assertFalse(notifies(chat));
        assertFalse(notifies(payload(13, bilal, amina, team.getObjectId())));
        assertEquals(0, alarms().getScheduledAlarms().size());

        mute(settings, R.id.notifications_on);
        assertTrue(notifies(chat));
        assertTrue(notifies(payload(13, bilal, amina, team.getObjectId())));
    }

    /** S11 and S8: "For 15 minutes" waits 15 minutes; a team's timer and the global one are set and cancelled apart. */
    @Test
    public void mutePeriodsAndTheirTimers() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFTeam team = team("Dawn " + amina.getObjectId(), amina);

        device(amina);
        EditTeamActivity edit = editTeam(team);
        // Both timers must land within the window from here to the check, shifted by 15 * 60 *
        // 1000 = 900,000 ms.
        long before = System.currentTimeMillis();
        mute(edit, R.id.mute_15_min);
        mute(settingsTab(), R.id.mute_15_min);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        // Two timers, one for the team and one global, are kept side by side rather than one
        // replacing the other.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms)
            assertTrue(alarm.triggerAtTime >= before + 15 * 60 * 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 15 * 60 * 1000);

        // Turning the team back on cancels only its own timer; the one left carries the global
        // preference key as its intent extra, which is how the two timers are told apart.
        mute(edit, R.id.notifications_on);
        alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(PreferenceConnector.NOTIFICATION_SETTING, shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("preferenceKey"));
    }

    /** The home screen on its settings tab (SettingFragment). */
    static MainActivity settingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() has already run create, start and resume; the looper is idled after the tap so
        // the tab's fragment is in place before callers look up its views.
        main.findViewById(R.id.tab_setting).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** EditTeamActivity as MainFragment opens it for a team cell. */
    static EditTeamActivity editTeam(PFTeam team) {
        // Posted sticky before the activity is built, so the event is still held by the bus when
        // the activity is created.
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.EDIT));
        return Robolectric.buildActivity(EditTeamActivity.class).setup().get();
    }

    /** Taps "notification" on the screen and picks the option in NotificationDlg. */
    static void mute(Activity screen, int option) {
        screen.findViewById(R.id.notification).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // ButterKnife takes one click per frame
        // The dialog is looked up afresh each time, as ShadowDialog returns the most recently
        // shown one; the option is selected first and btn_right then confirms it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Idled again so the saved choice and any timer are in place before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms() {
        // Shadow of the application's AlarmManager; its scheduled list is what the tests count and
        // inspect.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
