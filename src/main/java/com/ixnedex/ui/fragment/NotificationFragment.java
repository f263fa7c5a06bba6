/*
 * Shows the fragment_notification layout on the toolbar fragment base and adds no behaviour of its
 * own.
 */
package com.ixnedex.ui.fragment;

import android.view.View;

import com.ixnedex.R;

public class NotificationFragment extends ToolBarFragment {

    public NotificationFragment() {
    }


    @Override
    protected int getViewId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected void initUI(View fragmentView) {

    }

}
