/*
 * Wires TutorialActivity's four help buttons to its click methods using debouncing listeners. Each
 * view is kept so unbind can detach its listener. Every button is required, so binding fails if
 * any of them is missing from the layout.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class TutorialActivity_ViewBinding<T extends TutorialActivity> extends ToolBarActivity_ViewBinding<T>
{
    /**
     * Each of the four fields holds one bound button until unbind releases it.
     */
    private View view2131755335;
    private View view2131755336;
    private View view2131755337;
    private View view2131755338;

    @UiThread
    public TutorialActivity_ViewBinding(final T target, View source)
    {
        super(target, source);

        View view;
        // findRequiredView throws when the view is absent, with a message naming the method that
        // needed it.
        view = Utils.findRequiredView(source, R.id.tutorial, "method 'tutorialClicked'");
        view2131755335 = view;
        // The debouncing listener ignores a click that arrives right after another, so a double
        // tap opens one page rather than two.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.tutorialClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.faq, "method 'faqClicked'");
        view2131755336 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.faqClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.contact_us, "method 'contactClicked'");
        view2131755337 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.contactClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.terms_of_use, "method 'termsClicked'");
        view2131755338 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.termsClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // The parent's bindings are released first. Each listener is then removed and the view
        // reference dropped, so the activity is no longer reachable through these views.
        super.unbind();

        view2131755335.setOnClickListener(null);
        view2131755335 = null;
        view2131755336.setOnClickListener(null);
        view2131755336 = null;
        view2131755337.setOnClickListener(null);
        view2131755337 = null;
        view2131755338.setOnClickListener(null);
        view2131755338 = null;
    }
}
