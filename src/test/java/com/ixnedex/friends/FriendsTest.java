/*
 * Exercises the friends, profile, personal settings, help and invite screens under Robolectric
 * against the backend, creating users with signUp and reading saved state back with reload.
 * Screens are reached the way a user reaches them: startMain logs in and passes through the
 * welcome screen, setting() opens the settings tab, and next() builds whichever activity was last
 * started, using the intent that started it. Failures are forced by putting names into the set
 * refused() returns, and slow answers by an interceptor. Tests then check the toast text, that no
 * spinner is left, and what the server holds.
 */
package com.ixnedex.friends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.eventbus.GetUserProfileEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFFollow;
import com.ixnedex.model.PFPendingUser;
import com.ixnedex.model.PFUser;
import com.ixnedex.teams.TeamsTest;
import com.ixnedex.ui.activity.AddFriendActivity;
import com.ixnedex.ui.activity.ChatActivity;
import com.ixnedex.ui.activity.FriendActivity;
import com.ixnedex.ui.activity.InviteActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.SearchUserActivity;
import com.ixnedex.ui.activity.TutorialActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.ixnedex.ui.activity.WebActivity;
import com.ixnedex.ui.activity.WelcomeActivity;
import com.ixnedex.ui.fragment.SettingFragment;
import com.parse.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Friends, profiles, my settings, help and invites. */
public class FriendsTest extends AppTestCase {

    /** The users my Follows row lists (none without one). */
    private static List<String> follows(PFUser me) {
        // Reads the user's Follows row by owner id, and the owner check confirms the match. Any
        // ParseException, including the one getFirst throws when no row matches, yields an empty
        // list, so an await on the result keeps polling.
        try {
            PFFollow follow = PFFollow.getQuery().whereEqualTo("owner_userID", me.getObjectId()).getFirst();
            assertEquals(me.getObjectId(), follow.getOwner().getObjectId());
            return follow.getFollowers();
        } catch (ParseException e) {
            return new ArrayList<>();
        }
    }

    /** The launcher, which takes a signed-in user home. */
    private static MainActivity startMain(PFUser me) throws ParseException {
        // Logs in first so the welcome screen, built next, finds a signed-in user and starts the
        // main screen; next() asserts that it did.
        logIn(me);
        return next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
    }

    /** A view of the setting tab, after the user opens that tab. */
    private static View setting(MainActivity main, int id) {
        click(main.findViewById(R.id.tab_setting));
        // Fragments are searched after the click, since the tab's fragment is only there once the
        // tab is open; the first SettingFragment supplies the view, and finding none fails the
        // test.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SettingFragment) return f.getView().findViewById(id);
        throw new AssertionError("no setting tab");
    }

