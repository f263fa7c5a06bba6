/*
 * Signs the user in by phone number. A country is picked, preselected from the device's country
 * when it matches, and a number is entered. Pressing NEXT starts an SMS verification through
 * Sinch. Once that starts, the code panel appears and the button becomes VERIFY. After that, the
 * Sinch listener drives the flow: on success it calls login. login tries a Parse sign-up with a
 * username built from the country code and the bare digits. If the name is taken, it logs in with
 * AppConstant.PASS instead. New users go to NameStoreActivity and returning users to MainActivity;
 * both paths allow reminders first.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppConstant;
import com.ixnedex.Fajr;
import com.ixnedex.R;
import com.ixnedex.adapter.TelephoneSpinnerAdapter;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.model.PFUser;
import com.ixnedex.util.CommonUtil;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.sinch.verification.Config;
import com.sinch.verification.InitiationResult;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class LoginActivity extends BaseAppCompatActivity {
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

    /**
     * Holds this activity for the anonymous callbacks.
     */
    private LoginActivity instance;
    /**
     * A new popup replaces this on each contact-menu click, and the contact item dismisses the
     * latest one.
     */
    private PopupWindow dropDown = null;
    /**
     * sendVerifyCode sets this, and mannuallyVerify uses it. The code field stays hidden until
     * initiation succeeds, so NEXT has to come first.
     */
    private Verification mVerification;

    @OnClick(R.id.txt_counryCode)
    public void onClickCountryCode(){
        // Forwards a tap on the shown country code to the spinner so its list opens.
        countrySpinner.performClick();
    }

    @Override
    protected int getLayoutID(){
        return R.layout.activity_login;
    }

    @Override
    protected void initUI(){
        instance = this;

        // The watcher formats the number while it is typed, adding spaces, dashes and parentheses.
        // sendVerifyCode and username strip these again.
        telephoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        countrySpinner.setAdapter(new TelephoneSpinnerAdapter(this));
        countrySpinner.setOnItemSelectedListener(new TelephoneSpinnerAdapter.TelephoneSpinnerSelectedListener(countryCode));
        verifyEdit.setMaxLines(1);
        verifyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done on the keyboard checks the typed code, the same way VERIFY does.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    mannuallyVerify();
                }
                return false;
            }
        });

        // The code panel stays hidden until onInitiated.
        layout.setVisibility(View.GONE);
        String[] aryCountryCode = getResources().getStringArray(R.array.CountryCodes);
        String countryName = CommonUtil.getCurrentCountryCode();

        // If no country is found, the spinner keeps its default. The loop scans every entry, and
        // later matches overwrite earlier ones, so the last entry whose text contains the country
        // string is the one selected.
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
        // An empty number stops here, before the dialog is shown.
        if(telephoneEdit.getText().toString().isEmpty()){
            PrettyToast.showError(this,"Please input the phone number");
            return;
        }

        // The button's label selects the step: "NEXT" sends an SMS and "VERIFY" checks the code.
        // showVerifyLayout switches the label.
        String title = ((Button)v).getText().toString();
        progressDilog.show();
        if(title.equals("NEXT"))
            sendVerifyCode();
        else if(title.equals("VERIFY"))
            mannuallyVerify();
    }

    private void sendVerifyCode(){
        // For example, with a code label of "44" and a typed "(020) 123-45", the joined text is
        // "44(020) 123-45". After stripping, the number sent is "+4402012345".
        String phonenumber = countryCode.getText() + telephoneEdit.getText().toString();
        Config config = SinchVerification.config().applicationKey(AppConstant.APP_KEY).context(getApplicationContext()).build();
        // Only spaces, dashes and parentheses are removed here. Unlike in username, a '+' inside
        // the typed number is kept.
        String numStr = "+"+phonenumber.replace(" ", "").replace("-", "").replace(")", "").replace("(","") ;

        // Each NEXT creates a new verification that replaces the previous one. Its results come to
        // mVerificationListener.
        mVerification = SinchVerification.createSmsVerification(config, numStr, mVerificationListener);
        mVerification.initiate();
    }

    private void mannuallyVerify(){
        progressDilog.show();
        String verifyCode = verifyEdit.getText().toString();
        // The result comes back later, through onVerified or onVerificationFailed.
        mVerification.verify(verifyCode);
    }

    /**
     * Initiation success shows the code panel, and initiation failure shows the error message. A
     * failed verification only dismisses the dialog, with no message. onVerified leaves the dialog
     * to login, which shows it again and dismisses it.
     */
    private VerificationListener mVerificationListener = new VerificationListener() {
        @Override
        public void onInitiated(InitiationResult initiationResult) {
            progressDilog.dismiss();
            showVerifyLayout();
        }

        @Override
        public void onInitiationFailed(Exception e) {
            progressDilog.dismiss();

            PrettyToast.showError(LoginActivity.this,e.getLocalizedMessage());
        }

        @Override
        public void onVerified() {
            // Verified is enough: an automatic verification leaves the code field empty.
            login(countryCode.getText().toString(), telephoneEdit.getText().toString());
        }

        @Override
        public void onVerificationFailed(Exception e) {
            progressDilog.dismiss();
        }
    };

    private void showVerifyLayout(){
        // The panel change is animated only on API levels above KITKAT. On older levels it just
        // appears.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition((android.view.ViewGroup) getWindow().getDecorView().getRootView());
        }

        layout.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        // After this, a button press checks the code instead of sending another SMS.
        nextButton.setText("VERIFY");

    }

    protected void login(String cc, String phone){
        // Sign-up is always tried first. A taken username is what routes an existing user to
        // log-in.
        final PFUser user = new PFUser(username(cc, phone));

        progressDilog.show();

        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if( e == null ){
                    progressDilog.dismiss();
                    Alarms.allowReminder(instance);

                    startActivity(new Intent(LoginActivity.this, NameStoreActivity.class));
                    finish();
                } else if ( e.getCode() == ParseException.USERNAME_TAKEN ) {
                    ParseUser.logInInBackground(user.getUsername(), AppConstant.PASS, new LogInCallback() {
                        @Override
                        public void done(ParseUser parseUser, ParseException e) {
                            progressDilog.dismiss();
                            if ( e != null ) {
                                PrettyToast.showError(LoginActivity.this, e.getLocalizedMessage());
                                return;
                            }
                            Alarms.allowReminder(instance);

                            // Existing users go straight to MainActivity, while new sign-ups go to
                            // NameStoreActivity.
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                } else {
                    progressDilog.dismiss();
                    PrettyToast.showError(LoginActivity.this, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The username is the country code followed by the bare phone digits.
     */
    protected static String username(String cc, String phone){
        // Spaces, dashes, parentheses and '+' are stripped from the phone. For example, cc "44"
        // and phone "(020) 123-45" give "02012345", and the username is "4402012345".
        String phoneNum = phone;
        phoneNum = phoneNum.replace(" ", "");
        phoneNum = phoneNum.replace("-", "");
        phoneNum = phoneNum.replace(")", "");
        phoneNum = phoneNum.replace("(", "");
        phoneNum = phoneNum.replace("+", "");

        // The country code is not cleaned above, so spaces are removed again after joining. Any
        // other characters in cc are kept.
        String username = cc.concat(phoneNum);
        username = username.replace(" ", "");
        return username;
    }

    @OnClick(R.id.contact_menu)
    protected void contactMenuClicked(View anchor){
        LayoutInflater layoutInflater = (LayoutInflater)Fajr.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_contact, null);

        TextView contactUs = (TextView) layout.findViewById(R.id.contactUs);

        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDown.dismiss();
                Intent intent = new Intent(LoginActivity.this, WebActivity.class);
                intent.putExtra("loadUrl", "http://www.morningapp.example/contact/");
                startActivity(intent);
            }
        });

        // The popup content is measured without limits before the popup is built.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // The true flag makes the popup focusable. With the background set below, back and outside
        // taps close it.
        dropDown = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable background = getResources().getDrawable(R.drawable.feed_popup_back);

        dropDown.setBackgroundDrawable(background);

        // Shows the popup directly below the tapped anchor, with no offset.
        dropDown.showAsDropDown(anchor, 0, 0);
    }
}
