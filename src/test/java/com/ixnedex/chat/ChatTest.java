package com.ixnedex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.DatabaseError;
import com.ixnedex.AppTestCase;
import com.ixnedex.PreferenceConnector;
import com.ixnedex.R;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.model.PFUser;
import com.ixnedex.eventbus.AlarmSelectedEvent;
import com.ixnedex.model.FBMessageItem;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFTeam;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.parse.ParseACL;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChatTest extends AppTestCase {

    @Test
    public void twoUsersChatBothWays() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);

        device(amina);
        EventBus.getDefault().postSticky(new GetUserProfileEvent(bilal));
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.messaging).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        send(chat, "Salam, up for Fajr?");
        JSONObject push = awaitPushes(bilal, 1).get(0);
        String room = amina.getObjectId() + "-" + bilal.getObjectId();
        assertEquals(11, push.getInt("type"));
        assertEquals(1, messages("single_messages/" + room).size());

        device(bilal);
        deliver(push);
        assertTrue(PreferenceConnector.getNewMessageRoomsArray(RuntimeEnvironment.getApplication()).contains(room));
        ChatActivity reply = open(ChatActivity.class);
        System.out.println("ROWS " + texts(reply));
        send(reply, "Awake, thanks");
        push = awaitPushes(amina, 1).get(0);
        System.out.println("PUSH2 " + push);
        assertEquals(2, messages("single_messages/" + room).size());

        device(amina);
        deliver(push);
        ChatActivity back = open(ChatActivity.class);
        System.out.println("ROWS " + texts(back));
    }

    /** S4: a chat from a wake-up screen (push 10) opens the response screen on the same room. */
    @Test
    public void wakeUpChatNotificationOpensItsRoom() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);

        device(amina);
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(bilal);
        EventBus.getDefault().postSticky(new AlarmSelectedEvent(alarm));
        WakeAlarmActivity wake = Robolectric.buildActivity(WakeAlarmActivity.class).setup().get();
        send(wake, "Wake up, Fajr time");
        JSONObject push = awaitPushes(bilal, 1).get(0);
        System.out.println("PUSH " + push);
        assertEquals(10, push.getInt("type"));

        device(bilal);
        deliver(push);
        AdhanResponseActivity response = open(AdhanResponseActivity.class);
        System.out.println("ROWS " + texts(response));
        send(response, "I'm up");
        push = awaitPushes(amina, 1).get(0);
        System.out.println("PUSH2 " + push);
    }

    @Test
    public void teamChatMessageReachesMembers() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);
        PFUser carim = user("Carim Said", 0);
        PFTeam team = team("Dawn Team " + amina.getObjectId(), amina, bilal, carim);

        device(amina);
        MainActivity main = chatTab();
        ListView list = (ListView) main.findViewById(R.id.chatLst);
        await(() -> rows(list).size() == 1);
        list.performItemClick(null, 0, 0);
        TeamChatActivity chat = Robolectric.buildActivity(TeamChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        send(chat, "Who is up?");
        assertEquals(1, messages("team_messages/" + team.getObjectId()).size());
        assertEquals(0, pushesFor(amina).size());

        for (PFUser member : Arrays.asList(bilal, carim)) {
            JSONObject push = awaitPushes(member, 1).get(0);
            assertEquals(13, push.getInt("type"));
            device(member);
            assertTrue(notifies(push));
            TeamChatActivity opened = open(TeamChatActivity.class);
            await(() -> texts(opened).contains("Who is up?"));
            assertEquals(team.getTeamName() + " Chat", opened.title.getText().toString());
        }
    }

    /** J13's slip: a team chat opened earlier from the list left its selection behind. */
    @Test
    public void teamChatNotificationOpensTheTeamItNames() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);
        PFTeam first = team("First " + amina.getObjectId(), amina, bilal);
        PFTeam second = team("Second " + amina.getObjectId(), amina, bilal);

        device(bilal);
        MainActivity main = chatTab();
        ListView list = (ListView) main.findViewById(R.id.chatLst);
        await(() -> rows(list).size() == 2);
        list.performItemClick(null, rows(list).indexOf(first.getTeamName()), 0);
        Robolectric.buildActivity(TeamChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();

        assertTrue(notifies(new JSONObject().put("type", 13).put("sender", amina.getObjectId()).put("senderName", "Amina")
                .put("userID", bilal.getObjectId()).put("message", "Up?").put("teamID", second.getObjectId())));
        TeamChatActivity opened = open(TeamChatActivity.class);
        await(() -> opened.getTeam() != null);
        assertEquals(second.getObjectId(), opened.getTeam().getObjectId());
    }

    /** The home screen on its chat tab (ChatFragment, with the list in R.id.chatLst). */
    static MainActivity chatTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_chat).performClick();
        return main;
    }

    @Test
    public void chatListDeletesMutesAndBlocks() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);
        PFUser carim = user("Carim Said", 0);
        PFTeam team = team("Fajr Friends " + amina.getObjectId(), amina, bilal);
        String withBilal = amina.getObjectId() + "-" + bilal.getObjectId();
        String withCarim = carim.getObjectId() + "-" + amina.getObjectId();
        message("single_messages/" + withBilal, bilal, "Older", 1700000000000L);
        message("single_messages/" + withCarim, carim, "Newer", 1700000100000L);

        device(amina);
        deliver(chatPush(carim, amina, withCarim));
        MainActivity main = chatTab();
        ListView list = (ListView) main.findViewById(R.id.chatLst);
        await(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("Carim Said *", "Bilal Omar", team.getTeamName()), rows(list));

        choose(list, "Bilal Omar", 1); // Mute Chat
        assertFalse(notifies(chatPush(bilal, amina, withBilal)));
        assertEquals("Bilal Omar (muted)", rows(list).get(1));

        choose(list, "Bilal Omar", 2); // Block
        confirm();
        await(() -> !ParseUser.getCurrentUser().isDirty());
        assertEquals(Collections.singletonList(bilal.getObjectId()), fetch(amina).getBlockingUsers());
        list.performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        choose(list, "Carim Said", 0); // Delete
        confirm();
        await(() -> rows(list).size() == 2 && !ParseUser.getCurrentUser().isDirty());
        assertTrue(messages("single_messages/" + withCarim).isEmpty());
        assertEquals(Collections.singletonList(withBilal), fetch(amina).getChatHistory());
        assertEquals(1, messages("single_messages/" + withBilal).size());
    }

    /** Whether the push, delivered now, posts a notification. */
    static boolean notifies(JSONObject push) {
        notifications().cancelAll();
        deliver(push);
        return shadowOf(notifications()).size() > 0;
    }

    /** Long-presses the row and picks an option of its "Chat Option" list. */
    static void choose(ListView list, String row, int option) {
        int position = 0;
        while (!rows(list).get(position).startsWith(row))
            position++;
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** Answers "Yes" in the warning dialog. */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static PFUser fetch(PFUser user) throws Exception {
        return ParseQuery.getQuery(PFUser.class).get(user.getObjectId());
    }

    @Test
    public void scratch() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);
        device(amina);
        com.parse.ParseQuery<PFUser> q = PFUser.getUserQuery();
        q.whereEqualTo("objectId", bilal.getObjectId());
        System.out.println("PLAIN " + q.getFirst().getFullName());
        com.parse.ParseQuery<PFUser> q2 = PFUser.getUserQuery();
        q2.whereEqualTo("objectId", bilal.getObjectId());
        try { System.out.println("OR " + com.parse.ParseQuery.or(Collections.singletonList(q2)).getFirst().getFullName()); } catch (Exception e) { e.printStackTrace(System.out); }
        try { System.out.println("ORFIND " + com.parse.ParseQuery.or(Collections.singletonList(q2)).find()); } catch (Exception e) { e.printStackTrace(System.out); }
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.userName)).getText() + (row.findViewById(R.id.newMessage).getVisibility() == View.VISIBLE ? " *" : "")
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
    static void message(String path, PFUser sender, String text, long date) {
        FBMessageItem item = new FBMessageItem();
        item.type = "text";
        item.text = text;
        item.date = String.valueOf(date);
        item.senderUserId = sender.getObjectId();
        item.name = sender.getFullName();
        item.avatarUrl = "";
        FirebaseDatabase.getInstance().getReference().child(path).push().setValue(item, null);
    }

    /** The payload SendPush records for a message from MessageFragment (type 11). */
    static JSONObject chatPush(PFUser from, PFUser to, String room) throws Exception {
        return new JSONObject().put("type", 11).put("sender", from.getObjectId()).put("senderName", from.getFullName())
                .put("senderAvatar", "http://").put("userID", to.getObjectId()).put("message", "Salam").put("firebaseRoomID", room);
    }

    /** The texts shown in the screen's chat cells, oldest first. */
    static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.messageContent)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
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
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                value[1] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        await(() -> (Boolean) value[1]);
        return value[0] == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) value[0];
    }

    // ---- helpers: each device in turn ----

    /** A new user who has opened the app once (MainActivity records the time). */
    static PFUser user(String name, int gender) throws Exception {
        PFUser user = signUp(name, gender);
        user.setLatestOpenDate(new Date());
        ParseACL acl = new ParseACL(user);
        acl.setPublicReadAccess(true); // as index.js's enforcePrivateUsers: false gives, whenever the server was started
        user.setACL(acl);
        user.save();
        return user;
    }

    /** Takes up the user's device: signed in, with no screen's sticky events and no notifications. */
    static void device(PFUser user) throws Exception {
        logIn(user);
        EventBus.getDefault().removeAllStickyEvents();
        notifications().cancelAll();
        inFront(MainActivity.class);
    }

    /** The device's task list, as ActivityManager.getRunningTasks gives it: the app's task with this screen on top. */
    static void inFront(Class<? extends Activity> screen) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, screen);
        task.baseActivity = task.topActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void send(Activity screen, String text) {
        View chat = screen.findViewById(R.id.chatContent) != null ? screen.findViewById(R.id.chatContent) : screen.findViewById(R.id.content);
        await(() -> chat.findViewById(R.id.edit_message) != null);
        ((EditText) chat.findViewById(R.id.edit_message)).setText(text);
        chat.findViewById(R.id.send_message).performClick();
        await(() -> !ParseUser.getCurrentUser().isDirty());
    }

    /** Waits until SendPush has recorded count pushes for the user; signs in as that user. */
    static List<JSONObject> awaitPushes(PFUser user, int count) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        List<JSONObject> pushes = pushesFor(user);
        while (pushes.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            pushes = pushesFor(user);
        }
        assertEquals(count, pushes.size());
        return pushes;
    }
}
