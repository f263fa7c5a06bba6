/*
 * Collects a user code. On next, the entered text is trimmed, set on the current user and
 * GenderActivity is opened.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.model.PFUser;

public class UserCodeActivity extends BaseAppCompatActivity
{

    @BindView(R.id.userCode) protected EditText userCode;

    @Override
    protected int getLayoutID()
    {
        return R.layout.activity_user_code;
    }

    @Override
    protected void initUI()
    {

    }

    @OnClick(R.id.nextBtn)
    protected void nextBtnPressed()
    {
        String code = userCode.getText().toString().trim();

        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        // Any trimmed text, including an empty one, is accepted. No save call is made here, so the
        // value lives only on the in-memory user.
        curUser.setUserCode(code);
        startActivity(new Intent(this,GenderActivity.class));
    }
}
