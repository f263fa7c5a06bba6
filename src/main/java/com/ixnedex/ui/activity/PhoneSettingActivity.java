package com.ixnedex.ui.activity;

import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.R;
import com.ixnedex.adapter.TelephoneSpinnerAdapter;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.sinch.verification.Config;
import com.sinch.verification.InitiationResult;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

/**
 * Changes the phone number of the signed-in user. It reuses the login screen: the new number is
 * checked by Sinch SMS verification, then becomes the username (and the email built from it).
 */
public class PhoneSettingActivity extends BaseAppCompatActivity {
    @BindView(R.id.country_spinner)
    protected Spinner countrySpinner;
    @BindView(R.id.txt_counryCode)
    protected TextView countryCode;
    @BindView(R.id.telephone_text)
    protected EditText telephoneEdit;
    @BindView(R.id.title)
    protected TextView title;
    @BindView(R.id.layer_verify)
    protected View layout;
    @BindView(R.id.verify_code)
    protected EditText verifyEdit;
    @BindView(R.id.nextBtn)
    protected Button nextButton;

    private Verification mVerification;

    @OnClick(R.id.txt_counryCode)
    public void onClickCountryCode(){
        countrySpinner.performClick();
    }

    @Override
    protected int getLayoutID(){
        return R.layout.activity_login;
    }

    @Override
    protected void initUI(){
        // The login screen's contact menu has no use here.
        findViewById(R.id.contact_menu).setVisibility(View.GONE);

        telephoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        countrySpinner.setAdapter(new TelephoneSpinnerAdapter(this));
        countrySpinner.setOnItemSelectedListener(new TelephoneSpinnerAdapter.TelephoneSpinnerSelectedListener(countryCode));
        verifyEdit.setMaxLines(1);
        verifyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mannuallyVerify();
                }
                return false;
            }
        });

        layout.setVisibility(View.GONE);
        String[] aryCountryCode = getResources().getStringArray(R.array.CountryCodes);
        String countryName = CommonUtil.getCurrentCountryCode();

        if ( countryName != null ) {
            for (int i = 0; i < aryCountryCode.length; i++) {
                if ( aryCountryCode[i].contains(countryName) ) {
                    countrySpinner.setSelection(i);
                }
            }
        }
    }

    @OnClick(R.id.nextBtn)
    protected void nextBtnClicked(View v){
        if(telephoneEdit.getText().toString().isEmpty()){
            PrettyToast.showError(this,"Please input the phone number");
            return;
        }

        String title = ((Button)v).getText().toString();
        progressDilog.show();
        if(title.equals("NEXT"))
            sendVerifyCode();
        else if(title.equals("VERIFY"))
            mannuallyVerify();
    }

    private void sendVerifyCode(){
        String phonenumber = countryCode.getText() + telephoneEdit.getText().toString();
        Config config = SinchVerification.config().applicationKey(AppConstant.APP_KEY).context(getApplicationContext()).build();
        String numStr = "+"+phonenumber.replace(" ", "").replace("-", "").replace(")", "").replace("(","") ;

        mVerification = SinchVerification.createSmsVerification(config, numStr, mVerificationListener);
        mVerification.initiate();
    }

    private void mannuallyVerify(){
        progressDilog.show();
        String verifyCode = verifyEdit.getText().toString();
        mVerification.verify(verifyCode);
    }

    private VerificationListener mVerificationListener = new VerificationListener() {
        @Override
        public void onInitiated(InitiationResult initiationResult) {
            progressDilog.dismiss();
            showVerifyLayout();
        }

        @Override
        public void onInitiationFailed(Exception e) {
            progressDilog.dismiss();

            PrettyToast.showError(PhoneSettingActivity.this,e.getLocalizedMessage());
        }

        @Override
        public void onVerified() {
            String verifyCode = verifyEdit.getText().toString();
            if ( verifyCode != null && verifyCode.length() > 3 ) {
                changePhoneNumber(countryCode.getText().toString(), telephoneEdit.getText().toString());
            }
        }

        @Override
        public void onVerificationFailed(Exception e) {
            progressDilog.dismiss();
        }
    };

    private void showVerifyLayout(){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((android.view.ViewGroup) getWindow().getDecorView().getRootView());
        }

        layout.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        nextButton.setText("VERIFY");
    }

    /**
     * The username is built as LoginActivity builds it (country code followed by the bare
     * digits), and the email as PFUser(String) builds it from that username.
     */
    private void changePhoneNumber(String cc, String phone){
        String phoneNum = phone;
        phoneNum = phoneNum.replace(" ", "");
        phoneNum = phoneNum.replace("-", "");
        phoneNum = phoneNum.replace(")", "");
        phoneNum = phoneNum.replace("(", "");
        phoneNum = phoneNum.replace("+", "");

        String username = cc.concat(phoneNum);
        username = username.replace(" ", "");

        final PFUser curUser = (PFUser) PFUser.getCurrentUser();
        final String oldUsername = curUser.getUsername();
        final String oldEmail = curUser.getEmail();
        curUser.setUsername(username);
        curUser.setEmail(username + "@alarmapp.example");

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
