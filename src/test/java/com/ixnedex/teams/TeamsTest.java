/*
 * Drives the home, team creation, joining, team view and admin screens through Robolectric against
 * the back end used by AppTestCase. Helpers here save teams, alarms and pending users, and open
 * screens the way the system would: open keeps each controller in screens so that close can pause,
 * stop and destroy it, and next opens whatever screen another one started. Screens load and save
 * off the main thread, so most checks poll with await. Class names added to the set from refused()
 * make those classes' requests fail, which exercises the failure toasts and spinners. An
 * address-book provider keeps every cursor it hands out, so tests can check that each screen
 * closed them.
 */
package com.ixnedex.teams;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnedex.AppConstant;
import com.ixnedex.AppGlobal;
import com.ixnedex.AppPreference;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.chat.ChatTest;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.eventbus.UpdateTeamScreenEvent;
import com.ixnedex.model.ActiveAlarm;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.model.TeamMember;
import com.ixnedex.services.TeamChatAlarmNotifyService;
import com.ixnedex.ui.activity.AddTeamMemberActivity;
import com.ixnedex.ui.activity.CreateTeamActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.JoinTeamActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.SearchUserActivity;
import com.ixnedex.ui.activity.ShowAllActivity;
import com.ixnedex.ui.activity.TeamCodeActivity;
import com.ixnedex.ui.activity.WelcomeActivity;
import com.parse.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** Home, and creating, joining, viewing and editing a team: members, admins and the team code. */
public class TeamsTest extends AppTestCase {

