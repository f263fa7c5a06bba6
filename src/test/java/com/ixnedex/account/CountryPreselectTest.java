/*
 * Checks that the country found for the device's last known location becomes the login screen's
 * preselected dial code. Each test plants a location in the shadow LocationManager, builds
 * WelcomeActivity, then answers or pre-grants the coarse-location permission and waits for the
 * lookup to fill the static AppGlobal.lstAddreses. dialCodeAfterAgreeing() presses "Agree and
 * continue", builds the LoginActivity that was started and reads the dial code it shows. Because
 * the lookup result is static, it is cleared before and after every test.
 */
package com.ixnedex.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixnedex.AppGlobal;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.ui.activity.LoginActivity;
import com.ixnedex.ui.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher looks up the country of the device's last known location, and the login
 * screen opened after it preselects that country.
 */
public class CountryPreselectTest extends AppTestCase {

    /**
     * A null field means no lookup has finished; clearing it on both sides keeps one test's result
     * from satisfying another test's wait.
     */
    @Before
    @After
    public void forgetCountry() {
        AppGlobal.lstAddreses = null;
    }

    @Test
    public void locationInEgyptPreselectsItsDialCode() {
        WelcomeActivity welcome = welcomeAt(30.04, 31.24); // Cairo
        // Granting after the launcher's request mirrors a user allowing it, which lets the lookup
        // start.
        answerLocationRequest(welcome, true);

        // The lookup completes asynchronously, so the test waits for the field instead of reading
        // it at once.
        await(() -> AppGlobal.lstAddreses != null);

        assertEquals("20", dialCodeAfterAgreeing(welcome));
    }

    @Test
    public void pointInNoCountryKeepsTheFirstCountry() {
        // Granted before launch, so no request is answered in this test.
        grantLocation();
        WelcomeActivity welcome = welcomeAt(0, -30); // the Atlantic

        await(() -> AppGlobal.lstAddreses != null);

        // The lookup finished but found no address for this point.
        assertTrue(AppGlobal.lstAddreses.results.isEmpty());
        // With nothing found, the login screen keeps its default entry, "966".
        assertEquals("966", dialCodeAfterAgreeing(welcome));
    }

    @Test
    public void refusedPermissionLooksNothingUp() throws Exception {
        WelcomeActivity welcome = welcomeAt(30.04, 31.24);
        answerLocationRequest(welcome, false);

        // When no lookup should start there is nothing to wait on, so a fixed second plus an idle
        // gives a wrongly started lookup time to show up.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(AppGlobal.lstAddreses);
        assertEquals("966", dialCodeAfterAgreeing(welcome));
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Answers the launcher's request for the location permission as the user would. */
    private static void answerLocationRequest(WelcomeActivity welcome, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // Only the coarse permission may be asked for; asking for more, or in another order, fails
        // this check.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        if (grant)
            grantLocation();
        // Robolectric shows no system permission dialog, so the result callback is called
        // directly, with one result per requested permission.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Opens the launcher on a device whose last known location is the given point. */
    private static WelcomeActivity welcomeAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Set before the activity is built, since the launcher reads the last known location while
        // setting up.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static String dialCodeAfterAgreeing(WelcomeActivity welcome) {
        welcome.findViewById(R.id.btnAgreeAndContinue).performClick();
        // The intent the button started is consumed here and becomes the login screen's intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // Idling lets queued work on the login screen apply the country before its field is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(login, R.id.txt_counryCode).trim();
    }
}
