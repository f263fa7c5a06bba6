/*
 * Robolectric tests that drive the wake flow end to end between two simulated phones: the adhan
 * request and its replies, the voice call, follower alarm notices and the team chat's wake prompt.
 * Each test sets up a phone with use, which signs its user in and swaps in its EventBus and Sinch
 * client; receive then hands that phone the next push recorded for its user. Screens and services
 * the app starts are taken off Robolectric's start queues and built by open and run, and idle
 * drains the main looper so that posted work and click handlers run. The shared state is the
 * current phone, each phone's push cursor, and the sleeper's one-time alarm, whose on/off status
 * on the server several tests await.
 */
package com.ixnedex.wake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Instrumentation;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.chat.ChatTest;
import com.ixnedex.eventbus.AlarmSelectedEvent;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.eventbus.SinchCallEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFFollow;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.services.FollwerAlarmNotifyService;
import com.ixnedex.services.SinchCallService;
import com.ixnedex.services.TeamChatAlarmNotifyService;
import com.ixnedex.ui.activity.AdhanPlayActivity;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.IncomingCallScreenActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.SinchCallActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.ui.fragment.CallSuccessFragment;
import com.ixnedex.ui.fragment.MessageFragment;
import com.ixnedex.ui.fragment.TeamMessageFragment;
import com.parse.ParseException;
import com.sinch.android.rtc.SinchClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Waking someone: adhan sender and receiver, voice call, follower notices and the team
 * chat's wake prompt. The waker and the sleeper each have a phone; the test switches between them.
 */
public class WakeTest extends AppTestCase {

    /** A phone: its user, EventBus and Sinch client, and the count of pushes it was handed. */
    private static class Phone {
        /**
         * Owner of this phone; use signs this user in.
         */
        final PFUser user;
        /**
         * Own bus per phone, so events one phone posts do not reach the other phone's screens.
         */
        final EventBus bus = new EventBus();
        /**
         * Saved by use when another phone is picked up, and restored into AppGlobal.sinchClient
         * when this one is picked up again; null until this phone's client has been created.
         */
        SinchClient sinch;
        /**
         * Index into pushesFor(user) of the first push not yet handed to this phone; receive
         * advances it past the push it delivers.
         */
        int seen;

        Phone(PFUser user) {
            this.user = user;
        }
    }

    /**
     * Also the context for the ComponentName checks in started and the source of system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PFUser waker, sleeper;
    private Phone wakerPhone, sleeperPhone, current;
    private PFAlarm alarm;

    @Before
    public void sleeperWithAlarmAndWakerAsFriend() throws Exception {
        // Sleeper is created first so her id exists when the alarm and the waker's friend list are
        // saved.
        sleeper = signUp("Fatima Zahra", 1);
        // As AddAlarmActivity saves a one-time alarm, ending in 5 minutes.
        Calendar now = Calendar.getInstance();
        // Minutes since midnight: at 05:58 this gives 5*60+58+5 = 363, stored below as hour 363/60
        // = 6 and minute 363%60 = 3.
        int end = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 5;
        alarm = new PFAlarm();
        alarm.setUser(sleeper);
        alarm.setUserID(sleeper.getObjectId());
        alarm.setAlarmHourEnd(end / 60);
        alarm.setAlarmMinuteEnd(end % 60);
        alarm.setAlarmEndTime(end);
        alarm.setWeeks(AppConstant.ALARM_ONCE);
        alarm.setAlarmStatus(true);
        alarm.save();
        waker = signUp("Omar Farooq", 0);
        // Friendship gives the waker a way to see the sleeper's alarm from the home screen's WAKE
        // NOW row.
        waker.addFriends(Arrays.asList(sleeper.getObjectId()));
        waker.save();
        wakerPhone = new Phone(waker);
        sleeperPhone = new Phone(sleeper);
    }

    @After
    public void putPhonesAway() {
        // Clears the global client so the next test does not start with a client left over from
        // this one.
        AppGlobal.sinchClient = null;
    }

    /** Picks the phone up: its user signed in, its EventBus and Sinch client in place. */
    private void use(Phone phone) {
        try {
            // Saves the outgoing phone's client before the global is replaced, so each phone keeps
            // the client it created.
            if (current != null)
                current.sinch = AppGlobal.sinchClient;
            logIn(phone.user);
            setBus(phone.bus);
            AppGlobal.sinchClient = phone.sinch;
            current = phone;
        } catch (Exception e) {
            // Wrapped unchecked so that use can be called from lambdas and Handler posts.
            throw new RuntimeException(e);
        }
    }

