package com.ixnedex.ui.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;

/**
 * First sign-up step: asks for the full name, puts it on the current user, then moves on to
 * BirthdayActivity. Nothing is saved here; GenderActivity saves the whole profile.
 */
public class NameStoreActivity extends BaseAppCompatActivity {

    @BindView(R.id.edit_fullName)
    protected EditText edtFullName;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_name_store;
    }

    @Override
    protected void initUI() {

    }

    @OnClick(R.id.nextBtn)
    protected void nextBtnPressed() {
        String fullName = edtFullName.getText().toString().trim();
        if (fullName.isEmpty()) {
            Toast.makeText(this, "Please input your name", Toast.LENGTH_LONG).show();
            return;
        }

        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        curUser.setFullName(fullName);
        startActivity(new Intent(this, BirthdayActivity.class));
    }
}
