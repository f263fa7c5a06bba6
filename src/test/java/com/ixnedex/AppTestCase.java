package com.ixnedex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnedex.model.PFUser;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.http.ParseHttpResponse;
import com.parse.http.ParseNetworkInterceptor;

import bolts.Task;
import butterknife.internal.DebouncingOnClickListener;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app runs under Robolectric against the Parse server that
 * stubs/parse-server/run.sh starts. The test plays each user's device in turn by signing in as
 * that user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static final Random random = new Random();

    /** The app's screens that are started and not stopped. */
    private final Set<Activity> started = new HashSet<>();

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) { started.add(activity); }
            @Override public void onActivityStopped(Activity activity) { started.remove(activity); }
            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /**
     * Parse, EventBus, ButterKnife's click debouncing and the address book keep their state in
     * statics, which outlive each test's Application. A click's re-enabling dies with the test's
     * looper, and screens a test leaves open would otherwise still hear the next test's events.
     * So the screens still open are stopped, as the system stops them when the app goes away,
     * which ends their refresh timers, and the background work that the test started is let
     * finish; its answers to the main thread are dropped with the test's looper. Parse's command
     * cache is dropped before Parse: it never started its connectivity listener here.
     */
    @After
    public void resetStatics() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : new ArrayList<>(started)) {
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
        }
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20))
            quiet = backgroundIdle() ? quiet + 1 : 0;
        clicksEnabled();
        setBus(null);
        Contacts.rows.clear();
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Whether Parse's and AsyncTask's background threads have nothing to do. */
    private static boolean backgroundIdle() {
        try {
            Field network = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
            network.setAccessible(true);
            for (Object pool : Arrays.asList(Task.BACKGROUND_EXECUTOR, network.get(null), AsyncTask.THREAD_POOL_EXECUTOR))
                if (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty())
                    return false;
            return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper for at least `ms`, then until the background work and the answers it
     * posts are done, so that a screen's timed refresh cannot answer after the test acts.
     */
    public static void settle(long ms) {
        long start = System.currentTimeMillis();
        await(() -> System.currentTimeMillis() - start >= ms && backgroundIdle()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Lets ButterKnife take clicks again. After a click it ignores the next ones until its
     * re-enabling, posted through the clicked view, runs on a later frame.
     */
    public static void clicksEnabled() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts `bus` in EventBus.getDefault()'s place; after null, getDefault() makes a new one. */
    public static void setBus(EventBus bus) throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, bus);
    }

    /** Runs the main looper until done() holds, for at most 20 seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Puts the interceptor in front of Parse's requests, for the rest of the test. */
    public static void intercept(ParseNetworkInterceptor interceptor) throws Exception {
        Method get = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("get");
        Method rest = get.getDeclaringClass().getDeclaredMethod("restClient");
        get.setAccessible(true);
        rest.setAccessible(true);
        Object client = rest.invoke(get.invoke(null));
        Method add = Class.forName("com.parse.ParseHttpClient")
                .getDeclaredMethod("addExternalInterceptor", ParseNetworkInterceptor.class);
        add.setAccessible(true);
        add.invoke(client, interceptor);
    }

    /** The server refuses every request on the classes (or "files") put in the set that this returns. */
    public static Set<String> refused() throws Exception {
        Set<String> classes = new HashSet<>();
        byte[] error = "{\"code\":1,\"error\":\"Service unavailable\"}".getBytes("UTF-8");
        intercept(chain -> {
            for (String name : classes)
                if (chain.getRequest().getUrl().contains("/" + name))
                    return new ParseHttpResponse.Builder().setStatusCode(400)
                            .setContent(new ByteArrayInputStream(error)).setTotalSize(error.length).build();
            return chain.proceed(chain.getRequest());
        });
        return classes;
    }

    public static void awaitNoSpinner() {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The phone's address book as the contacts provider serves it: contact i + 1 is rows[i],
     * {name, number}, with no photos.
     */
    public static class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < rows.size(); i++)
                    cursor.addRow(new Object[]{String.valueOf(i + 1), rows.get(i)[0], "1"});
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            if (uri.equals(Phone.CONTENT_URI))
                cursor.addRow(new Object[]{args[0], rows.get(Integer.parseInt(args[0]) - 1)[1]});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Names and numbers in the address book, which the user let the app read. */
    public static void phoneContacts(String... nameThenNumber) {
        for (int i = 0; i < nameThenNumber.length; i += 2)
            Contacts.rows.add(new String[]{nameThenNumber[i], nameThenNumber[i + 1]});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** A number as an address book shows it: 15551234567 → "+1 (555) 123-4567". */
    public static String shown(String n) {
        return "+" + n.charAt(0) + " (" + n.substring(1, 4) + ") " + n.substring(4, 7) + "-" + n.substring(7);
    }

    /** The text of the TextView `id` under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the view and runs what the click posted. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The child of a group (a home screen row or grid) whose TextView `id` reads text, or null. */
    public static View child(ViewGroup group, int id, String text) {
        for (int i = 0; i < group.getChildCount(); i++)
            if (text.equals(text(group.getChildAt(i), id)))
                return group.getChildAt(i);
        return null;
    }

    /** The row of a list whose userName reads name, or null. */
    public static View row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.userName)))
                return row;
        }
        return null;
    }

    /** The task list ActivityManager.getRunningTasks gives on a device: the app's task with this screen on top. */
    public static void inFront(Class<? extends Activity> screen) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, screen);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The object as the server holds it now. */
    @SuppressWarnings("unchecked")
    public static <T extends ParseObject> T reload(T object) {
        try {
            return (T) ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /** A phone number that no user has, of the form the login screen builds: dial code and digits. */
    public static String newPhoneNumber() {
        try {
            while (true) {
                String number = "1555" + (1000000 + random.nextInt(9000000));
                if (ParseQuery.getQuery(PFUser.class).whereEqualTo("username", number).count() == 0)
                    return number;
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs a new user up with a finished profile, who has opened the app; the user stays signed
     * in.
     */
    public static PFUser signUp(String fullName, int gender) throws ParseException {
        PFUser user = new PFUser(newPhoneNumber());
        user.setFullName(fullName);
        user.setGender(gender);
        user.setBirthday("1", "1", "1990");
        user.setUserCode(fullName.replace(" ", "").toLowerCase() + random.nextInt(1000));
        user.setLatestOpenDate(new Date());
        user.signUp();
        return user;
    }

    public static void logIn(PFUser user) throws ParseException {
        PFUser.logIn(user.getUsername(), AppConstant.PASS);
    }

    /**
     * The push channel: the payloads that SendPush recorded for this user, oldest first. Signs
     * in as the user, as the user's device would be.
     */
    public static List<JSONObject> pushesFor(PFUser user) throws ParseException {
        logIn(user);
        List<JSONObject> pushes = new ArrayList<>();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Push");
        query.whereEqualTo("userID", user.getObjectId());
        query.orderByAscending("createdAt");
        for (ParseObject push : query.find())
            pushes.add(push.getJSONObject("data"));
        return pushes;
    }

    /** Hands a payload to the app's PushReceiver as the device's push channel does. */
    public static void deliver(JSONObject data) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("com.parse.Data", data.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
