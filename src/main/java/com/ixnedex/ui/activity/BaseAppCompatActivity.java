package com.ixnedex.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ixnedex.R;
import com.ixnedex.ui.dialog.FWProgressDilog;
import com.ixnedex.util.DataStore;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;

/**
 * Base for every screen: shows the layout from getLayoutID(), binds its views and hands over to
 * initUI(). Subclasses can use the shared DataStore and progress dialog from initUI onward.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    public static final String[] REQUIRED_CONTACTS = {Manifest.permission.READ_CONTACTS};
    public static final String[] REQUIRED_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] REQUIRED_AUDIO = {Manifest.permission.RECORD_AUDIO};

    protected FWProgressDilog progressDilog;
    protected DataStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        // Views are bound before initUI, so subclasses can use their bound fields inside initUI.
        ButterKnife.bind(this);
        progressDilog = new FWProgressDilog(this);
        store = new DataStore(this);
        initUI();
    }

    protected abstract int getLayoutID();

    protected abstract void initUI();

    public boolean canAccessContacts() {
        return hasPermission(Manifest.permission.READ_CONTACTS);
    }

    public boolean canAccessCamera() {
        return hasPermission(Manifest.permission.CAMERA);
    }

    public boolean canRecordAudio() {
        return hasPermission(Manifest.permission.RECORD_AUDIO);
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 0 is male, any other value female, as BaseFragment.getOriginalPic reads it.
     */
    String getGender(int gender) {
        return gender == 0 ? "Male" : "Female";
    }

    /**
     * The file is not saved here: it is saved with the object that holds it.
     */
    protected ParseFile conversionBitmapParseFile(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return new ParseFile("avatar.png", stream.toByteArray());
    }

    /**
     * A null fragment does nothing. Null args keep whatever arguments the fragment already has.
     */
    protected void switchContent(Fragment fragment, Bundle args, int containerId) {
        replaceContent(fragment, args, containerId, false);
    }

    /**
     * Like switchContent, but back returns to what the container showed before.
     */
    protected void switchContentWorkingBackPress(Fragment fragment, Bundle args, int containerId) {
        replaceContent(fragment, args, containerId, true);
    }

    private void replaceContent(Fragment fragment, Bundle args, int containerId, boolean backStack) {
        if (fragment == null)
            return;
        try {
            if (args != null)
                fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            ft.replace(containerId, fragment);
            if (backStack)
                ft.addToBackStack(null);
            // Also called from EventBus callbacks, which can come after the state is saved.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
