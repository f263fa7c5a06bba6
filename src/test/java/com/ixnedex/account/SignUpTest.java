/*
 * Covers phone sign-up and log-in, the profile screens that follow, and the launcher for a
 * returning user, against the real backend. loginScreen(), next(), verifyNumber() and serverUser()
 * are static so the other account tests reuse them. loginScreen() reaches LoginActivity as a new
 * user does; verifyNumber() fills country and number, presses NEXT, then types a code and presses
 * the same button again; next() waits for and checks the activity that was started. Results are
 * read back from the server with serverUser() and from PFUser.getCurrentUser().
 */
package com.ixnedex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.BirthdayActivity;
import com.ixnedex.ui.activity.GenderActivity;
import com.ixnedex.ui.activity.LoginActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.NameStoreActivity;
import com.ixnedex.ui.activity.UserCodeActivity;
import com.ixnedex.ui.activity.WebActivity;
import com.ixnedex.ui.activity.WelcomeActivity;
import com.parse.ParseQuery;
import com.sinch.verification.VerificationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Sign up / log in by phone, the profile steps, and the launcher for a returning user. */
public class SignUpTest extends AppTestCase {

    /** The launcher, then "Agree and continue": the login screen a new user sees. */
    static LoginActivity loginScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Consuming the location request here keeps next() below from taking it as the screen
        // after the button.
        shadowOf(welcome).getNextStartedActivity();   // the location request, left unanswered
        welcome.findViewById(R.id.btnAgreeAndContinue).performClick();
        return Robolectric.buildActivity(LoginActivity.class, next(welcome, LoginActivity.class)).setup().get();
    }

    /** The activity this one started, which must be of the given class. */
    static Intent next(Activity from, Class<?> expected) {
        // peekNextStartedActivity leaves the intent queued, so the condition can be checked again
        // and again; getNextStartedActivity then removes it.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class, or the test fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Picks the country, types the number without its dial code, NEXT, then a code and VERIFY. */
    static void verifyNumber(Activity screen, String country, String number) {
        // R.array.CountryCodes entries are matched whole, in the form "1,US", and the spinner is
        // set to the matching index.
        String[] codes = screen.getResources().getStringArray(R.array.CountryCodes);
        ((Spinner) screen.findViewById(R.id.country_spinner)).setSelection(Arrays.asList(codes).indexOf(country));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.telephone_text)).setText(number);
        screen.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // NEXT with a number must reveal the code entry layer.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layer_verify).getVisibility());
        // The code field can be typed in: no spinner left over it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) screen.findViewById(R.id.verify_code)).setText("1234");
        // The same button, now in its verify role, submits the code.
        screen.findViewById(R.id.nextBtn).performClick();
    }

    static PFUser serverUser(String username) throws Exception {
        ParseQuery<PFUser> query = ParseQuery.getQuery(PFUser.class);
        query.whereEqualTo("username", username);
        List<PFUser> found = query.find();
        // Null when no account has that username; the first match if there are several.
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void newNumberSignsUpAndGoesOnToTheProfile() throws Exception {
        String phone = newPhoneNumber();
        LoginActivity login = loginScreen();
        // The dial code comes from the country pick, so the number's first character is left out.
        verifyNumber(login, "1,US", phone.substring(1));

        // A new number goes on to the name step, not home.
        next(login, NameStoreActivity.class);
        PFUser user = serverUser(phone);
        assertNotNull(user);
        // The email is the phone number with a fixed domain appended.
        assertEquals(phone + "@alarmapp.example", user.getEmail());
        // Signing up also leaves the new user signed in on the device.
        assertEquals(user.getObjectId(), PFUser.getCurrentUser().getObjectId());
    }

    /** A verification that answers by itself (no code typed) still signs the number up. */
    @Test
    public void automaticVerificationSignsUp() throws Exception {
        String phone = newPhoneNumber();
        LoginActivity login = loginScreen();
        // The same steps as verifyNumber up to NEXT, but no code is ever typed.
        String[] codes = login.getResources().getStringArray(R.array.CountryCodes);
        ((Spinner) login.findViewById(R.id.country_spinner)).setSelection(Arrays.asList(codes).indexOf("1,US"));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.telephone_text)).setText(phone.substring(1));
        click(login.findViewById(R.id.nextBtn));
        // The listener is a private field, reached by reflection; renaming that field breaks this
        // test.
        Field listener = LoginActivity.class.getDeclaredField("mVerificationListener");
        listener.setAccessible(true);
        ((VerificationListener) listener.get(login)).onVerified();

        next(login, NameStoreActivity.class);
        assertNotNull(serverUser(phone));
    }

    /** A refused log-in (the number's account has another password) or sign-up is shown, and leads nowhere. */
    @Test
    public void refusedLogInOrSignUpShowsTheError() throws Exception {
        String taken = newPhoneNumber(), clashing = newPhoneNumber();
        // taken: the number's account exists with another password, so log-in with it is refused.
        PFUser other = new PFUser(taken);
        other.setPassword("another password");
        other.signUp();
        // clashing: renamed after construction, so the number's own username is free while an
        // account holding its email remains, and signing the number up is refused.
        other = new PFUser(clashing);                   // an account that holds this number's email
        other.setUsername("0" + clashing);
        other.signUp();
        // Creating the two accounts signed the device in; logging out puts every loop run back at
        // the new-user start.
        PFUser.logOut();

        for (String phone : new String[]{taken, clashing}) {
            // Cleared so the wait below sees this run's toast, not the previous run's.
            ShadowToast.reset();
            LoginActivity login = loginScreen();
            verifyNumber(login, "1,US", phone.substring(1));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            settle(0);
            // The progress dialog must be gone once the error is shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Nothing started and nobody signed in: the refusal leads nowhere.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertNull(PFUser.getCurrentUser());
        }
    }

    @Test
    public void existingNumberLogsIn() throws Exception {
        PFUser user = signUp("Omar Haddad", 0);
        // The reminder setting saved on the server is what the later log-in reads to arm the
        // reminder again.
        user.setReminderStatus(true);
        user.save();
        // Logged out, so the launcher treats the device as new and leads to the login screen.
        PFUser.logOut();

        LoginActivity login = loginScreen();
        verifyNumber(login, "1,US", user.getUsername().substring(1));

        next(login, MainActivity.class);
        assertEquals(user.getObjectId(), PFUser.getCurrentUser().getObjectId());
        // The user's 21:00 reminder is armed again on this device.
        AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void emptyNumberIsRefusedAndContactUsOpensTheWebPage() {
        LoginActivity login = loginScreen();
        // NEXT with the number field left empty.
        login.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please input the phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.layer_verify).getVisibility());
        // The button keeps its NEXT label, so no verify step began.
        assertEquals("NEXT", ((Button) login.findViewById(R.id.nextBtn)).getText().toString());

        login.findViewById(R.id.contact_menu).performClick();
        // The contact menu opens a popup in its own window, outside the activity's view tree, so
        // every window the window manager holds is searched; the last match wins, and if none is
        // found the click below fails with a NullPointerException.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        View contactUs = null;
        for (View window : windows.getViews())
            if (window.findViewById(R.id.contactUs) != null)
                contactUs = window.findViewById(R.id.contactUs);
        contactUs.performClick();
        assertEquals("http://www.morningapp.example/contact/", next(login, WebActivity.class).getStringExtra("loadUrl"));
    }

    @Test
    public void profileStepsSaveNameBirthdayCodeAndGender() throws Exception {
        String phone = newPhoneNumber();
        // Signing up directly leaves this user current, so the profile screens start without going
        // through log-in.
        new PFUser(phone).signUp();

        NameStoreActivity name = Robolectric.buildActivity(NameStoreActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.edit_fullName)).setText("Layla Nasser");
        name.findViewById(R.id.nextBtn).performClick();

        BirthdayActivity birthday = Robolectric.buildActivity(BirthdayActivity.class, next(name, BirthdayActivity.class)).setup().get();
        // With nothing typed the birthday is refused with a toast and the screen stays.
        click(birthday.findViewById(R.id.nextBtn));       // nothing typed yet
        assertEquals("Your Birth year is wrong", ShadowToast.getTextOfLatestToast());
        ((EditText) birthday.findViewById(R.id.edit_birthday_Day)).setText("05");
        ((EditText) birthday.findViewById(R.id.edit_birthday_Month)).setText("07");
        ((EditText) birthday.findViewById(R.id.edit_birthday_Year)).setText("1992");
        // Day "05", month "07" and year "1992" are stored as "1992.07.05", year first.
        birthday.findViewById(R.id.nextBtn).performClick();

        UserCodeActivity code = Robolectric.buildActivity(UserCodeActivity.class, next(birthday, UserCodeActivity.class)).setup().get();
        ((EditText) code.findViewById(R.id.userCode)).setText("layla" + phone.substring(7));
        code.findViewById(R.id.nextBtn).performClick();

        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class, next(code, GenderActivity.class)).setup().get();
        gender.findViewById(R.id.btn_female).performClick();

        next(gender, MainActivity.class);
        PFUser user = serverUser(phone);
        assertEquals("Layla Nasser", user.getFullName());
        assertEquals("1992.07.05", user.getBirthday());
        assertEquals("layla" + phone.substring(7), user.getUserCode());
        // Choosing female stores gender 1.
        assertEquals(1, user.getGender());
    }

    @Test
    public void launcherTakesASignedInUserHomeAndRecordsTheOpening() throws Exception {
        PFUser user = signUp("Yusuf Karim", 0);
        // The open date recorded at sign-up, compared against after the launcher runs.
        final Date signedUp = serverUser(user.getUsername()).getLatestOpenDate();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent home = next(welcome, MainActivity.class);
        // The launcher finishes itself once it hands over to home.
        assertTrue(welcome.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        MainActivity main = controller.get();
        // Each tab must be selected once its click has run on the looper.
        for (int tab : new int[]{R.id.tab_home, R.id.tab_alarm, R.id.tab_chat, R.id.tab_setting}) {
            main.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(main.findViewById(tab).isSelected());
        }
        assertEquals(4, main.contentPager.getAdapter().getCount());
        // The opening is recorded asynchronously, so the test waits until the server's date moves
        // past the earlier one.
        await(() -> {
            try {
                return serverUser(user.getUsername()).getLatestOpenDate().after(signedUp);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The rest of the lifecycle is run so the home screen's pause, stop and destroy paths also
        // execute.
        controller.pause().stop().destroy();
    }
}
