package com.ixnedex.ui.activity;

import android.content.Intent;

import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.parse.ParseException;
import com.parse.SaveCallback;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

/**
 * Last sign-up step: sets the gender (0 male, 1 female), saves the profile gathered by the earlier
 * steps (name, birthday, user code) and opens the home screen as a new task.
 */
public class GenderActivity extends BaseAppCompatActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_gender;
    }

    @Override
    protected void initUI() {

    }

    @OnClick(R.id.btn_male)
    protected void maleClicked() {
        saveGender(0);
    }

    @OnClick(R.id.btn_female)
    protected void femaleClicked() {
        saveGender(1);
    }

    private void saveGender(int gender) {
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        curUser.setGender(gender);

        progressDilog.show();
        curUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDilog.dismiss();
                if (e == null) {
                    // The sign-up screens are cleared, so back from home leaves the app.
                    Intent intent = new Intent(GenderActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    PrettyToast.showError(GenderActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }
}
