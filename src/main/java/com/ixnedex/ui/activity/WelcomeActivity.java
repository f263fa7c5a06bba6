package com.ixnedex.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.listeners.GetCountryLocationListener;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.GsonUtils;

import java.net.URL;
import java.util.Scanner;

/**
 * The launcher: the terms of use and the agreement that leads to sign-in.
 */
public class WelcomeActivity extends BaseAppCompatActivity implements GetCountryLocationListener {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initUI() {
        // A signed-in user goes straight to the home screen.
        if (PFUser.getCurrentUser() != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        // The country of the last known location, for LoginActivity to preselect. The permission is
        // asked for first, unless this screen is already leaving; without it, a location or an
        // answer, AppGlobal.lstAddreses stays as it is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            findCountry();
        else if (!isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 104);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            findCountry();
    }

    private void findCountry() {
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null)
            return;
        String url = getString(R.string.geocode_server_url) + "?latlng=" + location.getLatitude() + "," + location.getLongitude();
        new Thread(() -> {
            try {
                AppGlobal.lstAddreses = GsonUtils.getLocationInfo(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
                runOnUiThread(this::completed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * LoginActivity reads AppGlobal.lstAddreses when it opens.
     */
    @Override
    public void completed() {
    }

    void clickTermsOfUse() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("loadUrl", "http://www.morning-alarm.example/terms-of-use/");
        startActivity(intent);
    }

    void clickAgreeAndContinue() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
