package com.ixnedex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.ixnedex.AppTestCase;
import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.eventbus.ChatLogUserSelectEvent;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.eventbus.ReceivePushEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.eventbus.AlarmSelectedEvent;
import com.ixnedex.model.FBMessageItem;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PushInfo;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.ixnedex.ui.fragment.ChatFragment;
import com.ixnedex.ui.fragment.SingleChatListFragment;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatTest extends AppTestCase {

    /** From a profile's "messaging", each user in turn answers from the notification. */
    @Test
    public void twoUsersChatBothWays() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        String room = room(amina, bilal);

        device(amina);
        EventBus.getDefault().postSticky(new GetUserProfileEvent(bilal));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.messaging).performClick();
        send(Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get(), "Salam, up for Fajr?");
        assertEquals(1, messages("single_messages/" + room).size());
        JSONObject push = awaitPush(bilal);
        assertEquals(11, push.getInt("type"));

        device(bilal);
        assertTrue(notifies(push));
        assertEquals(Collections.singletonList(room), PreferenceConnector.getNewMessageRoomsArray(RuntimeEnvironment.getApplication()));
        ChatActivity reply = open(ChatActivity.class);
        assertEquals(Collections.singletonList("Salam, up for Fajr?"), texts(reply));
        assertTrue(PreferenceConnector.getNewMessageRoomsArray(RuntimeEnvironment.getApplication()).isEmpty());
        send(reply, "Awake, thanks");

        push = awaitPush(amina);
        device(amina);
        assertTrue(notifies(push));
        assertEquals(Arrays.asList("Salam, up for Fajr?", "Awake, thanks"), texts(open(ChatActivity.class)));
        for (Class<? extends Activity> chat : Arrays.asList(ChatActivity.class, WakeAlarmActivity.class, AdhanResponseActivity.class)) {
            inFront(chat);
            assertFalse(notifies(push));
        }
    }

    /** S4: a chat from a wake-up screen (push 10) opens the response screen on its room. */
    @Test
    public void wakeUpChatNotificationOpensItsRoom() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        String room = room(amina, bilal);

        device(amina);
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(bilal);
        EventBus.getDefault().postSticky(new AlarmSelectedEvent(alarm));
        send(Robolectric.buildActivity(WakeAlarmActivity.class).setup().get(), "Wake up, Fajr time");
        JSONObject push = awaitPush(bilal);
        assertEquals(10, push.getInt("type"));
        assertEquals(room, push.getString("teamID"));

        device(bilal);
        assertTrue(notifies(push));
        PushInfo earlier = new PushInfo(); // an adhan from someone else, as its turn-off leaves it stored
        earlier.type = AppConstant.ADHAN_PLAY_REQUEST;
        earlier.senderName = "Carim Said";
        EventBus.getDefault().postSticky(new ReceivePushEvent(earlier));
        AdhanResponseActivity response = open(AdhanResponseActivity.class);
        assertEquals("Amina Yusuf", text(response, R.id.toolbar_title));
        assertEquals(Collections.singletonList("Wake up, Fajr time"), texts(response));
        send(response, "I'm up");
        push = awaitPush(amina);
        assertEquals(10, push.getInt("type"));
        assertEquals(room, push.getString("teamID"));
        assertEquals(2, messages("single_messages/" + room).size());
    }

    /** A message from the team's chat (opened from the chat list) reaches each other member. */
    @Test
    public void teamChatMessageReachesMembers() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        PFUser carim = signUp("Carim Said", 0);
        PFTeam team = team("Dawn " + amina.getObjectId(), amina, bilal, carim);

        device(amina);
        MainActivity main = chatTab();
        ListView list = (ListView) main.findViewById(R.id.chatLst);
        // Her home may have put her in the back end's special team too, whose row is listed as well.
        await(() -> rows(list).contains(team.getTeamName()));
        list.performItemClick(null, position(list, team.getTeamName()), 0);
        send(Robolectric.buildActivity(TeamChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get(), "Who is up?");
        assertEquals(1, messages("team_messages/" + team.getObjectId()).size());

        for (PFUser member : Arrays.asList(bilal, carim)) {
            JSONObject push = awaitPush(member);
            assertEquals(13, push.getInt("type"));
            device(member);
            assertTrue(notifies(push));
            TeamChatActivity opened = open(TeamChatActivity.class);
            await(() -> texts(opened).contains("Who is up?"));
            assertEquals(team.getTeamName() + " Chat", opened.title.getText().toString());
        }
        assertEquals(0, pushesFor(amina).size());
    }

    /** A team picked earlier (its sticky selection stays) must not win over the team a notification names. */
    @Test
    public void teamChatNotificationOpensTheTeamItNames() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        PFTeam first = team("First " + amina.getObjectId(), amina, bilal);
        PFTeam second = team("Second " + amina.getObjectId(), amina, bilal);

        device(bilal);
        EventBus.getDefault().postSticky(new TeamChatSelectEvent(first)); // as the chat list opens a team
        Robolectric.buildActivity(TeamChatActivity.class).setup().pause().stop().destroy();
        assertTrue(notifies(payload(13, amina, bilal, second.getObjectId())));
        TeamChatActivity opened = open(TeamChatActivity.class);
        await(() -> opened.getTeam() != null);
        assertEquals(second.getObjectId(), opened.getTeam().getObjectId());
    }

    /** Rows newest first with the new-message mark; a person muted, blocked and unblocked; a chat deleted. */
    @Test
    public void chatListDeletesMutesAndBlocks() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        PFUser carim = signUp("Carim Said", 0);
        PFTeam team = team("Dawn " + amina.getObjectId(), amina, bilal);
        String withBilal = amina.getObjectId() + "-" + bilal.getObjectId();
        String withCarim = carim.getObjectId() + "-" + amina.getObjectId();
        message("single_messages/" + withBilal, bilal, 1700000000000L);
        message("single_messages/" + withCarim, carim, 1700000100000L);
        message("team_messages/" + team.getObjectId(), bilal, 1600000000000L);

        device(amina);
        deliver(payload(11, carim, amina, withCarim));
        MainActivity main = chatTab();
        ListView list = (ListView) main.findViewById(R.id.chatLst);
        // A special team the home may have joined has no messages, so its row comes last.
        await(() -> rows(list).size() >= 3);
        assertEquals(Arrays.asList("Carim Said *", "Bilal Omar", team.getTeamName()), rows(list).subList(0, 3));
        // The team's row, reused for a person, shows the person's code and online dot again.
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.userCode).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.userStatus).getVisibility());

        choose(list, "Bilal Omar", 1); // Mute Chat
        assertFalse(notifies(payload(11, bilal, amina, withBilal)));
        assertEquals("Bilal Omar (muted)", rows(list).get(1));
        // Bilal's muted row, reused for Carim (no mute entry), shows no mute icon.
        View reusedMuted = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.GONE, reusedMuted.findViewById(R.id.muteIcon).getVisibility());
        choose(list, "Bilal Omar", 1); // UnMute Chat
        assertTrue(notifies(payload(11, bilal, amina, withBilal)));

        choose(list, "Bilal Omar", 2); // Block
        confirm();
        await(() -> reload(amina).getBlockingUsers().equals(Collections.singletonList(bilal.getObjectId())));
        assertFalse(notifies(payload(11, bilal, amina, withBilal)));
        list.performItemClick(null, position(list, "Bilal Omar"), 0);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        choose(list, "Bilal Omar", 2); // Unblock
        confirm();
        await(() -> reload(amina).getBlockingUsers().isEmpty());
        assertTrue(notifies(payload(11, bilal, amina, withBilal)));

        choose(list, "Carim Said", 0); // Delete
        confirm();
        await(() -> row(list, "Carim Said") == null);
        assertTrue(messages("single_messages/" + withCarim).isEmpty());
        await(() -> reload(amina).getChatHistory().equals(Collections.singletonList(withBilal)));
        choose(list, team.getTeamName(), 0); // Delete
        confirm();
        assertTrue(messages("team_messages/" + team.getObjectId()).isEmpty());
    }

    /** A person's chat rebuilt (as on rotation) still sends; closed chats no longer take their room's messages. */
    @Test
    public void chatScreensRebuildAndStopListeningOnceClosed() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        PFTeam team = team("Dawn " + amina.getObjectId(), amina, bilal);

        device(amina);
        EventBus.getDefault().postSticky(new ChatLogUserSelectEvent(bilal)); // as the chat list opens a person
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup().recreate();
        send(chat.get(), "Up for Fajr?");
        await(() -> texts(chat.get()).equals(Collections.singletonList("Up for Fajr?")));
        ViewGroup cells = (ViewGroup) chat.get().findViewById(R.id.chatLst);
        chat.pause().stop().destroy();
        message("single_messages/" + room(amina, bilal), bilal, System.currentTimeMillis());

        EventBus.getDefault().postSticky(new TeamChatSelectEvent(team));
        ActivityController<TeamChatActivity> teamChat = Robolectric.buildActivity(TeamChatActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup teamCells = (ViewGroup) teamChat.get().findViewById(R.id.chatLst);
        teamChat.pause().stop().destroy();
        message("team_messages/" + team.getObjectId(), bilal, System.currentTimeMillis());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, cells.getChildCount());
        assertEquals(0, teamCells.getChildCount());
    }

    /** Back from a chat the home rebuilds its chat list; the old list no longer takes new rooms. */
    @Test
    public void rebuiltChatListLeavesTheOldOneDeaf() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);

        device(amina);
        MainActivity main = chatTab();
        ListView old = (ListView) main.findViewById(R.id.chatLst);
        settle(500);
        int count = old.getAdapter().getCount();
        AppGlobal.ChatHistoryNeedRefresh = true; // as a message sent from a chat leaves it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle(500);
        message("single_messages/" + room(amina, bilal), bilal, System.currentTimeMillis());
        await(() -> rows((ListView) main.findViewById(R.id.chatLst)).contains("Bilal Omar"));
        settle(1000);
        assertEquals(count, old.getAdapter().getCount());
    }

    /** A failed team or user lookup shows its error and closes the spinner; the chat tab still lists single chats. */
    @Test
    public void failedLookupsCloseTheSpinner() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser bilal = signUp("Bilal Omar", 0);
        message("single_messages/" + room(amina, bilal), bilal, System.currentTimeMillis());

        device(amina);
        ((PFUser) ParseUser.getCurrentUser()).addChatHistory(Collections.singletonList(room(amina, bilal)));
        ParseUser.getCurrentUser().save();
        Set<String> refused = refused();
        refused.add("Team");
        MainActivity main = chatTab();
        awaitNoSpinner();
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
        await(() -> rows((ListView) main.findViewById(R.id.chatLst)).contains("Bilal Omar"));

        // No screen shows the one-to-one list yet; it goes where ChatFragment puts its list, with either lookup failing.
        Fragment chat = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChatFragment).findFirst().get();
        for (String failing : new String[]{"_User", "Team"}) {
            refused.clear();
            refused.add(failing);
            chat.getChildFragmentManager().beginTransaction().replace(R.id.content, new SingleChatListFragment()).commitNow();
            awaitNoSpinner();
        }
    }

    // ---- helpers: the test plays each user's device in turn ----

    /** Takes up the user's device: signed in, none of the other device's sticky events or notifications, home in front. */
    static void device(PFUser user) throws Exception {
        logIn(user);
        EventBus.getDefault().removeAllStickyEvents();
        notifications().cancelAll();
        inFront(MainActivity.class);
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The room of two people's first chat, on either phone: their ids in sorted order. */
    static String room(PFUser one, PFUser other) {
        String a = one.getObjectId(), b = other.getObjectId();
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }

    /** Types and sends a message in the screen's chat, and waits for its save of the chat history. */
    public static void send(Activity screen, String text) {
        View chat = screen.findViewById(R.id.chatContent) != null ? screen.findViewById(R.id.chatContent) : screen.findViewById(R.id.content);
        await(() -> chat.findViewById(R.id.edit_message) != null);
        ((EditText) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        await(() -> !ParseUser.getCurrentUser().isDirty());
    }

    /** Waits until SendPush has recorded a push for the user, and gives the only one; signs in as that user. */
    static JSONObject awaitPush(PFUser user) throws Exception {
        List<JSONObject> pushes = pushesFor(user);
        for (long end = System.currentTimeMillis() + 20000; pushes.isEmpty() && System.currentTimeMillis() < end; pushes = pushesFor(user))
            Thread.sleep(200);
        assertEquals(1, pushes.size());
        return pushes.get(0);
    }

    /** The home screen on its chat tab (ChatFragment's list in R.id.chatLst). */
    static MainActivity chatTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_chat).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // a pending refresh replaces the list
        return main;
    }

    /** Whether the push, delivered now, posts a notification. */
    static boolean notifies(JSONObject push) {
        notifications().cancelAll();
        deliver(push);
        return shadowOf(notifications()).size() > 0;
    }

    /** Long-presses the row and picks an option of its "Chat Option" list. */
    static void choose(ListView list, String row, int option) {
        int position = position(list, row);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** The row whose name starts so, whatever marks it carries. */
    static int position(ListView list, String row) {
        int position = 0;
        while (!rows(list).get(position).startsWith(row))
            position++;
        return position;
    }

    /** Answers "Yes" in the warning dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth).performClick();
        await(() -> !ParseUser.getCurrentUser().isDirty());
    }

    /** The list's rows: name, " *" when marked new, " (muted)" when the mute icon shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.userName) + (row.findViewById(R.id.newMessage).getVisibility() == View.VISIBLE ? " *" : "")
                    + (row.findViewById(R.id.muteIcon).getVisibility() == View.VISIBLE ? " (muted)" : ""));
        }
        return rows;
    }

    /** A team as CreateTeamActivity saves it, made by the first member. */
    static PFTeam team(String name, PFUser... members) throws Exception {
        logIn(members[0]);
        PFTeam team = new PFTeam();
        team.setTeamName(name);
        List<String> ids = new ArrayList<>();
        for (PFUser member : members)
            ids.add(member.getObjectId());
        team.addTeamMembers(ids);
        team.addTeamAdmins(Collections.singletonList(members[0].getObjectId()));
        team.setTeamNumber(1 + (int) (Math.random() * 65535));
        team.save();
        return team;
    }

    /** A message as another device's MessageFragment stores it. */
    static void message(String path, PFUser sender, long date) {
        FBMessageItem item = new FBMessageItem();
        item.type = "text";
        item.text = "Salam";
        item.date = String.valueOf(date);
        item.senderUserId = sender.getObjectId();
        FirebaseDatabase.getInstance().getReference().child(path).push().setValue(item, null);
    }

    /** The payload SendPush records for a chat message: type 11 (MessageFragment, teamID = room) or 13 (TeamMessageFragment). */
    public static JSONObject payload(int type, PFUser from, PFUser to, String teamID) throws Exception {
        return new JSONObject().put("type", type).put("sender", from.getObjectId()).put("senderName", from.getFullName())
                .put("senderAvatar", "http://").put("userID", to.getObjectId()).put("message", "Salam").put("teamID", teamID);
    }

    /** The texts of the screen's chat cells, oldest first. */
    public static List<String> texts(Activity screen) {
        ViewGroup cells = (ViewGroup) screen.findViewById(R.id.chatLst);
        List<String> texts = new ArrayList<>();
        for (int i = 0; cells != null && i < cells.getChildCount(); i++)
            texts.add(text(cells.getChildAt(i), R.id.messageContent));
        return texts;
    }

    /** The screen that the newest notification opens, started from its intent. */
    static <T extends Activity> T open(Class<T> screen) {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, all.size());
        Intent intent = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The children stored at path in the Firebase tree. */
    static Map<String, Object> messages(String path) {
        final Object[] value = {null, false};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); value[1] = true; }
            public void onCancelled(DatabaseError error) { }
        });
        await(() -> (Boolean) value[1]);
        return value[0] == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) value[0];
    }
}
