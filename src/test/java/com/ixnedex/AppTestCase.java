package com.ixnedex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.ixnedex.model.PFUser;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import bolts.Task;
import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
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

    /**
     * Parse, EventBus and ButterKnife's click debouncing keep their state in statics, which
     * outlive each test's Application. A click's re-enabling dies with the test's looper, and
     * screens a test leaves open would otherwise still hear the next test's events, so the
     * background work that the test started is let finish first; its answers to the main thread
     * are dropped with the test's looper. Parse's command cache is dropped before Parse: it never
     * started its connectivity listener here.
     */
    @After
    public void resetStatics() throws Exception {
        Field network = Class.forName("com.parse.ParseRequest").getDeclaredField("NETWORK_EXECUTOR");
        network.setAccessible(true);
        List<ThreadPoolExecutor> pools = Arrays.asList((ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR,
                (ThreadPoolExecutor) network.get(null), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            boolean idle = true;
            for (ThreadPoolExecutor pool : pools)
                idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            quiet = idle ? quiet + 1 : 0;
        }
        Field click = DebouncingOnClickListener.class.getDeclaredField("enabled");
        click.setAccessible(true);
        click.set(null, true);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field queue = Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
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

    /** A new phone number of the form the login screen builds: dial code and digits. */
    public static String newPhoneNumber() {
        return "1555" + (1000000 + random.nextInt(9000000));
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