    /** A tap; then the main looper runs, as ButterKnife takes no second tap before that. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next activity the source started, asserts its class, and builds the new
        // activity from that same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void chooseInLatestDialog(int item) {
        // Clicks the item at that index in the newest list dialog; index 0 is the first entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** The user lookup (an OR of numbers on _User) answers 1.5 s late, as on a slow network. */
    private static void slowUserLookup() throws Exception {
        // The interceptor sees every request, but only a request to the user class has its body
        // copied, so every other request passes straight through.
        intercept(chain -> {
            ByteArrayOutputStream query = new ByteArrayOutputStream();  // finds are sent as POST
            if (chain.getRequest().getUrl().endsWith("classes/_User")) chain.getRequest().getBody().writeTo(query);
            try {
                // For other URLs the buffer stays empty and never contains the OR marker; a
                // matching lookup sleeps 1,500 ms before proceeding, and an interrupt aborts it as
                // a RuntimeException.
                if (query.toString("UTF-8").contains("$or")) Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return chain.proceed(chain.getRequest());
        });
    }

    /** Adding friends from contacts: the pending lookup answers first, yet registered contacts still show. */
    @Test
    public void contactsBecomeFriendsOrInvitedPendingUsers() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser omar = signUp("Omar Said", 0);
        PFUser me = signUp("Bilal Khan", 0);
        PFPendingUser invited = new PFPendingUser();     // Omar, invited before he signed up
        invited.setName("Omar");
        invited.addPendingFriendPhoneNums(Arrays.asList(omar.getUsername()));
        invited.save();
        // The invited pending user sits in the user's pending list, holding the number of someone
        // who has since signed up.
        me.addPendingFriends(Arrays.asList(invited.getObjectId()));
        me.save();
        // Two fresh numbers that belong to no user, so these contacts show as not registered.
        String sara = newPhoneNumber(), hind = newPhoneNumber();
        TeamsTest.keptContacts("Amina", shown(amina.getUsername()), "Omar", shown(omar.getUsername()), "Sara", shown(sara), "Hind", shown(hind));
        // Installed before any screen starts, so the delay covers the contact lookup those screens
        // trigger.
        slowUserLookup();

        MainActivity main = startMain(me);
        LinearLayout wakeNow = (LinearLayout) main.findViewById(R.id.wakeNowContainer);
        // The container fills asynchronously, so the test waits for at least one child before
        // tapping the last one.
        await(() -> wakeNow.getChildCount() > 0);
        click(wakeNow.getChildAt(wakeNow.getChildCount() - 1));     // "Add friend"
        AddFriendActivity add = next(main, AddFriendActivity.class);
        ListView list = (ListView) add.findViewById(R.id.lst_friends);
        await(() -> row(list, "Amina Yusuf") != null);
        // Contact cursors must be closed once the list has loaded.
        TeamsTest.assertCursorsClosed();
        // Four contacts minus the one already a friend gives three rows: one registered user and
        // two numbers without an account.
        assertEquals(3, list.getAdapter().getCount());                        // Omar is a friend now
        assertEquals("Not on Fajr WakeUp", ((TextView) row(list, "Sara").findViewById(R.id.userCode)).getText());
        // Picks the registered contact and both unregistered ones; the menu item then handles all
        // three.
        click(row(list, "Amina Yusuf").findViewById(R.id.layer));
        click(row(list, "Sara").findViewById(R.id.layer));
        click(row(list, "Hind").findViewById(R.id.layer));
        shadowOf(add).clickMenuItem(R.id.addFriend);
        await(add::isFinishing);

        Intent sms = shadowOf(add).getNextStartedActivity();
        // Both unregistered numbers go into one SMS, joined by a semicolon after smsto:.
        assertEquals(Uri.parse("smsto:" + sara + ";" + hind), sms.getData());
        assertTrue(sms.getStringExtra("sms_body").contains("Bilal Khan"));
        // Both new pending users, however their saves were ordered.
        await(() -> reload(me).getFriends().size() == 2 && reload(me).getPendingFriends().size() == 2);
        PFUser saved = reload(me);
        // The old invite's id is gone from the pending list, because its user is a friend now.
        assertFalse(saved.getPendingFriends().contains(invited.getObjectId()));
        assertEquals(new HashSet<>(Arrays.asList(omar.getObjectId(), amina.getObjectId())),
                new HashSet<>(saved.getFriends()));                             // the server keeps no order
        // Finds, among the user's pending ids, the pending user named after the contact; its only
        // phone number must be the one the contact had.
        PFPendingUser pending = PFPendingUser.getUserQuery().whereContainedIn("objectId", saved.getPendingFriends()).whereEqualTo("name", "Sara").getFirst();
        assertEquals(Arrays.asList(sara), pending.getPendingFriendPhoneNumbers());
    }

    /** A failed lookup or pending-user save is shown; nothing is typed into a list not there, nor a null id saved. */
    @Test
    public void failedLookupOrPendingSaveIsShown() throws Exception {
        PFUser me = signUp("Huda Ali", 1);
        // One contact with a fresh number, and read access granted, so the screen goes straight to
        // loading contacts.
        phoneContacts("Sara", shown(newPhoneNumber()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Set<String> refused = refused();
        // With PendingUser refused from the start, the screen's first lookup fails and must show
        // its error.
        refused.add("PendingUser");
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        awaitNoSpinner();
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.contactSearch)).setText("Sa");
        // Pressing add while no list has loaded must not throw; reaching the next line is the
        // check.
        shadowOf(add).clickMenuItem(R.id.addFriend);

        // Second round: the load succeeds, and only afterwards is PendingUser refused, so the
        // failure hits the pending-user save alone.
        refused.clear();
        add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ListView list = (ListView) add.findViewById(R.id.lst_friends);
        await(() -> list.getAdapter() != null);
        click(row(list, "Sara").findViewById(R.id.layer));
        refused.add("PendingUser");
        // Reset so the toast asserted below can only come from the save.
        ShadowToast.reset();
        shadowOf(add).clickMenuItem(R.id.addFriend);
        await(add::isFinishing);
        settle(0);
        // No pending id was added, not even a null one from the failed save.
        assertEquals(new ArrayList<String>(), reload(me).getPendingFriends());
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
    }

