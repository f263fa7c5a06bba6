package com.ixnedex.ui.activity;

import android.view.View;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.parse.ParseException;
import com.parse.SaveCallback;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

/**
 * Changes the phone number of the signed-in user on the login screen: the new number is checked
 * by the same Sinch SMS verification, then becomes the username (and the email built from it).
 */
public class PhoneSettingActivity extends LoginActivity {

    @Override
    protected void initUI(){
        super.initUI();
        // The login screen's contact menu has no use here.
        findViewById(R.id.contact_menu).setVisibility(View.GONE);
    }

    /**
     * Runs once the new number is verified: the username is built as at sign-up.
     */
    @Override
    protected void login(String cc, String phone){
        final PFUser curUser = (PFUser) PFUser.getCurrentUser();
        final String oldUsername = curUser.getUsername();
        final String oldEmail = curUser.getEmail();
        curUser.setPhoneNumber(username(cc, phone));

        progressDilog.show();
        curUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDilog.dismiss();
                if (e == null) {
                    PrettyToast.showSuccess(PhoneSettingActivity.this, "Your phone number is changed");
                    finish();
                } else {
                    // Put back, so later saves of the user do not resend the refused number.
                    curUser.setUsername(oldUsername);
                    curUser.setEmail(oldEmail);
                    PrettyToast.showError(PhoneSettingActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }
}
