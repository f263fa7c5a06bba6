package com.ixnedex.ui.activity;

import android.content.Intent;

import com.ixnedex.R;

/**
 * The launcher: the terms of use and the agreement that leads to sign-in.
 */
public class WelcomeActivity extends BaseAppCompatActivity {

    @Override
    protected int getLayoutID() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initUI() {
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
