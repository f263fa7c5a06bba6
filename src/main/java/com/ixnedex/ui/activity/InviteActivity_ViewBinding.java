/*
 * Binds InviteActivity's views on top of the parent binding. The constructor fills five
 * LinearLayout fields on the target and puts debounced click listeners on five other ids, each
 * calling the matching invite method on the target. unbind undoes this in the reverse direction:
 * it runs the parent unbind, nulls the five fields, then detaches and drops each stored clickable
 * view. The constructor has to run before unbind, and both run on the UI thread.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> extends ToolBarActivity_ViewBinding<T> {
    /**
     * These hold the views that received click listeners so unbind can detach them. Each one is
     * assigned once, in the constructor.
     */
    private View view2131755278;
    private View view2131755280;
    private View view2131755282;
    private View view2131755284;
    private View view2131755286;

    @UiThread
    public InviteActivity_ViewBinding(T target, View source) {
        // The parent binding runs first, so the inherited fields are bound before the fields here.
        super(target, source);

        // A required lookup fails if the id is absent or the view is not a LinearLayout. The
        // quoted text names the field in that error.
        target.facebookInvite = Utils.findRequiredViewAsType(source, R.id.linear_facebook, "field 'facebookInvite'", LinearLayout.class);
        target.whatsappInvite = Utils.findRequiredViewAsType(source, R.id.linear_whatsapp, "field 'whatsappInvite'", LinearLayout.class);
        target.messageInvite = Utils.findRequiredViewAsType(source, R.id.linear_message, "field 'messageInvite'", LinearLayout.class);
        target.twitterInvite = Utils.findRequiredViewAsType(source, R.id.linear_twitter, "field 'twitterInvite'", LinearLayout.class);
        target.mailInvite = Utils.findRequiredViewAsType(source, R.id.linear_mail, "field 'mailInvite'", LinearLayout.class);
        // One local is reused for all five click views. Each value is copied into its field before
        // the local is replaced.
        View view;
        view = Utils.findRequiredView(source, R.id.facebook_invite, "method 'facebook_invite'");
        view2131755278 = view;
        // A debouncing listener ignores a click that arrives while an earlier debounced click is
        // still being handled. A quick double tap therefore calls facebook_invite once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.facebook_invite();
            }
        });
        view = Utils.findRequiredView(source, R.id.whatsapp_invite, "method 'whatsapp_invite'");
        view2131755280 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.whatsapp_invite();
            }
        });
        view = Utils.findRequiredView(source, R.id.message_invite, "method 'message_invite'");
        view2131755282 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.message_invite();
            }
        });
        view = Utils.findRequiredView(source, R.id.twitter_invite, "method 'twitter_invite'");
        view2131755284 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.twitter_invite();
            }
        });
        view = Utils.findRequiredView(source, R.id.mail_invite, "method 'mail_invite'");
        view2131755286 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.mail_invite();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read before super.unbind(), which may clear the shared target field. After
        // that, this local is the only reference left.
        T target = this.target;

        super.unbind();

        target.facebookInvite = null;
        target.whatsappInvite = null;
        target.messageInvite = null;
        target.twitterInvite = null;
        target.mailInvite = null;

        // Calling unbind twice is not supported, because these fields are null after the first
        // call.
        view2131755278.setOnClickListener(null);
        view2131755278 = null;
        view2131755280.setOnClickListener(null);
        view2131755280 = null;
        view2131755282.setOnClickListener(null);
        view2131755282 = null;
        view2131755284.setOnClickListener(null);
        view2131755284 = null;
        view2131755286.setOnClickListener(null);
        view2131755286 = null;
    }
}