    /** A user found by code is picked, handed back, and added; a phone without contacts still loads. */
    @Test
    public void searchResultIsAddedAsFriend() throws Exception {
        PFUser zaid = signUp("Zaid Noor", 0);
        // A nanoTime suffix makes the code unique, so the search below returns exactly one result.
        zaid.setUserCode("zaid" + System.nanoTime());
        zaid.save();
        PFUser me = signUp("Huda Ali", 1);
        // Read access with no contacts added: the screen must still set its adapter.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ListView contacts = (ListView) add.findViewById(R.id.lst_friends);
        await(() -> contacts.getAdapter() != null);

        click(add.findViewById(R.id.friends));
        SearchUserActivity search = next(add, SearchUserActivity.class);
        EditText box = (EditText) search.findViewById(R.id.searchName);
        box.setText(zaid.getUserCode());
        // The IME search action starts the search the way the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lstUser);
        await(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        click(row(results, "Zaid Noor").findViewById(R.id.layer));
        assertTrue(((CheckBox) row(results, "Zaid Noor").findViewById(R.id.checkbox)).isChecked());
        // Back returns the pick to the add screen, where the same user then shows checked among
        // the contacts.
        search.onBackPressed();

        assertTrue(((CheckBox) row(contacts, "Zaid Noor").findViewById(R.id.checkbox)).isChecked());
        shadowOf(add).clickMenuItem(R.id.addFriend);
        // Polls the server copy of the user until its friends include the picked user's id.
        await(() -> reload(me).getFriends().contains(zaid.getObjectId()));

        ActivityController<SearchUserActivity> again = Robolectric.buildActivity(SearchUserActivity.class).setup();
        again.pause().stop().destroy();                 // e.g. turned, not left by back
        // The activity must be off the bus after destroy, even though onBackPressed never ran.
        assertFalse(EventBus.getDefault().isRegistered(again.get()));
    }

    /** My friends → a friend's profile: what it shows, follow saved, messaging. */
    @Test
    public void friendsProfileIsShownAndFollowed() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        amina.setOutGoingWakes(2);
        amina.setIncomingWakes(3);
        amina.save();
        Calendar start = Calendar.getInstance();
        // The alarm is set 75 minutes ahead, so the countdown reads 1 hour 15 minutes, or 14 if
        // the minute turns over before it is shown.
        start.add(Calendar.MINUTE, 75);
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(amina);
        alarm.setUserID(amina.getObjectId());
        alarm.setAlarmStatus(true);
        alarm.setWeeks("8");
        alarm.setAlarmHourStart(start.get(Calendar.HOUR_OF_DAY));
        alarm.setAlarmMinuteStart(start.get(Calendar.MINUTE));
        // End time in minutes after midnight; for example, 11:15 gives 11 * 60 + 15 = 675.
        alarm.setAlarmEndTime(start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE));
        alarm.save();
        PFUser me = signUp("Bilal Khan", 0);
        // Only one friend, so the friends list must hold exactly one row.
        me.addFriends(Arrays.asList(amina.getObjectId()));
        me.save();

        MainActivity main = startMain(me);
        click(setting(main, R.id.friends));
        FriendActivity friends = next(main, FriendActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.lst_members);
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(row(list, "Amina Yusuf"), 0, 0);
        UserProfileActivity profile = next(friends, UserProfileActivity.class);
        TextView alarmText = (TextView) profile.findViewById(R.id.alarmText);
        // Waiting for non-empty alarm text lets the profile's lookups finish before the other
        // fields are read.
        await(() -> alarmText.length() > 0);

