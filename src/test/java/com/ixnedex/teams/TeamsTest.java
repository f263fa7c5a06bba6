package com.ixnedex.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnedex.AppConstant;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.AddTeamMemberActivity;
import com.ixnedex.ui.activity.CreateTeamActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.JoinTeamActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.SearchUserActivity;
import com.ixnedex.ui.activity.ShowAllActivity;
import com.ixnedex.ui.activity.TeamCodeActivity;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** Jobs J15-J20: create, join, view and edit a team, add members, admins, share the code. */
public class TeamsTest extends AppTestCase {

    static final List<ActivityController<?>> screens = new ArrayList<>();
    static final Random random = new Random();

    /** Each test is a fresh app process: no subscribers or sticky events of earlier screens. */
    @Before
    public void freshProcess() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Contacts.rows.clear();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        screens.clear();
    }

    // ---- the device and the back end ----

    /** The phone's address book, as ContactsContract serves it: rows {name, number}, no photos. */
    public static class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor cursor;
            if (path.equals("/contacts")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (int i = 0; i < rows.size(); i++)
                    cursor.addRow(new Object[]{String.valueOf(i + 1), rows.get(i)[0], "1"});
            } else if (path.equals("/data/phones")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                cursor.addRow(new Object[]{rows.get(Integer.parseInt(args[0]) - 1)[1]});
            } else {
                return null;
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Names and numbers in the address book; the user has allowed the app to read it. */
    static void phoneContacts(String... nameThenNumber) {
        for (int i = 0; i < nameThenNumber.length; i += 2)
            Contacts.rows.add(new String[]{nameThenNumber[i], nameThenNumber[i + 1]});
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** "15551234567" as an address book writes it: "+1 (555) 123-4567". */
    static String formatted(String number) {
        return "+1 (" + number.substring(1, 4) + ") " + number.substring(4, 7) + "-" + number.substring(7);
    }

    /**
     * A user who has finished sign-up and opened the app; stays signed in. Readable by all, as
     * Parse made users in the app's time (the running server may still keep new users private).
     */
    static PFUser person(String name, int gender) throws ParseException {
        PFUser user = signUp(name, gender);
        ParseACL acl = new ParseACL(user);
        acl.setPublicReadAccess(true);
        user.setACL(acl);
        user.setLatestOpenDate(new Date());
        user.save();
        return user;
    }

    static PFTeam team(String name, int number, List<String> members, List<String> admins) throws ParseException {
        PFTeam team = new PFTeam();
        team.setTeamName(name);
        team.setTeamNumber(number);
        team.addTeamMembers(members);
        if (admins != null)
            team.addTeamAdmins(admins);
        team.save();
        return team;
    }

    /** A team number in [from, to) that no team has. */
    static int freeNumber(int from, int to) throws ParseException {
        while (true) {
            int number = from + random.nextInt(to - from);
            if (PFTeam.getQuery().whereEqualTo("teamNumber", number).count() == 0)
                return number;
        }
    }

    /** The object as the server now holds it. */
    @SuppressWarnings("unchecked")
    static <T extends ParseObject> T reload(T object) {
        try {
            return (T) ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /** The push types SendPush recorded for the user (signs in as the user). */
    static List<Integer> pushTypes(PFUser user, String teamId) {
        List<Integer> types = new ArrayList<>();
        try {
            for (JSONObject push : pushesFor(user))
                if (teamId.equals(push.optString("teamID")))
                    types.add(push.getInt("type"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return types;
    }

    static JSONObject lastPush(PFUser user) throws ParseException {
        List<JSONObject> pushes = pushesFor(user);
        return pushes.get(pushes.size() - 1);
    }

    // ---- the screens ----

    static void close(Activity screen) {
        for (ActivityController<?> controller : screens)
            if (controller.get() == screen) {
                controller.pause().stop().destroy();
                screens.remove(controller);
                return;
            }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen that `from` started last, opened as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** The team screen as the home screen's team cell opens it, once its members are listed. */
    static EditTeamActivity teamScreen(PFTeam team, String member) {
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.EDIT));
        EditTeamActivity screen = open(EditTeamActivity.class, null);
        // Past its first timed refresh (at 0.5 s), which reads the signed-in user.
        long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled && rows(screen, R.id.memberLst).contains(member));
        return screen;
    }

    /** The text of each row of a list, joined. */
    static String rows(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            text.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.userName)).getText()).append(';');
        return text.toString();
    }

    static View row(Activity screen, int listId, String name) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.userName)).getText().toString().equals(name))
                return row;
        }
        return null;
    }

    static boolean adminLabelShown(EditTeamActivity screen, String name) {
        View row = row(screen, R.id.memberLst, name);
        return row != null && row.findViewById(R.id.txt_admin).getVisibility() == View.VISIBLE;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Long-presses the member's row; false while the list (being reloaded) lacks it. */
    static boolean longPress(EditTeamActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.memberLst);
        View row = row(screen, R.id.memberLst, name);
        return row != null && list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
    }

    static void type(Activity screen, int id, String text, int action) {
        EditText field = (EditText) screen.findViewById(id);
        field.setText(text);
        field.onEditorAction(action);
    }

    static void chooseInDialog(int optionId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(optionId).performClick();
        dialog.findViewById(R.id.btn_right).performClick();
    }

    static void sayYes() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth).performClick();
    }

    // ---- J15 ----

    @Test
    public void createTeamFromContactsAndSearch() throws Exception {
        PFUser bilal = person("Bilal Haddad", 0);
        PFUser sara = person("Sara Salem", 1);
        PFPendingUser pat = new PFPendingUser();
        pat.setName("Pat");
        String patNumber = newPhoneNumber(), nadiaNumber = newPhoneNumber();
        pat.addPendingFriendPhoneNums(Arrays.asList(patNumber));
        pat.save();
        PFUser me = person("Omar Farouk", 0);
        phoneContacts("Bilal", formatted(bilal.getUsername()), "Pat P", patNumber, "Nadia", nadiaNumber);

        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.layout_buildTeam).performClick();
        CreateTeamActivity create = next(home, CreateTeamActivity.class);
        await(() -> rows(create, R.id.lst_friends).equals("Bilal Haddad;Pat;Nadia;"));
        for (String name : Arrays.asList("Bilal Haddad", "Pat", "Nadia"))
            row(create, R.id.lst_friends, name).performClick();

        create.findViewById(R.id.friends).performClick();
        SearchUserActivity search = next(create, SearchUserActivity.class);
        type(search, R.id.searchName, sara.getUserCode(), EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(search, R.id.lstUser).contains("Sara Salem"));
        row(search, R.id.lstUser, "Sara Salem").performClick();
        search.onBackPressed();
        assertTrue(rows(create, R.id.lst_friends).startsWith("Sara Salem;"));

        String name = "Dawn Squad " + random.nextInt(1000000);
        ((EditText) create.findViewById(R.id.teamName)).setText(name);
        shadowOf(create).clickMenuItem(R.id.create_team);
        await(create::isFinishing);

        PFTeam team = PFTeam.getQuery().whereEqualTo("full_name", name).getFirst();
        assertEquals(Arrays.asList(me.getObjectId()), team.getTeamAdmins());
        assertTrue(team.getTeamMembers().containsAll(Arrays.asList(me.getObjectId(), bilal.getObjectId(), sara.getObjectId())));
        assertEquals(3, team.getTeamMembers().size());
        PFPendingUser nadia = PFPendingUser.getUserQuery().whereContainedIn("phones", Arrays.asList(nadiaNumber)).getFirst();
        assertEquals("Nadia", nadia.getName());
        assertEquals(Arrays.asList(pat.getObjectId(), nadia.getObjectId()), team.getPendingTeamMembers());
        assertTrue(team.getTeamNumber() >= 1 && team.getTeamNumber() <= 65535);
        Intent sms = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + patNumber + ";" + nadiaNumber, sms.getDataString());

        await(() -> pushTypes(bilal, team.getObjectId()).contains(AppConstant.TEAM_ADD_NOTIF)
                && pushTypes(sara, team.getObjectId()).contains(AppConstant.TEAM_ADD_NOTIF));
    }

    /** No contacts on the phone (CreateTeamActivity built an OR of no queries) and no name typed. */
    @Test
    public void createTeamWithNoContacts() throws Exception {
        PFUser me = person("Idris Bello", 0);
        phoneContacts();
        CreateTeamActivity create = open(CreateTeamActivity.class, null);
        shadowOf(create).clickMenuItem(R.id.create_team);
        await(create::isFinishing);

        PFTeam team = PFTeam.getQuery().whereContainedIn("members", Arrays.asList(me.getObjectId())).getFirst();
        assertEquals("Team Fajr", team.getTeamName());
        assertEquals(Arrays.asList(me.getObjectId()), team.getTeamAdmins());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    // ---- J16 ----

    @Test
    public void joinByCode() throws Exception {
        PFUser owner = person("Hamza Karim", 0);
        PFTeam team = team("Morning Crew", freeNumber(10000, 65536), Arrays.asList(owner.getObjectId()), Arrays.asList(owner.getObjectId()));
        int unknown = freeNumber(10000, 65536);
        PFUser me = person("Zaid Noor", 0);

        MainActivity home = open(MainActivity.class, null);
        home.findViewById(R.id.layout_joinTeam).performClick();
        JoinTeamActivity join = next(home, JoinTeamActivity.class);
        type(join, R.id.txt_code, "123", EditorInfo.IME_ACTION_DONE);
        assertEquals("Team code must be 5 digits", ShadowToast.getTextOfLatestToast());
        type(join, R.id.txt_code, "", EditorInfo.IME_ACTION_DONE);
        assertEquals("Please input team code.", ShadowToast.getTextOfLatestToast());
        type(join, R.id.txt_code, String.valueOf(unknown), EditorInfo.IME_ACTION_DONE);
        await(() -> "Team is not exist.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(join.isFinishing());

        type(join, R.id.txt_code, String.valueOf(team.getTeamNumber()), EditorInfo.IME_ACTION_DONE);
        await(join::isFinishing);
        assertTrue(reload(team).getTeamMembers().contains(me.getObjectId()));
    }

    // ---- J20, with a team number under 10000 (JOBS J16: shown unpadded, joined with 5 digits) ----

    @Test
    public void shareTeamCodeAndJoinWithIt() throws Exception {
        PFUser friend = person("Yahya Amin", 0);
        PFUser owner = person("Anas Rahman", 0);
        PFTeam team = team("Small Number", freeNumber(1, 10000), Arrays.asList(owner.getObjectId()), Arrays.asList(owner.getObjectId()));

        EditTeamActivity teamScreen = teamScreen(team, "");
        teamScreen.findViewById(R.id.teamCode).performClick();
        TeamCodeActivity codeScreen = next(teamScreen, TeamCodeActivity.class);
        String shown = ((TextView) codeScreen.findViewById(R.id.txt_code)).getText().toString();
        assertTrue(((TextView) teamScreen.findViewById(R.id.txt_team_code)).getText().toString().contains(shown));
        codeScreen.findViewById(R.id.lbl_copy).performClick();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) codeScreen.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(shown, copied);
        codeScreen.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(codeScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Our team code is " + shown));

        logIn(friend);
        JoinTeamActivity join = open(JoinTeamActivity.class, null);
        type(join, R.id.txt_code, copied, EditorInfo.IME_ACTION_DONE);
        await(join::isFinishing);
        assertTrue(reload(team).getTeamMembers().contains(friend.getObjectId()));
    }

    // ---- J17 ----

    @Test
    public void viewTeamShowAllRenameAndLeave() throws Exception {
        List<String> members = new ArrayList<>();
        for (String name : Arrays.asList("Adam One", "Adam Two", "Adam Three"))
            members.add(person(name, 0).getObjectId());
        PFPendingUser pending = new PFPendingUser();
        pending.setName("Pending Pal");
        pending.addPendingFriendPhoneNums(Arrays.asList(newPhoneNumber()));
        pending.save();
        PFUser me = person("Musa Idris", 0);
        members.add(me.getObjectId());
        PFTeam team = team("Fajr Four", freeNumber(10000, 65536), members, Arrays.asList(me.getObjectId()));
        team.addPendingTeamMembers(Arrays.asList(pending.getObjectId()));
        team.save();

        MainActivity home = open(MainActivity.class, null);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridTeam);
        await(() -> grid.getChildCount() == 3 && text(grid.getChildAt(0), R.id.teamName).equals("Fajr Four"));
        grid.getChildAt(0).performClick();
        EditTeamActivity screen = next(home, EditTeamActivity.class);
        await(() -> screen.findViewById(R.id.showAll).getVisibility() == View.VISIBLE);
        assertEquals("Fajr Four", ((TextView) screen.findViewById(R.id.teamName)).getText().toString());
        assertEquals("Team Code (" + team.getTeamNumber() + ")", ((TextView) screen.findViewById(R.id.txt_team_code)).getText().toString());
        assertEquals("4 persons", ((TextView) screen.findViewById(R.id.teamSize)).getText().toString());
        assertEquals(3, ((ListView) screen.findViewById(R.id.memberLst)).getAdapter().getCount());

        screen.findViewById(R.id.showAll).performClick();
        ShowAllActivity all = next(screen, ShowAllActivity.class);
        // The list is the team screen's own, which its 30 s refresh refills.
        await(() -> Arrays.asList(rows(all, R.id.lst_members).split(";")).containsAll(
                Arrays.asList("Adam One", "Adam Two", "Adam Three", "Pending Pal")));

        shadowOf(screen).clickMenuItem(R.id.edit_team);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(AppConstant.CHANGE_TEAM_NAME);
        assertTrue(screen.findViewById(R.id.teamName).isEnabled());
        type(screen, R.id.teamName, "Fajr Renamed", EditorInfo.IME_ACTION_DONE);
        await(() -> "Fajr Renamed".equals(reload(team).getTeamName()));

        screen.findViewById(R.id.leaveTeam).performClick();
        sayYes();
        await(screen::isFinishing);
        assertFalse(reload(team).getTeamMembers().contains(me.getObjectId()));
    }

    @Test
    public void changeAndDeleteTeamPicture() throws Exception {
        PFUser me = person("Yunus Hadi", 0);
        PFTeam team = team("Picture Team", freeNumber(10000, 65536), Arrays.asList(me.getObjectId()), Arrays.asList(me.getObjectId()));
        EditTeamActivity screen = teamScreen(team, "");
        await(() -> ((TextView) screen.findViewById(R.id.teamSize)).getText().length() > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.teamAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        await(() -> reload(team).getAvatar() != null);

        screen.findViewById(R.id.teamAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        sayYes();
        await(() -> reload(team).getAvatar() == null);
    }

    // ---- J18 ----

    @Test
    public void addMembersFromContacts() throws Exception {
        PFUser bilal = person("Bilal Tarek", 0);
        PFUser mate = person("Tariq Mate", 0);
        PFUser me = person("Salim Owner", 0);
        PFTeam team = team("Add Team", freeNumber(10000, 65536), Arrays.asList(me.getObjectId(), mate.getObjectId()), Arrays.asList(me.getObjectId()));
        String nadiaNumber = newPhoneNumber();
        phoneContacts("Bilal", formatted(bilal.getUsername()), "Nadia", nadiaNumber);

        EditTeamActivity screen = teamScreen(team, "Tariq Mate");
        screen.findViewById(R.id.addUser).performClick();
        AddTeamMemberActivity add = next(screen, AddTeamMemberActivity.class);
        await(() -> rows(add, R.id.lst_friends).equals("Bilal Tarek;Nadia;"));
        row(add, R.id.lst_friends, "Bilal Tarek").performClick();
        row(add, R.id.lst_friends, "Nadia").performClick();
        shadowOf(add).clickMenuItem(R.id.addFriend);
        await(add::isFinishing);

        PFTeam saved = reload(team);
        assertTrue(saved.getTeamMembers().contains(bilal.getObjectId()));
        assertEquals(0, PFPendingUser.getUserQuery().whereContainedIn("phones", Arrays.asList(bilal.getUsername())).count());
        PFPendingUser nadia = PFPendingUser.getUserQuery().whereContainedIn("phones", Arrays.asList(nadiaNumber)).getFirst();
        assertEquals(Arrays.asList(nadia.getObjectId()), saved.getPendingTeamMembers());
        assertEquals("smsto:" + nadiaNumber, shadowOf(add).getNextStartedActivity().getDataString());
        await(() -> rows(screen, R.id.memberLst).contains("Bilal Tarek;"));
        await(() -> pushTypes(bilal, team.getObjectId()).contains(AppConstant.TEAM_ADD_NOTIF));
    }

    // ---- J19 ----

    /** The admin long-presses the member and picks an option; returns the member's push. */
    static JSONObject adminActs(PFTeam team, PFUser admin, PFUser member, int option, int pushType) throws Exception {
        logIn(admin);
        EditTeamActivity screen = teamScreen(reload(team), member.getFullName());
        Date before = reload(team).getUpdatedAt();
        await(() -> longPress(screen, member.getFullName()));
        chooseInDialog(option);
        await(() -> reload(team).getUpdatedAt().after(before));
        close(screen);
        await(() -> pushTypes(member, team.getObjectId()).lastIndexOf(pushType) >= 0);
        return lastPush(member);
    }

    /** Whether a long press on the admin's row opens a dialog there; null while not listed. */
    static Boolean manages(EditTeamActivity screen) {
        Dialog last = ShadowDialog.getLatestDialog();
        return longPress(screen, "Ridwan Admin") ? ShadowDialog.getLatestDialog() != last : null;
    }

    @Test
    public void makeAdminRevokeAndRemove() throws Exception {
        PFUser member = person("Nabil Member", 0);
        PFUser me = person("Ridwan Admin", 0);
        PFTeam team = team("Admin Team", freeNumber(10000, 65536), Arrays.asList(me.getObjectId(), member.getObjectId()), Arrays.asList(me.getObjectId()));

        // Each time the member has the team screen open when the admin acts and the push comes.
        logIn(member);
        EditTeamActivity theirs = teamScreen(reload(team), "Ridwan Admin");
        assertEquals(false, manages(theirs));
        JSONObject push = adminActs(team, me, member, R.id.option_make_admin, AppConstant.TEAM_ADMIN_NOTIF);
        assertEquals(Arrays.asList(me.getObjectId(), member.getObjectId()), reload(team).getTeamAdmins());
        deliver(push);
        assertEquals("Ridwan made you admin of Admin Team",
                shadowOf(shadowOf(theirs.getSystemService(NotificationManager.class)).getNotification(100)).getContentText());
        await(() -> Boolean.TRUE.equals(manages(theirs)));
        close(theirs);

        logIn(member);
        EditTeamActivity again = teamScreen(reload(team), "Ridwan Admin");
        assertEquals(true, manages(again));
        push = adminActs(team, me, member, R.id.option_revoke_admin, AppConstant.TEAM_ADMIN_REVOKE);
        assertEquals(Arrays.asList(me.getObjectId()), reload(team).getTeamAdmins());
        deliver(push);
        await(() -> Boolean.FALSE.equals(manages(again)));
        close(again);

        logIn(member);
        EditTeamActivity last = teamScreen(reload(team), "Ridwan Admin");
        push = adminActs(team, me, member, R.id.option_remove_from_team, AppConstant.TEAM_USER_REMOVED);
        assertEquals(Arrays.asList(me.getObjectId()), reload(team).getTeamMembers());
        deliver(push);
        assertTrue(last.isFinishing());
    }
}