    /** Hands the phone the next push of this type that SendPush recorded for its user. */
    private JSONObject receive(Phone phone, int type) {
        use(phone);
        // One-slot array so that the await lambda can write the match it finds.
        JSONObject[] push = new JSONObject[1];
        await(() -> {
            try {
                List<JSONObject> pushes = pushesFor(phone.user);
                // Starts at the phone's cursor and moves it past the match, so pushes of other
                // types that come before the match are passed over for good. Example: pushes [A,
                // B, A] with seen 0; receiving B returns index 1 and sets seen to 2, so a later
                // receive of A gets index 2 and never index 0.
                for (int i = phone.seen; i < pushes.size() && push[0] == null; i++) {
                    if (pushes.get(i).getInt("type") == type) {
                        push[0] = pushes.get(i);
                        phone.seen = i + 1;
                    }
                }
                return push[0] != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Delivered on the phone picked up above, so the push reaches that phone's bus and user.
        deliver(push[0]);
        return push[0];
    }

    private static void idle() {
        // Runs every task that is due on the paused main looper; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view; idling lets ButterKnife take the next tap. */
    private static void tap(View view) {
        // Fails if the view has no click listener.
        assertTrue(view.performClick());
        idle();
    }

    /** The next start of this activity or service by the app, from the starts queue. */
    private Intent started(Supplier<Intent> starts, Class<?> type) {
        // Drains the queue: starts of other components before the match are dropped, and an empty
        // queue ends the loop and fails.
        for (Intent intent = starts.get(); intent != null; intent = starts.get())
            if (new ComponentName(app, type).equals(intent.getComponent()))
                return intent;
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Builds the next activity of this class that the app started. */
    private <T extends Activity> T open(Class<T> type) {
        // Built with the very intent the app started, so the screen sees the same extras.
        return Robolectric.buildActivity(type, started(shadowOf(app)::getNextStartedActivity, type)).setup().get();
    }

    /** Runs the next service of this class that the app started; what it posts runs at idle. */
    private <T extends Service> ServiceController<T> run(Class<T> type) {
        Intent intent = started(shadowOf(app)::getNextStartedService, type);
        // create() alone does not deliver the intent, so the start command is sent by hand with
        // flags 0 and start id 1.
        ServiceController<T> service = Robolectric.buildService(type, intent).create();
        service.get().onStartCommand(intent, 0, 1);
        return service;
    }

    private Object fragmentIn(Activity activity, int id) {
        // Only holds for screens that extend FragmentActivity; otherwise the cast throws.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id);
    }

    /** Waits until the server holds the sleeper's alarm as on or off. */
    private void awaitAlarmOnServer(boolean on) {
        await(() -> {
            try {
                // Reads the alarm afresh from the server, so the local alarm object is not used
                // for the status.
                return PFAlarm.getQuery().get(alarm.getObjectId()).getAlarmStatus() == on;
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The waker opens the wake screen from the WAKE NOW avatar's sticky event. */
    private WakeAlarmActivity wakeScreen() {
        use(wakerPhone);
        // Sticky so that the screen built next still finds the event when it registers.
        EventBus.getDefault().postSticky(new AlarmSelectedEvent(alarm));
        return Robolectric.buildActivity(WakeAlarmActivity.class).setup().get();
    }

    /** The waker sends the adhan, leaves the wake screen and comes back: the sleeper's reply still shows. */
    @Test
    public void wakeScreenLeftAndResumedStillShowsTheReply() {
        WakeAlarmActivity wake = wakeScreen();
        tap(wake.findViewById(R.id.adhanWake));
        View status = wake.findViewById(R.id.content);
        tap(status.findViewById(R.id.adhanBtn));
        // Full pause, stop, restart, start and resume before either push is handed, so the reply
        // reaches a screen that has been left and resumed.
        Instrumentation screen = InstrumentationRegistry.getInstrumentation();
        screen.callActivityOnPause(wake);
        screen.callActivityOnStop(wake);
        screen.callActivityOnRestart(wake);
        screen.callActivityOnStart(wake);
        screen.callActivityOnResume(wake);
        // The sleeper must take the request before her reply to the waker can exist.
        receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST);
        receive(wakerPhone, AppConstant.ADHAN_PLAY_RESPONSE);
        assertEquals("Fatima Zahra is hearing the adhan now.", text(status, R.id.txt_status));
    }

    /** The waker mutes the microphone in a connected call and leaves the screen (it is destroyed). */
    @Test
    public void leavingTheCallScreenEndsTheCallAndFreesTheMicrophone() {
        SinchCallActivity[] caller = new SinchCallActivity[1];
        // Rings the sleeper's phone and fills caller[0] with the waker's call screen.
        IncomingCallScreenActivity callee = ring(caller);
        tap(callee.findViewById(R.id.img_accept));
        // The mute tap is made on the waker's phone, as the caller screen is his.
        use(wakerPhone);
        tap(caller[0].findViewById(R.id.img_mute));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute());
        // Taken down to destroyed, not just paused, so the hang-up on leaving is what is tested.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller[0]);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(caller[0]);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(caller[0]);
        // Lets the hang-up that destroy posts reach the callee before the checks.
        idle();
        assertTrue(callee.isFinishing());
        assertFalse(audio.isMicrophoneMute());
    }

    /** The sleeper turns a team's adhan off after the team was deleted: the reply screen stops waiting. */
    @Test
    public void adhanReplyForADeletedTeamStopsWaiting() throws Exception {
        use(wakerPhone);
        PFTeam team = new PFTeam();
        team.setTeamName("Dawn Squad");
        team.addTeamMembers(Arrays.asList(waker.getObjectId(), sleeper.getObjectId()));
        // Number from 20000 to 59999 drawn from the clock: at a time ending in 12345 ms it is
        // 20000 + 12345 = 32345.
        team.setTeamNumber(20000 + (int) (System.currentTimeMillis() % 40000));
        team.save();
        // Deleted before the reply screen opens, so that screen looks up a team that no longer
        // exists.
        team.delete();
        use(sleeperPhone);
        PushInfo info = new PushInfo();
        info.type = AppConstant.ADHAN_PLAY_REQUEST;
        info.sender = waker.getObjectId();
        info.senderName = "Omar Farooq";
        info.teamID = team.getObjectId();
        // As AdhanPlayActivity's turn-off stores it before it opens the reply screen.
        EventBus.getDefault().postSticky(new ReceivePushEvent(info));
        Robolectric.buildActivity(AdhanResponseActivity.class).setup();
        // A toast marks the end of the team lookup; only after it is the dialog checked.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adhanFromHomeFollowsEachReplyOfTheSleeper() throws Exception {
        use(wakerPhone);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout wakeNow = (LinearLayout) home.get().findViewById(R.id.wakeNowContainer);
        // Avatars load in the background, so the test waits for the sleeper's avatar to appear
        // before tapping it.
        await(() -> child(wakeNow, R.id.name, "Fatima Zahra") != null);
        tap(child(wakeNow, R.id.name, "Fatima Zahra"));
        WakeAlarmActivity wake = open(WakeAlarmActivity.class);
        // Home is paused and stopped as it would be once the wake screen covers it.
        home.pause().stop();
        assertEquals("Fatima Zahra", text(wake, R.id.toolbar_title));
        tap(wake.findViewById(R.id.adhanWake));
        View status = wake.findViewById(R.id.content);
        tap(status.findViewById(R.id.adhanBtn));
        // Shown at once on tapping send, before any push is handed.
        assertEquals("Sending...", text(status, R.id.txt_status));

        JSONObject request = receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST);
        assertEquals(app.getString(R.string.sample_prayer_message), request.getString("message"));
        assertEquals(alarm.getObjectId(), request.getString("alarmID"));
        // The adhan comes from the home screen and not from a team, so the request carries no team
        // id.
        assertEquals("", request.getString("teamID"));
        AdhanPlayActivity adhan = open(AdhanPlayActivity.class);

        receive(wakerPhone, AppConstant.ADHAN_PLAY_RESPONSE);
        assertEquals("Fatima Zahra is hearing the adhan now.", text(status, R.id.txt_status));
        // Countdown of the adhan's playing time, which the waker's screen keeps updating; the test
        // waits until it reads three minutes.
        await(() -> text(status, R.id.txt_leftPlayingTime).startsWith("3 minutes"));
        // Once the sleeper hears the adhan, a second adhan cannot be sent.
        assertFalse(wake.findViewById(R.id.adhanWake).isEnabled());

        use(sleeperPhone);
        tap(adhan.findViewById(R.id.turnOff));
        AdhanResponseActivity response = open(AdhanResponseActivity.class);
        assertEquals("Omar Farooq", text(response, R.id.toolbar_title));
        assertTrue(fragmentIn(response, R.id.chatContent) instanceof MessageFragment);
        receive(wakerPhone, AppConstant.ADHAN_TURN_OFF_RESPONSE);
        assertEquals("Fatima Zahra turned the adhan off.", text(status, R.id.txt_status));
        // Turn-off also disables the call button on the waker's screen.
        assertFalse(wake.findViewById(R.id.call).isEnabled());
        // Turning the adhan off switches the sleeper's alarm off on the server.
        awaitAlarmOnServer(false);

        use(sleeperPhone);
        tap(response.findViewById(R.id.awake));
        receive(wakerPhone, AppConstant.ADHAN_AWAKE_RESPONSE);
        assertEquals("Fatima Zahra is awake.", text(status, R.id.txt_status));
        use(sleeperPhone);
        tap(response.findViewById(R.id.prayed));
        receive(wakerPhone, AppConstant.ADHAN_PRAYED_RESPONSE);
        assertEquals("Fatima Zahra has now prayed fajr", text(status, R.id.txt_status));
        // Still off after the awake and prayed replies; neither switches the alarm back on.
        awaitAlarmOnServer(false);

        // They had not chatted before: both wake screens' chats are one room.
        ChatTest.send(wake, "See you at the masjid");
        use(sleeperPhone);
        await(() -> ChatTest.texts(response).contains("See you at the masjid"));
        ChatTest.send(response, "On my way");
        await(() -> ChatTest.texts(wake).contains("On my way"));
    }

    @Test
    public void adhanScreenShowsTheWakerAndSnoozesFiveMinutesOn() throws Exception {
        WakeAlarmActivity wake = wakeScreen();
        tap(wake.findViewById(R.id.adhanWake));
        View status = wake.findViewById(R.id.content);
        ((EditText) status.findViewById(R.id.edit_message)).setText("Fajr time, Fatima!");
        tap(status.findViewById(R.id.adhanBtn));

        receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST);
        AdhanPlayActivity adhan = open(AdhanPlayActivity.class);
        // The expected age is the count of years since 1990; with the year 2030 it would be 40.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        await(() -> text(adhan, R.id.txt_userGender).equals("Male - Age " + age));
        assertEquals("Omar Farooq", text(adhan, R.id.txt_userName));
        assertEquals("Fajr time, Fatima!", text(adhan, R.id.txt_message_content));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        tap(adhan.findViewById(R.id.snooze));
        assertFalse(vibrator.isVibrating());
        // 5 * 60 * 1000 = 300000 ms ahead; the check below allows 10000 ms either way for the time
        // the snooze took.
        long fiveMinutesOn = System.currentTimeMillis() + 5 * 60 * 1000;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(snooze.getTriggerAtMs() - fiveMinutesOn) < 10000);
        // The snooze alarm carries the sleeper's alarm id so that the same alarm rings again.
        assertEquals(alarm.getObjectId(), shadowOf(snooze.operation).getSavedIntent().getStringExtra(AppConstant.ALARM_ID));
        assertTrue(adhan.isFinishing());

        receive(wakerPhone, AppConstant.ADHAN_SNOOZE_RESPONSE);
        assertEquals("Fatima Zahra snoozed the adhan.", text(status, R.id.txt_status));
        // Snooze leaves the alarm on, unlike turn-off.
        awaitAlarmOnServer(true);
    }

    /** The waker calls from the wake screen; the call rings on the sleeper's phone. */
    private IncomingCallScreenActivity ring(SinchCallActivity[] caller) {
        WakeAlarmActivity wake = wakeScreen();
        tap(wake.findViewById(R.id.call));
        // Without the microphone permission the first tap only asks for it, and no call event is
        // posted.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(wake).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(EventBus.getDefault().getStickyEvent(SinchCallEvent.class));
        // The microphone, and not the contacts, is what a call needs.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Second tap, now with the permission, starts the call screen.
        tap(wake.findViewById(R.id.call));
        caller[0] = open(SinchCallActivity.class);
        assertEquals("Fatima Zahra", text(caller[0], R.id.txt_receiverName));

        receive(sleeperPhone, AppConstant.SINCH_CALL_REQUEST);
        // The request starts the call service on the sleeper's phone; idle lets it set her client
        // up before the waker's turn.
        run(SinchCallService.class);
        idle();
        receive(wakerPhone, AppConstant.SINCH_CALL_RESPONSE);
        run(SinchCallService.class);
        // The waker's client starts and calls; what it sends arrives on the sleeper's phone.
        new Handler(Looper.getMainLooper()).post(() -> use(sleeperPhone));
        idle();
        IncomingCallScreenActivity callee = open(IncomingCallScreenActivity.class);
        await(() -> text(callee, R.id.userName).equals("Omar Farooq"));
        return callee;
    }

    @Test
    public void answeredCallConnectsBothPhonesAndSwitchesTheAlarmOff() throws Exception {
        SinchCallActivity[] caller = new SinchCallActivity[1];
        IncomingCallScreenActivity callee = ring(caller);
        tap(callee.findViewById(R.id.img_accept));
        // Both phones show the connected call fragment after the sleeper's accept.
        assertTrue(fragmentIn(caller[0], R.id.content) instanceof CallSuccessFragment);
        assertTrue(fragmentIn(callee, R.id.content) instanceof CallSuccessFragment);
        assertEquals("Fatima Zahra", text(caller[0], R.id.txt_name));
        assertEquals("Omar Farooq", text(callee, R.id.txt_name));
        // An answered call switches the sleeper's alarm off on the server.
        awaitAlarmOnServer(false);

        use(wakerPhone);
        // Hang-up from the waker closes both call screens.
        tap(caller[0].findViewById(R.id.img_cancelCall));
        assertTrue(caller[0].isFinishing());
        assertTrue(callee.isFinishing());
    }

    @Test
    public void declinedCallEndsWithItsMessageAndLeavesTheAlarmOn() throws Exception {
        SinchCallActivity[] caller = new SinchCallActivity[1];
        IncomingCallScreenActivity callee = ring(caller);
        tap(callee.findViewById(R.id.img_decline));
        assertTrue(callee.isFinishing());
        assertTrue(caller[0].isFinishing());
        // The decline shows this text on the waker's side and leaves the alarm on.
        assertEquals("Denied", ShadowToast.getTextOfLatestToast());
        awaitAlarmOnServer(true);
    }

    @Test
    public void unansweredCallEndsWithItsMessage() {
        SinchCallActivity[] caller = new SinchCallActivity[1];
        IncomingCallScreenActivity callee = ring(caller);
        // Moves the looper clock 45 seconds ahead so that the call's no-answer timeout, which is
        // posted with a delay, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(callee.isFinishing());
        assertTrue(caller[0].isFinishing());
        assertEquals("No Answer", ShadowToast.getTextOfLatestToast());
    }

    /** The waker follows the sleeper, as UserProfileActivity's "Follow" saves it. */
    private PFFollow follow() throws ParseException {
        use(wakerPhone);
        PFFollow follow = new PFFollow();
        follow.setOwner(waker);
        follow.setOwnerUserID(waker.getObjectId());
        // The sleeper is the one followed, so her alarm is the one the notices look at.
        follow.addFollowers(Arrays.asList(sleeper.getObjectId()));
        follow.save();
        return follow;
    }

    @Test
    public void followedUsersAlarmNoticeOpensItsWakeScreen() throws Exception {
        follow();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ServiceController<FollwerAlarmNotifyService> notices = run(FollwerAlarmNotifyService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notice id 100 is the one the follower service uses for the sleeper's alarm.
        await(() -> shadowOf(manager).getNotification(100) != null);
        // Destroyed so the service stops posting before the notice is read.
        notices.destroy();
        home.pause().stop();
        Notification notice = shadowOf(manager).getNotification(100);
        assertEquals("Wake Fatima Zahra for Fajr now", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        WakeAlarmActivity wake = Robolectric.buildActivity(WakeAlarmActivity.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
        await(() -> text(wake, R.id.toolbar_title).equals("Fatima Zahra"));
        tap(wake.findViewById(R.id.adhanWake));
        tap(wake.findViewById(R.id.content).findViewById(R.id.adhanBtn));
        assertEquals(alarm.getObjectId(), receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST).getString("alarmID"));
    }

    @Test
    public void followerServiceWithNobodyFollowedStaysQuiet() throws Exception {
        PFFollow follow = follow();
        // Following list emptied and saved, so the service finds nobody to notify.
        follow.deleteFollowers(Arrays.asList(sleeper.getObjectId()));
        follow.save();
        ServiceController<FollwerAlarmNotifyService> notices = followerService();
        // Four seconds of wall time give the service its chance to post; no notice at the end
        // means it stayed quiet.
        long after = System.currentTimeMillis() + 4000;
        await(() -> System.currentTimeMillis() > after);
        notices.destroy();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    /** Started at the device's boot (MainActivity starts it too). */
    private ServiceController<FollwerAlarmNotifyService> followerService() {
        // Boot broadcast makes the app start the service, which run then takes off the start
        // queue.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        return run(FollwerAlarmNotifyService.class);
    }

    @Test
    public void followerServiceAfterLogOutAsksToLogInAgain() {
        use(wakerPhone);
        ServiceController<FollwerAlarmNotifyService> notices = followerService();
        // Signed out while the service runs, so its next look-up of the user fails.
        PFUser.logOut();
        await(() -> "Can't get current user from server. please login again.".equals(ShadowToast.getTextOfLatestToast()));
        notices.destroy();
    }

    @Test
    public void teamChatPromptsToWakeAMemberAndTheTeamChatShowsOnHerAnswer() throws Exception {
        PFTeam team = new PFTeam();
        team.setTeamName("Dawn Squad");
        team.addTeamMembers(Arrays.asList(waker.getObjectId(), sleeper.getObjectId()));
        team.addTeamAdmins(Arrays.asList(waker.getObjectId()));
        // Same 20000 to 59999 team number as in the deleted-team test.
        team.setTeamNumber(20000 + (int) (System.currentTimeMillis() % 40000));
        team.save();
        use(wakerPhone);
        // Granted up front so the prompt's call button starts a call at once.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // As the home screen's WAKE NOW avatar does for a member of one shared team.
        EventBus.getDefault().postSticky(new TeamChatSelectEvent(team));
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class).setup().get();
        ServiceController<TeamChatAlarmNotifyService> prompts = run(TeamChatAlarmNotifyService.class);
        View layer = chat.findViewById(R.id.notifyLayer);
        // The prompt layer shows once the service finds a member whose alarm is due.
        await(() -> layer.getVisibility() == View.VISIBLE);
        prompts.destroy();
        assertEquals("Wake Fatima now", text(layer, R.id.alarmInfo));
        tap(layer.findViewById(R.id.call));
        // Only that the call screen was started is checked; it is not built.
        started(shadowOf(app)::getNextStartedActivity, SinchCallActivity.class);
        tap(layer.findViewById(R.id.adhanWake));
        tap(layer.findViewById(R.id.adhanBtn));
        assertEquals("Sending...", text(layer, R.id.txt_status));

        JSONObject request = receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST);
        // An adhan sent from the team chat carries the team's id, unlike one sent from home.
        assertEquals(team.getObjectId(), request.getString("teamID"));
        tap(open(AdhanPlayActivity.class).findViewById(R.id.turnOff));
        AdhanResponseActivity response = open(AdhanResponseActivity.class);
        // Title comes from the team fetched in the background, hence the wait.
        await(() -> text(response, R.id.toolbar_title).equals("Dawn Squad"));
        assertTrue(fragmentIn(response, R.id.chatContent) instanceof TeamMessageFragment);
        // Turn-off on a team adhan also starts the team prompt service for the sleeper's phone.
        Intent teamPrompts = started(shadowOf(app)::getNextStartedService, TeamChatAlarmNotifyService.class);
        assertTrue(teamPrompts.getStringArrayListExtra("team_members").contains(waker.getObjectId()));
        receive(wakerPhone, AppConstant.ADHAN_PLAY_RESPONSE);
        assertEquals("Fatima Zahra is hearing the adhan now.", text(layer, R.id.txt_status));
    }

    // ---- edge cases ---------------------------------------------------------------------------

    /** Back on the adhan screen ends the vibration and the wake lock as turn-off and snooze do. */
    @Test
    public void backOnTheAdhanScreenStopsTheAdhan() throws Exception {
        WakeAlarmActivity wake = wakeScreen();
        tap(wake.findViewById(R.id.adhanWake));
        tap(wake.findViewById(R.id.content).findViewById(R.id.adhanBtn));
        receive(sleeperPhone, AppConstant.ADHAN_PLAY_REQUEST);
        ActivityController<AdhanPlayActivity> adhan = Robolectric.buildActivity(AdhanPlayActivity.class,
                started(shadowOf(app)::getNextStartedActivity, AdhanPlayActivity.class)).setup();
        // Latest lock is the one the adhan screen took on setup.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());

        adhan.get().onBackPressed();
        // Driven down to destroyed after back, as leaving the screen would do.
        adhan.pause().stop().destroy();
        assertFalse(vibrator.isVibrating());
        assertFalse(wakeLock.isHeld());
    }

    /** Each followed user's alarm in the window gets its notice, one ending this very minute too. */
    @Test
    public void followedUsersAlarmsEachGetTheirNotice() throws Exception {
        // At least 15 seconds stay in the minute, so the alarm set for the current minute is still
        // due when the service checks.
        await(() -> Calendar.getInstance().get(Calendar.SECOND) < 45);
        PFUser maryam = signUp("Maryam Nur", 1);
        Calendar now = Calendar.getInstance();
        PFAlarm endsNow = new PFAlarm();
        endsNow.setUser(maryam);
        endsNow.setUserID(maryam.getObjectId());
        endsNow.setAlarmHourEnd(now.get(Calendar.HOUR_OF_DAY));
        endsNow.setAlarmMinuteEnd(now.get(Calendar.MINUTE));
        // End time in minutes since midnight, the same form as the alarm made in setup.
        endsNow.setAlarmEndTime(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        endsNow.setWeeks(AppConstant.ALARM_ONCE);
        endsNow.setAlarmStatus(true);
        endsNow.save();
        // follow() follows the first sleeper; the second user is added to the same list below.
        PFFollow follow = follow();
        follow.addFollowers(Arrays.asList(maryam.getObjectId()));
        follow.save();

        ServiceController<FollwerAlarmNotifyService> notices = followerService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notices, one for each followed user's alarm in the window.
        await(() -> shadowOf(manager).size() == 2);
        notices.destroy();
        Set<String> texts = new HashSet<>();
        for (Notification notice : shadowOf(manager).getAllNotifications())
            texts.add(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Compared as sets, so the order in which the notices were posted does not matter.
        assertEquals(new HashSet<>(Arrays.asList("Wake Fatima Zahra for Fajr now", "Wake Maryam Nur for Fajr now")), texts);
    }
}
