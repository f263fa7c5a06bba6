/*
 * Binds LoginActivity's views. The constructor stores the target and fills seven of its view
 * fields with required lookups. It also attaches debounced click listeners to three views, which
 * call onClickCountryCode, nextBtnClicked and contactMenuClicked. unbind nulls those fields,
 * detaches the three listeners and clears the target, so a second call throws
 * IllegalStateException. Both run on the UI thread.
 */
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

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    /**
     * These keep the three clickable views so unbind can remove their listeners.
     */
    private View view2131755293;
    private View view2131755260;
    private View view2131755291;

    @UiThread
    public LoginActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.verifyEdit = Utils.findRequiredViewAsType(source, R.id.verify_code, "field 'verifyEdit'", EditText.class);
        target.telephoneEdit = Utils.findRequiredViewAsType(source, R.id.telephone_text, "field 'telephoneEdit'", EditText.class);
        target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.country_spinner, "field 'countrySpinner'", Spinner.class);
        View view;
        // One lookup serves both the countryCode field and its click binding. castView fails if
        // that view is not a TextView.
        view = Utils.findRequiredView(source, R.id.txt_counryCode, "field 'countryCode' and method 'onClickCountryCode'");
        target.countryCode = Utils.castView(view, R.id.txt_counryCode, "field 'countryCode'", TextView.class);
        view2131755293 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCountryCode();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // The panel is bound as a plain View, without a cast.
        target.layout = Utils.findRequiredView(source, R.id.layer_verify, "field 'layout'");
        view = Utils.findRequiredView(source, R.id.nextBtn, "field 'nextButton' and method 'nextBtnClicked'");
        target.nextButton = Utils.castView(view, R.id.nextBtn, "field 'nextButton'", Button.class);
        view2131755260 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed through, because nextBtnClicked reads its label as a
                // Button.
                target.nextBtnClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_menu, "method 'contactMenuClicked'");
        view2131755291 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.contactMenuClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.verifyEdit = null;
        target.telephoneEdit = null;
        target.countrySpinner = null;
        target.countryCode = null;
        target.title = null;
        target.layout = null;
        target.nextButton = null;

        view2131755293.setOnClickListener(null);
        view2131755293 = null;
        view2131755260.setOnClickListener(null);
        view2131755260 = null;
        view2131755291.setOnClickListener(null);
        view2131755291 = null;

        // Clearing the target last makes any later unbind fail at the check above.
        this.target = null;
    }
}