    /**
     * Controllers of the screens opened through open, in opening order;
     * teamScreenLoadsAfterFailedLoad takes the last one to pause and resume it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Source of team numbers and of name suffixes, so that runs against the same back end do not
     * find teams or users left from earlier runs.
     */
    private final Random random = new Random();
    /** What other threads (a service's timer) threw, once catchThrown is called. */
    private final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<>());
    /**
     * The handler in place when the test instance was built, kept so that uncatchThrown can put it
     * back.
     */
    private final Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Only the service test calls this. After it, any thread that dies with an exception adds it
     * to thrown instead of reaching the earlier handler.
     */
    void catchThrown() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
    }

    @After
    public void uncatchThrown() {
        // Runs after every test; when catchThrown was not called, this just sets back the same
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(uncaught);
    }

    /** The address book, keeping each cursor it hands out. */
    public static class KeptContacts extends Contacts {
        /**
         * Static because Robolectric creates the provider instance itself; keptContacts clears it
         * before each registration.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the parent returns is recorded and passed on unchanged.
            Cursor cursor = super.query(uri, projection, selection, args, order);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Arguments alternate name and number. The address book is filled first, then KeptContacts is
     * registered for the contacts authority so later queries are recorded. The list is cleared
     * first so cursors from an earlier test do not count.
     */
    public static void keptContacts(String... nameThenNumber) {
        phoneContacts(nameThenNumber);
        KeptContacts.cursors.clear();
        Robolectric.setupContentProvider(KeptContacts.class, ContactsContract.AUTHORITY);
    }

    /** The screen closed each address-book cursor it opened. */
    public static void assertCursorsClosed() {
        // An empty list would pass the loop with nothing checked, so at least one query is
        // required.
        assertFalse(KeptContacts.cursors.isEmpty());
        for (Cursor cursor : KeptContacts.cursors)
            assertTrue(cursor.isClosed());
    }

    /**
     * Someone invited by phone number who has no account. The record is saved at once so its id
     * can go on a team.
     */
    static PFPendingUser pending(String name, String number) throws ParseException {
        PFPendingUser user = new PFPendingUser();
        user.setName(name);
        user.addPendingFriendPhoneNums(asList(number));
        user.save();
        return user;
    }

    /** A team of the members (in order), then the admin, if any, as its only admin. */
    PFTeam team(String name, PFUser admin, PFUser... members) throws ParseException {
        PFTeam team = new PFTeam();
        team.setTeamName(name);
        // A five-digit number in [10000, 65536) that no saved team already has.
        team.setTeamNumber(freeNumber(10000, 65536));
        for (PFUser member : members)
            team.addTeamMembers(asList(member.getObjectId()));
        // A null admin leaves the team with no admin at all; homeAppliesTeamRules needs such a
        // team.
        if (admin != null) {
            team.addTeamMembers(asList(admin.getObjectId()));
            team.addTeamAdmins(asList(admin.getObjectId()));
        }
        team.save();
        return team;
    }

    /** A team number in [from, to) that no team has. */
    int freeNumber(int from, int to) throws ParseException {
        // Draws again until a count query finds no team with that number. For example, with from
        // 10000 and to 65536, from + nextInt(55536) ranges over 10000 to 65535.
        while (true) {
            int number = from + random.nextInt(to - from);
            if (PFTeam.getQuery().whereEqualTo("teamNumber", number).count() == 0)
                return number;
        }
    }

    /** The types of the pushes SendPush recorded for the user (signs in as the user). */
    static List<Integer> pushTypes(PFUser user) {
        // The checked exception is rethrown unchecked so that this can be called inside await
        // lambdas.
        List<Integer> types = new ArrayList<>();
        try {
            for (JSONObject push : pushesFor(user))
                types.add(push.getInt("type"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return types;
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and makes the screen visible, so the
        // returned activity is ready for clicks.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    void close(Activity activity) {
        // Matches by identity; an activity not opened through open is left as it is.
        for (ActivityController<?> screen : screens)
            if (screen.get() == activity) {
                // Returns right after the removal, so the for-each never steps past a changed
                // list.
                screen.pause().stop().destroy();
                screens.remove(screen);
                return;
            }
    }

    /** The screen that `from` started last, opened as the system would. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric hands each started intent out once, so every started screen can be taken
        // only once. The class check fails at once if the wrong screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The team screen as the home screen's team cell opens it, with `listed` in its list. */
    EditTeamActivity teamScreen(PFTeam team, String listed) {
        // Clearing all sticky events first makes the screen read this EditTeamEvent, not one left
        // by an earlier screen or test.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.EDIT));
        // No intent is given; the screen takes its team from the sticky event.
        EditTeamActivity screen = open(EditTeamActivity.class, null);
        // Also past its first timed refresh (0.5 s), which reads the signed-in user.
        settle(1000);
        // An empty listed string matches as soon as the screen has loaded, for tests that do not
        // care about the list.
        await(() -> rows(screen, R.id.memberLst).contains(listed));
        return screen;
    }

    /** The names in a list's rows, each followed by ";". */
    static String rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        StringBuilder names = new StringBuilder();
        // Each row is built fresh from the adapter, so the text comes from the list's data rather
        // than the rows on screen. A list with no adapter gives "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.append(text(list.getAdapter().getView(i, null, list), R.id.userName)).append(';');
        return names.toString();
    }

    static View row(Activity screen, int listId, String name) {
        return row((ListView) screen.findViewById(listId), name);
    }

    /** Long-presses the member's row; false while the list (being reloaded) lacks it. */
    static boolean longPress(EditTeamActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.memberLst);
        View row = row(screen, R.id.memberLst, name);
        // Gives the listener's own result, so true means it handled the long press.
        return row != null && list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
    }

    static void type(Activity screen, int id, String text, int action) {
        // Setting the text and then firing the editor action stands in for typing and pressing the
        // keyboard's action key. The callers use search or done.
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        field.onEditorAction(action);
    }

    static void choose(int optionId) {
        // Ticks the option in the latest dialog, then presses its right button to confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(optionId).performClick();
        dialog.findViewById(R.id.btn_right).performClick();
        // A dialog's views are not attached here, so ButterKnife's re-enabling of clicks, posted
        // through the button, never runs (a device runs it on the next frame).
        clicksEnabled();
    }

    static void sayYes() {
        // Confirms the latest yes/no dialog, as leaving a team and deleting a picture both ask.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth).performClick();
    }

    // ---- home ----

    /** An active once-alarm, as the owner's phone saves it, ending `minutes` from now. */
    static PFAlarm alarm(PFUser owner, int minutes) throws ParseException {
        // The end is minutes since midnight now plus the given minutes. For example, at 23:50 with
        // 20 minutes, 1430 + 20 = 1450 gives hour 24 % 24 = 0, minute 10, and an end time of 1450.
        Calendar now = Calendar.getInstance();
        // endTime keeps the sum (past 1440 late at night), as the windows don't wrap midnight.
        int end = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes;
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(owner);
        alarm.setUserID(owner.getObjectId());
        alarm.setAlarmHourEnd(end / 60 % 24);
        alarm.setAlarmMinuteEnd(end % 60);
        alarm.setAlarmEndTime(end);
        // A one-time alarm, marked active so that the home screen counts it.
        alarm.setWeeks(AppConstant.ALARM_ONCE);
        alarm.setAlarmStatus(true);
        alarm.save();
        return alarm;
    }

    @Test
    public void homeShowsWhoWakesTeamsAndAlarmTile() throws Exception {
        PFUser mate = signUp("Bilal Haddad", 0), friend = signUp("Karim Nasser", 0), stranger = signUp("Zed Stranger", 0);
        PFUser me = signUp("Yusuf Ali", 0);
        me.addFriends(asList(friend.getObjectId()));
        me.save();
        PFTeam team = team("Fajr Squad", me, mate);
        alarm(mate, 10);
        alarm(friend, 120);
        alarm(stranger, 10);

        // The welcome screen is opened and must start the home screen, which is then opened from
        // that intent.
        MainActivity home = next(open(WelcomeActivity.class, null), MainActivity.class);
        ViewGroup now = (ViewGroup) home.findViewById(R.id.wakeNowContainer);
        ViewGroup soon = (ViewGroup) home.findViewById(R.id.wakeSoonContainer);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridTeam);
        // Beside them, the rows may show others of the back end's special team that the home joins.
        await(() -> child(now, R.id.name, "Bilal Haddad") != null && child(soon, R.id.name, "Karim Nasser") != null
                && child(grid, R.id.teamName, "Fajr Squad") != null);
        assertNull(child(now, R.id.name, "Zed Stranger"));
        // The last cell of the now row is the add-friend cell, placed after every person.
        assertEquals("Add friend", text(now.getChildAt(now.getChildCount() - 1), R.id.name));

        // A team cell opens the team screen and leaves the tapped team in the sticky
        // EditTeamEvent.
        child(grid, R.id.teamName, "Fajr Squad").performClick();
        next(home, EditTeamActivity.class);
        assertEquals(team.getObjectId(), EventBus.getDefault().getStickyEvent(EditTeamEvent.class).team.getObjectId());
        home.findViewById(R.id.layout_buildTeam).performClick();
        next(home, CreateTeamActivity.class);
        home.findViewById(R.id.layout_joinTeam).performClick();
        next(home, JoinTeamActivity.class);

        View tile = home.findViewById(R.id.layout_alarmInfo);
        // With no active alarm of the user's own, the tile offers to set one; tapping it turns the
        // pager to its second page.
        await(() -> text(tile, R.id.txt_alarmInfo).equals("Set\nalarm"));
        tile.performClick();
        assertEquals(1, home.contentPager.getCurrentItem());

        // An alarm of mine rang and was snoozed: SelfAlarmActivity records it and asks for a refresh.
        PFAlarm mine = alarm(me, 600);
        // The saved active alarm keeps the end time modulo 1440, so an end of 1450, for example,
        // is stored as 10.
        new AppPreference(home).saveActiveAlarmArray(new ArrayList<>(asList(new ActiveAlarm(mine.getAlarmEndTime() % 1440, true))));
        AppGlobal.MainFragmentNeedRefresh = true;
        // Idling the main looper runs any queued main-thread work before the home tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to the home tab reloads it with the refresh flag set, so the tile now offers
        // to dismiss.
        home.findViewById(R.id.tab_home).performClick();
        await(() -> text(tile, R.id.txt_alarmInfo).equals("Dismiss\nalarm"));
        tile.performClick();
        // Dismissing turns the alarm off on the back end and empties the saved active-alarm list.
        await(() -> !reload(mine).getAlarmStatus());
        assertTrue(new AppPreference(home).getActiveAlarmArray().isEmpty());
    }

    /** MainFragment's own rules: an admin for a team with none; the back end's special team by gender. */
    @Test
    public void homeAppliesTeamRules() throws Exception {
        // The two users differ in signUp's second argument, and that difference decides which
        // special team each of them joins.
        PFUser other = signUp("Other Member", 0), man = signUp("Ahmad Man", 0), woman = signUp("Aisha Woman", 1);
        PFTeam noAdmin = team("No Admin", null, other, man);
        // Both special teams are looked up by their fixed team numbers, without interpreting them.
        PFTeam men = PFTeam.getQuery().whereEqualTo("teamNumber", 60246).getFirst();
        PFTeam women = PFTeam.getQuery().whereEqualTo("teamNumber", 40797).getFirst();

        logIn(man);
        MainActivity his = open(MainActivity.class, null);
        // His home must both add him to one special team and make him the only admin of the team
        // that had none.
        await(() -> reload(men).getTeamMembers().contains(man.getObjectId())
                && reload(noAdmin).getTeamAdmins().equals(asList(man.getObjectId())));
        close(his);
        // His home's second load may still be joining; it joins whoever is signed in then.
        settle(0);
        logIn(woman);
        open(MainActivity.class, null);
        await(() -> reload(women).getTeamMembers().contains(woman.getObjectId()));
        // Each user ends up in exactly one of the two special teams, never both.
        assertFalse(reload(men).getTeamMembers().contains(woman.getObjectId()));
        assertFalse(reload(women).getTeamMembers().contains(man.getObjectId()));
    }

    // ---- create a team ----

    @Test
    public void createTeamFromContactsAndSearch() throws Exception {
        // A random suffix keeps this account's name unique, so the search result and the list's
        // first row can only be this user.
        String saraName = "Sara Salem" + random.nextInt(1000000);
        PFUser bilal = signUp("Bilal Haddad", 0), sara = signUp(saraName, 1);
        String patNumber = newPhoneNumber(), nadiaNumber = newPhoneNumber(), hanaNumber = newPhoneNumber();
        PFPendingUser pat = pending("Pat", patNumber);
        PFUser me = signUp("Omar Farouk", 0);
        // Bilal's number is his account's username in displayed form, so he is listed by his
        // account's full name. Pat's number belongs to an existing pending user, so the row shows
        // that record's name. Nadia and Hana have new numbers.
        keptContacts("Bilal", shown(bilal.getUsername()), "Pat P", patNumber, "Nadia", nadiaNumber, "Hana", hanaNumber);

        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.layout_buildTeam).performClick();
        CreateTeamActivity create = next(home, CreateTeamActivity.class);
        // Expected order: the matched account first, then the existing pending user, then contacts
        // with no record, in address-book order.
        await(() -> rows(create, R.id.lst_friends).equals("Bilal Haddad;Pat;Nadia;Hana;"));
        // The cursors must already be closed once the list is on screen.
        assertCursorsClosed();
        for (String name : asList("Bilal Haddad", "Pat", "Nadia", "Hana"))
            row(create, R.id.lst_friends, name).performClick();
        create.findViewById(R.id.friends).performClick();
        SearchUserActivity search = next(create, SearchUserActivity.class);
        // The search is by the user's code. Picking the result and going back puts that user first
        // in the create screen's list.
        type(search, R.id.searchName, sara.getUserCode(), EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(search, R.id.lstUser).contains(saraName + ";"));
        row(search, R.id.lstUser, saraName).performClick();
        search.onBackPressed();
        assertTrue(rows(create, R.id.lst_friends).startsWith(saraName + ";"));
        String name = "Dawn Squad " + random.nextInt(1000000);
        ((EditText) create.findViewById(R.id.teamName)).setText(name);
        shadowOf(create).clickMenuItem(R.id.create_team);
        await(create::isFinishing);

        PFTeam team = PFTeam.getQuery().whereEqualTo("full_name", name).getFirst();
        // The creator is the only admin. The members are the creator and the two accounts, while
        // the three numbers without accounts become pending members.
        assertEquals(asList(me.getObjectId()), team.getTeamAdmins());
        assertEquals(3, team.getTeamMembers().size());
        assertTrue(team.getTeamMembers().containsAll(asList(me.getObjectId(), bilal.getObjectId(), sara.getObjectId())));
        // Each new pending user is on the team, however their saves were ordered.
        PFPendingUser nadia = PFPendingUser.getUserQuery().whereContainedIn("phones", asList(nadiaNumber)).getFirst();
        PFPendingUser hana = PFPendingUser.getUserQuery().whereContainedIn("phones", asList(hanaNumber)).getFirst();
        assertEquals(3, team.getPendingTeamMembers().size());
        assertTrue(team.getPendingTeamMembers().containsAll(asList(pat.getObjectId(), nadia.getObjectId(), hana.getObjectId())));
        // Any number from 1 to 65535 is accepted here.
        assertTrue(team.getTeamNumber() >= 1 && team.getTeamNumber() <= 65535);
        // One SMS invite goes to every pending member's number, joined by ";" in list order, as a
        // single smsto intent.
        assertEquals("smsto:" + patNumber + ";" + nadiaNumber + ";" + hanaNumber, shadowOf(create).getNextStartedActivity().getDataString());
        // Both account members receive a team-add push, polled because sending is asynchronous.
        await(() -> pushTypes(bilal).contains(AppConstant.TEAM_ADD_NOTIF) && pushTypes(sara).contains(AppConstant.TEAM_ADD_NOTIF));
    }

    /** No contacts at all (an OR of no queries threw) and no name typed. */
    @Test
    public void createTeamWithNoContacts() throws Exception {
        PFUser me = signUp("Idris Bello", 0);
        // No arguments gives an empty address book.
        phoneContacts();
        CreateTeamActivity create = open(CreateTeamActivity.class, null);
        shadowOf(create).clickMenuItem(R.id.create_team);
        await(create::isFinishing);

        PFTeam team = PFTeam.getQuery().whereContainedIn("members", asList(me.getObjectId())).getFirst();
        // With no name typed, the team gets the default name "Team Fajr".
        assertEquals("Team Fajr", team.getTeamName());
        assertEquals(asList(me.getObjectId()), team.getTeamAdmins());
        // With no pending members, no SMS invite is started.
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    // ---- join a team ----

    @Test
    public void joinByCode() throws Exception {
        // A team whose only member is its admin.
        PFTeam team = team("Morning Crew", signUp("Hamza Karim", 0));
        // A five-digit number that no team has, used to test the not-found answer.
        int unknown = freeNumber(10000, 65536);
        PFUser me = signUp("Zaid Noor", 0);

        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.layout_joinTeam).performClick();
        JoinTeamActivity join = next(home, JoinTeamActivity.class);
        // Three digits are rejected at once with a toast, before any lookup.
        type(join, R.id.txt_code, "123", EditorInfo.IME_ACTION_DONE);
        assertEquals("Team code must be 5 digits", ShadowToast.getTextOfLatestToast());
        type(join, R.id.txt_code, String.valueOf(unknown), EditorInfo.IME_ACTION_DONE);
        // The unknown code is looked up off the main thread; the screen stays open after the
        // not-found toast.
        await(() -> "Team is not exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());
        // The right code adds the signed-in user to the team and closes the screen.
        type(join, R.id.txt_code, String.valueOf(team.getTeamNumber()), EditorInfo.IME_ACTION_DONE);
        await(join::isFinishing);
        assertTrue(reload(team).getTeamMembers().contains(me.getObjectId()));
    }

    // ---- team code, with a team number under 10000 (shown unpadded, joined by 5 digits) ----

    @Test
    public void shareTeamCodeAndJoinWithIt() throws Exception {
        PFUser friend = signUp("Yahya Amin", 0);
        PFTeam team = team("Small Number", signUp("Anas Rahman", 0));
        // The number is reset below 10000 after team() picked a five-digit one, and saved before
        // the team screen opens.
        team.setTeamNumber(freeNumber(1, 10000));
        team.save();

        // An empty string to wait for, since this test does not look at the member list.
        EditTeamActivity teamScreen = teamScreen(team, "");
        teamScreen.findViewById(R.id.teamCode).performClick();
        TeamCodeActivity codeScreen = next(teamScreen, TeamCodeActivity.class);
        String code = text(codeScreen.getWindow().getDecorView(), R.id.txt_code);
        // The team screen shows the same code in brackets.
        assertTrue(text(teamScreen.getWindow().getDecorView(), R.id.txt_team_code).contains("(" + code + ")"));
        codeScreen.findViewById(R.id.lbl_copy).performClick();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = codeScreen.getSystemService(ClipboardManager.class);
        // The clipboard holds exactly the code and nothing more.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        codeScreen.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(codeScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the code sentence.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Our team code is " + code));

        // Another user joins with the code read from the screen, which must lead to the same team.
        logIn(friend);
        JoinTeamActivity join = open(JoinTeamActivity.class, null);
        type(join, R.id.txt_code, code, EditorInfo.IME_ACTION_DONE);
        await(join::isFinishing);
        assertTrue(reload(team).getTeamMembers().contains(friend.getObjectId()));
    }

    // ---- view a team ----

    @Test
    public void viewTeamShowAllRenameAndLeave() throws Exception {
        PFUser one = signUp("Adam One", 0), two = signUp("Adam Two", 0), three = signUp("Adam Three", 0);
        PFPendingUser pal = pending("Pending Pal", newPhoneNumber());
        PFUser me = signUp("Musa Idris", 0);
        // The signed-in user is admin. Three accounts are members, the first of them also an
        // admin, and one pending member is added.
        PFTeam team = team("Fajr Four", me, one, two, three);
        team.addPendingTeamMembers(asList(pal.getObjectId()));
        team.addTeamAdmins(asList(one.getObjectId()));
        team.save();

        MainActivity home = open(MainActivity.class, null);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridTeam);
        await(() -> child(grid, R.id.teamName, "Fajr Four") != null);
        child(grid, R.id.teamName, "Fajr Four").performClick();
        EditTeamActivity screen = next(home, EditTeamActivity.class);
        View shown = screen.getWindow().getDecorView();
        // Past the screen's first timed refresh (0.5 s), which lost pending members at times.
        long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled);
        // Show-all is visible for this team, and the list shows three rows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.showAll).getVisibility());
        assertEquals("Fajr Four", text(shown, R.id.teamName));
        assertEquals("Team Code (" + team.getTeamNumber() + ")", text(shown, R.id.txt_team_code));
        assertEquals("4 persons", text(shown, R.id.teamSize));
        assertEquals(3, ((ListView) screen.findViewById(R.id.memberLst)).getAdapter().getCount());
        // The admin's row, recycled for the pending member, drops the admin label.
        ListView list = (ListView) screen.findViewById(R.id.memberLst);
        // The second admin's row must show the admin label before it is reused.
        View recycled = row(list, "Adam One");
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.txt_admin).getVisibility());
        // Passing the admin's row as the recycled view for the pending member's position makes the
        // adapter rebind it. The label must then be hidden, or a reused row would show a pending
        // member as an admin.
        for (int i = 0; i < 4; i++)
            if (((TeamMember) list.getAdapter().getItem(i)).memberType == AppConstant.MEMBER_PENDING_USER)
                list.getAdapter().getView(i, recycled, list);
        assertEquals("Pending Pal", text(recycled, R.id.userName));
        assertEquals(View.GONE, recycled.findViewById(R.id.txt_admin).getVisibility());

        screen.findViewById(R.id.showAll).performClick();
        ShowAllActivity all = next(screen, ShowAllActivity.class);
        // The show-all screen lists all three accounts and the pending member.
        assertTrue(asList(rows(all, R.id.lst_members).split(";"))
                .containsAll(asList("Adam One", "Adam Two", "Adam Three", "Pending Pal")));

        // Renaming goes through the edit menu, the dialog's rename item, then typing and pressing
        // done, after which the new name must be saved.
        shadowOf(screen).clickMenuItem(R.id.edit_team);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AppConstant.CHANGE_TEAM_NAME);
        type(screen, R.id.teamName, "Fajr Renamed", EditorInfo.IME_ACTION_DONE);
        await(() -> "Fajr Renamed".equals(reload(team).getTeamName()));

        // Leaving asks for confirmation, then closes the screen and removes the user from the
        // team's members.
        screen.findViewById(R.id.leaveTeam).performClick();
        sayYes();
        await(screen::isFinishing);
        assertFalse(reload(team).getTeamMembers().contains(me.getObjectId()));
    }

    @Test
    public void changeAndDeleteTeamPicture() throws Exception {
        PFTeam team = team("Picture Team", signUp("Yunus Hadi", 0));
        EditTeamActivity screen = teamScreen(team, "");
        // With the camera permission granted, the avatar dialog's item 1 starts an image capture
        // at once instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.teamAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The result carries a small bitmap under "data", as a camera app's thumbnail result does;
        // the screen must then save it as the team's avatar.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> reload(team).getAvatar() != null);

        screen.findViewById(R.id.teamAvatar).performClick();
        // Item 2 deletes the picture after confirmation; the avatar is then removed from the team
        // and the image view is cleared.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        sayYes();
        await(() -> reload(team).getAvatar() == null);
        assertNull(((ImageView) screen.findViewById(R.id.teamAvatar)).getDrawable());
    }

    /** A load whose member queries failed holds back no later load's list, timed or not. */
    @Test
    public void teamScreenLoadsAfterFailedLoad() throws Exception {
        PFUser mate = signUp("Omar Mate", 0), late = signUp("Lutfi Late", 0);
        PFTeam team = team("Retry Team", signUp("Sami Owner", 0), mate);
        EditTeamActivity screen = teamScreen(team, "Omar Mate;");
        // teamScreen opened this screen last, so its controller is at the end of screens.
        ActivityController<?> controller = screens.get(screens.size() - 1);
        ListView list = (ListView) screen.findViewById(R.id.memberLst);
        // Set of class names whose requests will fail while they are in it.
        Set<String> refused = refused();
        // A load fails, then the timed refresh (restarted by a resume) finds the member added since.
        refused.addAll(asList("_User", "PendingUser"));
        ShadowToast.reset();
        EventBus.getDefault().post(new UpdateTeamScreenEvent(true));
        // The failed load is expected to show two toasts.
        await(() -> ShadowToast.shownToastCount() == 2);
        refused.clear();
        PFTeam grown = reload(team);
        grown.addTeamMembers(asList(late.getObjectId()));
        grown.save();
        // Pausing and resuming restarts the timed refresh, which must now list both members in
        // spite of the earlier failure.
        controller.pause().resume();
        await(() -> list.getCount() == 2);
        // The timed refresh fails, then a load.
        refused.addAll(asList("_User", "PendingUser"));
        ShadowToast.reset();
        controller.pause().resume();
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(list.getAdapter().getCount(), list.getCount());  // the emptied list is redrawn
        refused.clear();
        EventBus.getDefault().post(new UpdateTeamScreenEvent(true));
        // After a load that succeeds, no spinner may be left showing.
        awaitNoSpinner();
        close(screen);
    }

    // ---- add members ----

    @Test
    public void addMembersFromContacts() throws Exception {
        PFUser bilal = signUp("Bilal Tarek", 0), mate = signUp("Tariq Mate", 0);
        PFTeam team = team("Add Team", signUp("Salim Owner", 0), mate);
        String nadiaNumber = newPhoneNumber(), hanaNumber = newPhoneNumber();
        // Bilal's contact uses his username in displayed form, so he must be added as a member
        // rather than as a pending user.
        keptContacts("Bilal", shown(bilal.getUsername()), "Nadia", nadiaNumber, "Hana", hanaNumber);

        EditTeamActivity screen = teamScreen(team, "Tariq Mate;");
        // The size reads one person before the add and must read four after.
        assertEquals("1 person", text(screen, R.id.teamSize));
        screen.findViewById(R.id.addUser).performClick();
        AddTeamMemberActivity add = next(screen, AddTeamMemberActivity.class);
        await(() -> rows(add, R.id.lst_friends).equals("Bilal Tarek;Nadia;Hana;"));
        assertCursorsClosed();
        for (String name : asList("Bilal Tarek", "Nadia", "Hana"))
            row(add, R.id.lst_friends, name).performClick();
        shadowOf(add).clickMenuItem(R.id.addFriend);
        await(add::isFinishing);

        PFTeam saved = reload(team);
        assertTrue(saved.getTeamMembers().contains(bilal.getObjectId()));
        // No pending record is created for the account's number.
        assertEquals(0, PFPendingUser.getUserQuery().whereContainedIn("phones", asList(bilal.getUsername())).count());
        PFPendingUser nadia = PFPendingUser.getUserQuery().whereContainedIn("phones", asList(nadiaNumber)).getFirst();
        PFPendingUser hana = PFPendingUser.getUserQuery().whereContainedIn("phones", asList(hanaNumber)).getFirst();
        assertEquals(2, saved.getPendingTeamMembers().size());
        assertTrue(saved.getPendingTeamMembers().containsAll(asList(nadia.getObjectId(), hana.getObjectId())));
        // The SMS invite goes only to the two numbers without accounts.
        assertEquals("smsto:" + nadiaNumber + ";" + hanaNumber, shadowOf(add).getNextStartedActivity().getDataString());
        // The list shows three of the four, in the order their two queries answered.
        await(() -> rows(screen, R.id.memberLst).split(";").length == 3);
        assertEquals("4 persons", text(screen, R.id.teamSize));   // Tariq, Bilal, Nadia and Hana
        // The added account receives a team-add push.
        await(() -> pushTypes(bilal).contains(AppConstant.TEAM_ADD_NOTIF));
    }

    /** Contacts not allowed: no list yet, and typing a search changes nothing. */
    @Test
    public void addMembersSearchWithoutContacts() throws Exception {
        PFTeam team = team("Search Team", signUp("Hadi Salem", 0));
        // ADD mode tells AddTeamMemberActivity which team to add to.
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.ADD));
        AddTeamMemberActivity add = open(AddTeamMemberActivity.class, null);
        ((EditText) add.findViewById(R.id.contactSearch)).setText("Na");
        assertNull(((ListView) add.findViewById(R.id.lst_friends)).getAdapter());
    }

    /**
     * A failed lookup closes the spinner and shows why; a failed invitee save, shown too, adds no id,
     * and the team is still saved (added to, or created).
     */
    @Test
    public void addMembersFailuresAreShown() throws Exception {
        PFTeam team = team("Failing Add", signUp("Rami Owner", 0));
        phoneContacts("Nadia", newPhoneNumber());
        Set<String> refused = refused();
        // Each class in turn is refused. The screen must still close its spinner and show the
        // failure message, and the refusal is cleared before the next pass.
        for (String failing : asList("_User", "PendingUser")) {
            refused.add(failing);
            ShadowToast.reset();
            EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.ADD));
            AddTeamMemberActivity add = open(AddTeamMemberActivity.class, null);
            awaitNoSpinner();
            assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
            close(add);
            refused.clear();
        }
        // The last sticky EditTeamEvent from the loop is still posted, so this screen adds to the
        // same team.
        AddTeamMemberActivity add = open(AddTeamMemberActivity.class, null);
        CreateTeamActivity create = open(CreateTeamActivity.class, null);
        String name = "Failing Create " + random.nextInt(1000000);
        ((EditText) create.findViewById(R.id.teamName)).setText(name);
        // In both screens Nadia is picked and pending-user saves are refused. The screen still
        // finishes, shows the failure and saves the team.
        for (Activity screen : asList(add, create)) {
            await(() -> rows(screen, R.id.lst_friends).equals("Nadia;"));
            row(screen, R.id.lst_friends, "Nadia").performClick();
            refused.add("PendingUser");
            ShadowToast.reset();
            shadowOf(screen).clickMenuItem(screen == add ? R.id.addFriend : R.id.create_team);
            await(screen::isFinishing);
            assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
            refused.clear();
        }
        // getList on the stored key checks the saved field itself: the failed invitee's id is
        // absent on both teams.
        assertEquals(asList(), reload(team).getList("pending_members"));
        assertEquals(asList(), PFTeam.getQuery().whereEqualTo("full_name", name).getFirst().getList("pending_members"));
    }

    /** The team chat's alarm prompts: restarted by the system (no intent), then for a team of one. */
    @Test
    public void teamAlarmPromptsWithNoOneToPoll() throws Exception {
        // The service's timer runs on another thread, so what it throws is caught here instead of
        // crashing unseen.
        catchThrown();
        ServiceController<TeamChatAlarmNotifyService> prompts = Robolectric.buildService(TeamChatAlarmNotifyService.class).create();
        // A null intent is what the system passes when it restarts the service. The second start,
        // with an empty member list, is the team of one.
        prompts.get().onStartCommand(null, 0, 1);
        prompts.get().onStartCommand(new Intent().putStringArrayListExtra("team_members", new ArrayList<>()), 0, 2);
        Thread.sleep(1000);   // past the first poll (0.5 s)
        prompts.destroy();
        // The list's text is the failure message, so any throws show up in the report.
        assertTrue(thrown.toString(), thrown.isEmpty());
    }

    // ---- admins ----

    /** The admin long-presses the member and picks an option; returns the member's push. */
    JSONObject adminActs(PFTeam team, PFUser admin, PFUser member, int option, int pushType) throws Exception {
        // Signs in as the admin and opens the team screen. Because the list reloads, it retries
        // the long press until the member's row is there. A save is proven by updatedAt moving
        // past the value read before acting. It then waits for the member's push and returns the
        // newest one.
        logIn(admin);
        EditTeamActivity screen = teamScreen(reload(team), member.getFullName());
        // Read before acting, so that the await after choose can only pass on a newer save.
        Date before = reload(team).getUpdatedAt();
        await(() -> longPress(screen, member.getFullName()));
        choose(option);
        await(() -> reload(team).getUpdatedAt().after(before));
        close(screen);
        await(() -> pushTypes(member).contains(pushType));
        List<JSONObject> pushes = pushesFor(member);
        return pushes.get(pushes.size() - 1);
    }

    /** Whether a long press on the admin's row opens a dialog; null while not listed. */
    static Boolean manages(EditTeamActivity screen) {
        Dialog last = ShadowDialog.getLatestDialog();
        // A new latest dialog means the long press opened the manage dialog. Null while the row is
        // not listed keeps the callers' await polling.
        return longPress(screen, "Ridwan Admin") ? ShadowDialog.getLatestDialog() != last : null;
    }

    @Test
    public void makeAdminRevokeAndRemove() throws Exception {
        PFUser member = signUp("Nabil Member", 0), me = signUp("Ridwan Admin", 0);
        PFTeam team = team("Admin Team", me, member);

        // Each time, the member's team screen is open when the admin acts and the push comes.
        logIn(member);
        // On the member's own screen, long-pressing the admin's row opens no dialog while the
        // member is not an admin.
        EditTeamActivity theirs = teamScreen(reload(team), "Ridwan Admin");
        assertEquals(false, manages(theirs));
        JSONObject push = adminActs(team, me, member, R.id.option_make_admin, AppConstant.TEAM_ADMIN_NOTIF);
        assertTrue(reload(team).getTeamAdmins().contains(member.getObjectId()));
        // Delivery shows notification 100 with the admin text, and the open screen then lets the
        // member manage the admin's row.
        deliver(push);
        assertEquals("Ridwan made you admin of Admin Team", shadowOf(shadowOf(
                theirs.getSystemService(NotificationManager.class)).getNotification(100)).getContentText());
        await(() -> Boolean.TRUE.equals(manages(theirs)));
        close(theirs);

        logIn(member);
        EditTeamActivity again = teamScreen(reload(team), "Ridwan Admin");
        // Revoking leaves the creator as the only admin; after delivery, the member's open screen
        // stops offering the manage dialog.
        push = adminActs(team, me, member, R.id.option_revoke_admin, AppConstant.TEAM_ADMIN_REVOKE);
        assertEquals(asList(me.getObjectId()), reload(team).getTeamAdmins());
        deliver(push);
        await(() -> Boolean.FALSE.equals(manages(again)));
        close(again);

        logIn(member);
        EditTeamActivity last = teamScreen(reload(team), "Ridwan Admin");
        // Removal leaves the admin as the only member, and delivering the push closes the member's
        // open team screen.
        push = adminActs(team, me, member, R.id.option_remove_from_team, AppConstant.TEAM_USER_REMOVED);
        assertEquals(asList(me.getObjectId()), reload(team).getTeamMembers());
        deliver(push);
        assertTrue(last.isFinishing());

        // Added to another team later: the team screen its notification opens stays open.
        PFTeam next = team("Next Team", me, member);
        logIn(member);
        // A team-add push for the new team, built with ChatTest's payload helper, is delivered to
        // the member.
        deliver(ChatTest.payload(AppConstant.TEAM_ADD_NOTIF, me, member, next.getObjectId()));
        Intent opened = shadowOf(shadowOf(last.getSystemService(NotificationManager.class)).getNotification(100).contentIntent).getSavedIntent();
        // The screen opened from the notification's saved intent must list the admin and stay
        // open, unaffected by the earlier removal.
        EditTeamActivity added = open(EditTeamActivity.class, opened);
        await(() -> rows(added, R.id.memberLst).contains("Ridwan Admin"));
        assertFalse(added.isFinishing());
    }
}
