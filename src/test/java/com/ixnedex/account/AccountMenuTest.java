/*
 * Drives the account dialog of the Setting tab from a signed-in home screen: editing the phone
 * number, logging out and deleting the account. home() builds the screen the way the launcher
 * opens it, and accountOption() walks tab, account row and dialog item in that order. Both tests
 * then follow each started activity with next() and confirm the result on the backend through
 * serverUser(). Each click is followed by a main-looper idle, so the view or dialog the next step
 * needs exists by then.
 */
package com.ixnedex.account;

import static com.ixnedex.account.SignUpTest.next;
import static com.ixnedex.account.SignUpTest.serverUser;
import static com.ixnedex.account.SignUpTest.verifyNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.LoginActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.PhoneSettingActivity;
import com.ixnedex.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account menu of the Setting tab. */
public class AccountMenuTest extends AppTestCase {

    /** The home screen as the launcher opens it for the signed-in user, past its first timed refresh (0.5 s). */
    MainActivity home() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With a user signed in, the launcher goes straight to MainActivity; next() checks that
        // and hands over the intent the home screen is built from.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next(welcome, MainActivity.class)).setup().get();
        settle(1000);
        return home;
    }

    /** Setting tab → account → the given option (0 edit phone, 1 log out, 2 delete). */
    static void accountOption(MainActivity main, int option) {
        main.findViewById(R.id.tab_setting).performClick();
        // Idling runs the work each click posts; without it the account row or the dialog may not
        // exist yet when the next step looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The option index counts the dialog's items from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editPhoneThenLogOutThenSignInWithTheNewNumber() throws Exception {
        PFUser user = signUp("Hana Saleh", 1);
        String oldPhone = user.getUsername();
        // A fresh number, so the change cannot collide with an existing account.
        String newPhone = newPhoneNumber();

        MainActivity main = home();
        accountOption(main, 0);
        PhoneSettingActivity phone = Robolectric.buildActivity(PhoneSettingActivity.class, next(main, PhoneSettingActivity.class)).setup().get();
        // The US entry supplies the dial code, so the number's first character is dropped before
        // typing.
        verifyNumber(phone, "1,US", newPhone.substring(1));
        await(phone::isFinishing);
        // The same object id appears under the new username and none under the old one: the
        // account was renamed, not copied.
        assertEquals(user.getObjectId(), serverUser(newPhone).getObjectId());
        assertNull(serverUser(oldPhone));

        accountOption(main, 1);
        Intent loginIntent = next(main, LoginActivity.class);
        // The local session is already cleared by the time LoginActivity is requested.
        assertNull(PFUser.getCurrentUser());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        verifyNumber(login, "1,US", newPhone.substring(1));
        next(login, MainActivity.class);
        // Signing in with the new number reaches the same account.
        assertEquals(user.getObjectId(), PFUser.getCurrentUser().getObjectId());
    }

    @Test
    public void deleteAccountRemovesTheUserAndShowsLogin() throws Exception {
        PFUser user = signUp("Karim Aziz", 0);

        MainActivity main = home();
        accountOption(main, 2);
        next(main, LoginActivity.class);
        // serverUser throws a checked exception, which the condition lambda cannot pass on, so it
        // is wrapped.
        await(() -> {
            try {
                return serverUser(user.getUsername()) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Logged out, so a relaunch shows the welcome screen, not the deleted user's home.
        await(() -> PFUser.getCurrentUser() == null);
        assertTrue(main.isFinishing());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A signed-in user would have had MainActivity queued after this; null shows the launcher
        // now stays on its own screen.
        shadowOf(welcome).getNextStartedActivity();   // the location request
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
