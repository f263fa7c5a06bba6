/*
 * Checks how the app sends, receives and dispatches pushes under Robolectric. One test sends
 * through TutorialActivity and polls the recipient's recorded pushes with awaitPushes; the others
 * build a JSON payload by hand and pass it to deliver. Each test then inspects the shadow
 * notification manager, the next started activity, sticky EventBus events and the saved
 * new-message rooms. The main screen is put in front before every test. onReceivePush fills
 * received only while a test has registered this instance on the default bus.
 */
package com.ixnedex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnedex.AppTestCase;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.eventbus.UpdateTeamEvent;
import com.ixnedex.eventbus.UpdateTeamInfoEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.PushInfo;
import com.ixnedex.ui.activity.AdhanPlayActivity;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.TutorialActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pushes sent through SendPush reach the target's PushReceiver, which dispatches them by
 * type.
 */
public class PushTest extends AppTestCase {

    /**
     * Application context, used for the notification manager lookups and for reading the saved
     * new-message rooms.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Types of non-sticky ReceivePushEvent posts, in the order they arrived; only the
     * alarm-response test fills and reads it.
     */
    private final List<Integer> received = new ArrayList<>();

    /** The app's main screen is in front, as on a phone where the app is open. */
    @Before
    public void mainScreenInFront() {
        inFront(MainActivity.class);
    }

    /**
     * Receives events only while adhanResponsesReachTheSendersOpenScreen has registered the test,
     * so other tests leave received empty.
     */
    @Subscribe
    public void onReceivePush(ReceivePushEvent event) {
        received.add(event.pushInfo.type);
    }

