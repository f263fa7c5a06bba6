/*
 * Checks three start-up paths: the launcher's terms link, the icon font behind a toolbar arrow,
 * and a sign-up reaching the backend. Each test builds its activity through Robolectric's setup,
 * which runs the lifecycle up to resumed, and reads what that activity started through its shadow.
 */
package com.ixnedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.TutorialActivity;
import com.ixnedex.ui.activity.WebActivity;
import com.ixnedex.ui.activity.WelcomeActivity;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTermsAndAgreement() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // isShown needs the button and every ancestor to be visible, not only the button.
        assertTrue(welcome.findViewById(R.id.btnAgreeAndContinue).isShown());

        welcome.findViewById(R.id.termsOfUse).performClick();

        // getNextStartedActivity consumes the intent; if the click started nothing it returns
        // null, and the next line fails with a NullPointerException.
        Intent web = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page address travels as the "loadUrl" extra of the started intent.
        assertEquals("http://www.morning-alarm.example/terms-of-use/", web.getStringExtra("loadUrl"));
    }

    /** A toolbar's back arrow is drawn from the icon font, which the app's assets must hold. */
    @Test
    public void toolbarBackArrowHasItsFont() {
        TutorialActivity screen = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // The cast fails with ClassCastException if the navigation icon is any other kind of
        // drawable.
        IconicsDrawable arrow = (IconicsDrawable) ((Toolbar) screen.findViewById(R.id.toolbar)).getNavigationIcon();

        assertEquals(GoogleMaterial.Icon.gmd_keyboard_arrow_left, arrow.getIcon());
        // A null typeface here means the font could not be loaded for this context.
        assertNotNull(arrow.getIcon().getTypeface().getTypeface(screen));
    }

    @Test
    public void userSignsUpOnTheBackEnd() throws Exception {
        PFUser user = signUp("Amina Yusuf", 1);

        // The query goes to the backend, not to the local current user, so it proves the record
        // was stored.
        ParseQuery<PFUser> query = ParseQuery.getQuery(PFUser.class);
        query.whereEqualTo("username", user.getUsername());
        List<PFUser> found = query.find();

        // Exactly one match is required, so a duplicate account under the same username also
        // fails.
        assertEquals(1, found.size());
        assertEquals("Amina Yusuf", found.get(0).getFullName());
    }
}
