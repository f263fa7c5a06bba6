package com.ixnedex.chat;

import static org.junit.Assert.assertEquals;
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
import com.ixnedex.model.PFAlarm;
import com.ixnedex.ui.activity.AdhanResponseActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.WakeAlarmActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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