    /**
     * The adder's own id is in the recipient list, yet the adder must get no push, so sending
     * skips the sender. The added user gets exactly one push of type 12, with the adder's id, the
     * first word of the adder's full name and the team id.
     */
    @Test
    public void teamAddPushReachesTheAddedUser() throws Exception {
        PFUser added = signUp("Bilal Rahman", 0);
        PFUser adder = signUp("Yusuf Karim", 0);
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        screen.sendNotificationToUsers(Arrays.asList(adder.getObjectId(), added.getObjectId()), "team-1");

        // Sending may finish off the test thread, so the recipient's channel is polled until one
        // push is there.
        JSONObject push = awaitPushes(added, 1).get(0);
        assertEquals(12, push.getInt("type"));
        assertEquals(adder.getObjectId(), push.getString("sender"));
        assertEquals("Yusuf", push.getString("senderName"));
        assertEquals("team-1", push.getString("teamID"));
        assertTrue(pushesFor(adder).isEmpty());

        // The exact JSON the sender recorded is delivered, so the keys the sender writes must be
        // the ones the receiver reads.
        deliver(push);

        Notification notification = onlyNotification();
        assertEquals("Yusuf added you to his team", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent unwraps the PendingIntent, showing which screen a tap opens and the
        // PushInfo it carries under "message".
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EditTeamActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("team-1", ((PushInfo) open.getSerializableExtra("message")).teamID);
    }

    /**
     * Every visible effect must be absent for this type: a notification, a started screen, any of
     * the three sticky events, a new-message room, and a push back to the sender.
     */
    @Test
    public void typeNotListedChangesNothing() throws Exception {
        PFUser sender = signUp("Idris Salim", 0);
        signUp("Omar Haddad", 0);

        // A teamID is included so that a missing team id cannot be the reason nothing happens.
        deliver(payload(7, sender.getObjectId()).put("teamID", "team-7"));

        assertTrue(notificationManager().getAllNotifications().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(EventBus.getDefault().getStickyEvent(ReceivePushEvent.class));
        assertNull(EventBus.getDefault().getStickyEvent(UpdateTeamEvent.class));
        assertNull(EventBus.getDefault().getStickyEvent(UpdateTeamInfoEvent.class));
        assertTrue(PreferenceConnector.getNewMessageRoomsArray(app).isEmpty());
        assertTrue(pushesFor(sender).isEmpty());
    }

    /**
     * A type 1 request opens the player at once, leaves the alarm id in a sticky ReceivePushEvent,
     * and answers the requester with a type 2 push that names the second user as sender.
     */
    @Test
    public void adhanRequestRepliesThroughSendPushAndOpensThePlayer() throws Exception {
        PFUser waker = signUp("Hamza Nouri", 0);
        signUp("Zaid Farouk", 0);

        deliver(payload(1, waker.getObjectId()).put("message", "Wake up").put("alarmID", "a1"));

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdhanPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("a1", EventBus.getDefault().getStickyEvent(ReceivePushEvent.class).pushInfo.alarmID);
        // The reply is read as the first push recorded for the requester.
        JSONObject reply = pushesFor(waker).get(0);
        assertEquals(2, reply.getInt("type"));
        assertEquals("Zaid Farouk", reply.getString("senderName"));
    }

    /**
     * Types 2 to 6 are plain ReceivePushEvent posts for whatever screen is subscribed. The
     * unregister sits in finally so that a failing delivery does not leave the test subscribed to
     * the default bus.
     */
    @Test
    public void adhanResponsesReachTheSendersOpenScreen() throws Exception {
        EventBus.getDefault().register(this);
        try {
            for (int type = 2; type <= 6; type++)
                deliver(payload(type, "sleeper"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Checks both count and order: each type gives exactly one post, in delivery order.
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), received);
    }

    /**
     * Each case pairs a push type with the room or team id it carries and the screen its
     * notification must open.
     */
    @Test
    public void chatPushesNotifyAndOpenTheirChat() throws Exception {
        PFUser sender = signUp("Tariq Aziz", 0);
        signUp("Musa Qadir", 0);
        Object[][] cases = {
                {10, "room-10", AdhanResponseActivity.class},
                {11, "room-11", ChatActivity.class},
                {13, "team-13", TeamChatActivity.class}};

        for (Object[] c : cases) {
            deliver(payload((Integer) c[0], sender.getObjectId()).put("teamID", c[1]).put("message", "salam"));

            // No notification is cancelled between cases, yet exactly one must be showing each
            // time, so each chat notification takes the place of the one before.
            Intent open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
            assertEquals(((Class<?>) c[2]).getName(), open.getComponent().getClassName());
            // The room id joins the saved new-message rooms; contains is used because earlier
            // cases' rooms stay in the list.
            assertTrue(PreferenceConnector.getNewMessageRoomsArray(app).contains((String) c[1]));
        }
    }

    /**
     * Three admin pushes for one team. Type 14 notifies with the sender name and team name and
     * leaves an UpdateTeamEvent marked as an update. Type 15 leaves the same event without a
     * notification. Type 16 leaves neither.
     */
    @Test
    public void teamAdminPushesNotifyAndRefreshTeamScreens() throws Exception {
        deliver(payload(14, "admin").put("teamID", "team-14").put("teamName", "Dawn"));
        assertEquals("Ali made you admin of Dawn", onlyNotification().extras.getString(Notification.EXTRA_TEXT));
        // removeStickyEvent both returns and clears the event, so the next delivery's check sees
        // only its own event.
        assertTrue(EventBus.getDefault().removeStickyEvent(UpdateTeamEvent.class).isUpdate);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The notifications were cleared just before, so an empty manager proves that type 15
        // posts none of its own.
        deliver(payload(15, "admin").put("teamID", "team-14").put("teamName", "Dawn"));
        assertTrue(EventBus.getDefault().removeStickyEvent(UpdateTeamEvent.class).isUpdate);
        assertTrue(notificationManager().getAllNotifications().isEmpty());

        deliver(payload(16, "admin").put("teamID", "team-14").put("teamName", "Dawn"));
        assertNull(EventBus.getDefault().getStickyEvent(UpdateTeamInfoEvent.class));   // it closes open screens only
        assertNull(EventBus.getDefault().getStickyEvent(UpdateTeamEvent.class));
        assertTrue(notificationManager().getAllNotifications().isEmpty());
    }

    /** The keys every caller sends, for the signed-in user. */
    private static JSONObject payload(int type, String sender) throws Exception {
        // With nobody signed in, userID falls back to "me", so a payload can still be built with
        // every key.
        PFUser me = (PFUser) PFUser.getCurrentUser();
        // senderName is always "Ali", which is why the expected admin notification text starts
        // with that word.
        return new JSONObject().put("type", type).put("sender", sender).put("senderName", "Ali")
                .put("userID", me == null ? "me" : me.getObjectId());
    }

    /** Polls the user's push channel until it holds n pushes. */
    private static List<JSONObject> awaitPushes(PFUser user, int n) throws Exception {
        // Waits at most 20 seconds; the count assertion then fails with the number actually seen,
        // instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        List<JSONObject> pushes = pushesFor(user);
        // Stops as soon as n or more pushes are seen; more than n also fails the assertion that
        // follows.
        while (pushes.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            pushes = pushesFor(user);
        }
        assertEquals(n, pushes.size());
        return pushes;
    }

    /**
     * Shadow of the system notification manager, through which the tests read what the receiver
     * posted.
     */
    private org.robolectric.shadows.ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fails unless exactly one notification is showing, which catches both a missing notification
     * and a duplicate.
     */
    private Notification onlyNotification() {
        List<Notification> all = notificationManager().getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