        assertEquals("Amina Yusuf", text(profile, R.id.userName));
        assertEquals(amina.getUserCode(), text(profile, R.id.userCode));
        // Outgoing 2 plus incoming 3 gives the total of 5.
        assertEquals("5", text(profile, R.id.totalAction));
        assertEquals("Online", text(profile, R.id.activeStatus));
        // If adding 75 minutes crossed midnight, the alarm falls on the next day and the profile
        // shows dashes instead.
        if (start.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            assertTrue(alarmText.getText().toString(), alarmText.getText().toString().matches("1 hour 1[45] minutes"));
        else
            assertEquals("---", alarmText.getText().toString());  // tomorrow's alarms are not shown

        // Following saves a Follows row whose followers list is exactly the friend's id.
        click(profile.findViewById(R.id.following));
        await(() -> follows(me).equals(Arrays.asList(amina.getObjectId())));
        click(profile.findViewById(R.id.messaging));
        assertEquals(ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** A profile whose lookups or follow save fail shows the error, leaves no spinner and no follow unsaved. */
    @Test
    public void profileFailuresAreShown() throws Exception {
        PFUser amina = signUp("Amina Yusuf", 1);
        PFUser me = signUp("Bilal Khan", 0);
        Set<String> refused = refused();
        // Three passes: the alarm lookup failing, the follow lookup failing, and null for no
        // failure; each pass builds a fresh profile from a sticky event.
        for (String failing : new String[]{"AlarmLists", "Follows", null}) {
            refused.clear();
            if (failing != null) refused.add(failing);
            ShadowToast.reset();
            EventBus.getDefault().postSticky(new GetUserProfileEvent(amina));
            UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
            awaitNoSpinner();
            // A toast appears only on the failing passes; with nothing refused, the latest toast
            // stays null after the reset.
            assertEquals(failing == null ? null : "Service unavailable", ShadowToast.getTextOfLatestToast());
            // Without knowing my follow record, following would make a second one.
            assertEquals(!"Follows".equals(failing), profile.findViewById(R.id.following).isEnabled());
            if (failing == null) {
                // On the clean pass the follow save is refused first, so the error shows; once the
                // refusal is lifted, the same tap saves the follow.
                refused.add("Follows");
                click(profile.findViewById(R.id.following));
                awaitNoSpinner();
                assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
                refused.clear();
                click(profile.findViewById(R.id.following));
                await(() -> follows(me).equals(Arrays.asList(amina.getObjectId())));
            }
        }
    }

    /** My name (first two words) and user code through the input dialog, then shared. */
    @Test
    public void myNameAndCodeAreSaved() throws Exception {
        PFUser me = signUp("Bilal Khan", 0);
        // A nanoTime suffix keeps the code from matching one already taken.
        String code = "bilal" + System.nanoTime();
        MainActivity main = startMain(me);

        click(setting(main, R.id.userName));
        // Item 0 of the menu edits the name and item 1 the code; both use the same edit field and
        // OK button.
        chooseInLatestDialog(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_userName)).setText("Ann Marie Lee");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        click(setting(main, R.id.userCode));
        chooseInLatestDialog(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_userName)).setText(code);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));

        // Polls until the code reaches the server, then checks that the name was cut so "Ann Marie
        // Lee" became "Ann Marie".
        await(() -> code.equals(reload(me).getUserCode()));
        assertEquals("Ann Marie", reload(me).getFullName());
        assertEquals("Ann Marie", ((TextView) setting(main, R.id.userName)).getText().toString());
        click(setting(main, R.id.iconShare));
        // The share goes through a chooser whose wrapped intent carries the text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Marie"));
    }

    /** My picture: the gallery needs no camera permission; the camera asks for it. */
    @Test
    public void pictureFromGalleryOrCameraThenDeleted() throws Exception {
        PFUser me = signUp("Bilal Khan", 0);
        MainActivity main = startMain(me);
        View avatar = setting(main, R.id.profileAvatar);

        click(avatar);
        // Item 0 is the gallery: it starts a chooser around a GET_CONTENT intent and asks for no
        // permission.
        chooseInLatestDialog(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertNull(shadowOf(main).getLastRequestedPermission());

        click(avatar);
        // Item 1 is the camera: it requests only the camera permission.
        chooseInLatestDialog(1);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The shadow also records the permission request as a started activity; taking it off here
        // makes the next read return the camera intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Replaying the grant through the activity's callback is what makes it start the camera.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The result carries an 8 by 8 bitmap in the data extra, which the screen saves as the
        // avatar.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        await(() -> reload(me).getAvatar() != null);
        Set<String> refused = refused();
        // With files refused the upload fails: a toast shows, no spinner is left, and the saved
        // avatar stays.
        refused.add("files");
        photo(main, avatar);
        awaitNoSpinner();
        assertEquals("Service unavailable", ShadowToast.getTextOfLatestToast());
        settle(0);
        assertTrue(reload(me).getAvatar() != null);                // a failed change keeps the picture
        refused.clear();

        click(avatar);
        // Item 2 removes the picture once btn_rigth confirms it.
        chooseInLatestDialog(2);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rigth));
        await(() -> reload(me).getAvatar() == null);

        // Clearing the mobile network info takes the device offline; a photo taken then must not
        // leave the spinner up.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        photo(main, avatar);
        awaitNoSpinner();                                           // offline: no spinner left up
    }

    /** A photo taken through the avatar's menu, the camera being allowed. */
    private static void photo(MainActivity main, View avatar) {
        // Only valid once the camera permission has been granted, so the next started activity is
        // the camera and not a permission request.
        click(avatar);
        chooseInLatestDialog(1);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** A help link and the ideas page open their pages. */
    @Test
    public void helpLinkAndIdeasOpenTheirPages() throws Exception {
        MainActivity main = startMain(signUp("Bilal Khan", 0));
        // One page is reached through the tutorial's FAQ button, the other straight from the
        // settings tab; each is checked by the last URL its WebView loaded.
        click(setting(main, R.id.tutorial));
        TutorialActivity help = next(main, TutorialActivity.class);
        click(help.findViewById(R.id.faq));
        WebActivity page = next(help, WebActivity.class);
        assertEquals("http://www.morning-alarm.example/faq/",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        click(setting(main, R.id.idea));
        page = next(main, WebActivity.class);
        assertEquals("http://www.app-site.example/ideas-page/",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static void installed(Intent intent, String pkg) {
        // Registers an activity for the intent so the package manager resolves it; the invite
        // screen shows a row only for intents that resolve.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** "Tell a friend" shows a row per app that is there; a row shares the invite text. */
    @Test
    public void inviteRowsShareThroughTheAppsThatAreThere() throws Exception {
        // Only two apps are registered, a send-text intent bound to one package and an smsto:
        // intent, so the other three rows stay hidden.
        installed(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"), "com.whatsapp");
        installed(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")), "com.android.mms");
        MainActivity main = startMain(signUp("Bilal Khan", 0));
        click(setting(main, R.id.tell_friend));
        InviteActivity invite = next(main, InviteActivity.class);

        assertTrue(invite.findViewById(R.id.linear_whatsapp).isShown());
        assertTrue(invite.findViewById(R.id.linear_message).isShown());
        assertFalse(invite.findViewById(R.id.linear_facebook).isShown());
        assertFalse(invite.findViewById(R.id.linear_twitter).isShown());
        assertFalse(invite.findViewById(R.id.linear_mail).isShown());
        click(invite.findViewById(R.id.whatsapp_invite));
        Intent share = shadowOf(invite).getNextStartedActivity();
        // The share goes to the registered package, and its text opens with the invite greeting
        // followed by the user's name.
        assertEquals("com.whatsapp", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Add me on Fajr WakeUp! \nBilal Khan"));
        click(invite.findViewById(R.id.message_invite));
        // The message row puts the invite in sms_body, which must name the user.
        assertTrue(shadowOf(invite).getNextStartedActivity().getStringExtra("sms_body").contains("Bilal Khan"));
    }
}
