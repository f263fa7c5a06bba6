package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds PhoneSettingActivity to the login layout it reuses: the same ids LoginActivity binds,
 * except the contact menu.
 */
public class PhoneSettingActivity_ViewBinding<T extends PhoneSettingActivity> implements Unbinder {
    protected T target;

    private View countryCodeView;
    private View nextBtnView;

    @UiThread
    public PhoneSettingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.verifyEdit = Utils.findRequiredViewAsType(source, R.id.verify_code, "field 'verifyEdit'", EditText.class);
        target.telephoneEdit = Utils.findRequiredViewAsType(source, R.id.telephone_text, "field 'telephoneEdit'", EditText.class);
        target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
        View view;
        view = Utils.findRequiredView(source, R.id.txt_counryCode, "field 'countryCode' and method 'onClickCountryCode'");
        target.countryCode = Utils.castView(view, R.id.txt_counryCode, "field 'countryCode'", TextView.class);
        countryCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCountryCode();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.layout = Utils.findRequiredView(source, R.id.layer_verify, "field 'layout'");
        view = Utils.findRequiredView(source, R.id.nextBtn, "field 'nextButton' and method 'nextBtnClicked'");
        target.nextButton = Utils.castView(view, R.id.nextBtn, "field 'nextButton'", Button.class);
        nextBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextBtnClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.verifyEdit = null;
        target.telephoneEdit = null;
        target.countrySpinner = null;
        target.countryCode = null;
        target.title = null;
        target.layout = null;
        target.nextButton = null;

        countryCodeView.setOnClickListener(null);
        countryCodeView = null;
        nextBtnView.setOnClickListener(null);
        nextBtnView = null;

        this.target = null;
    }
}
