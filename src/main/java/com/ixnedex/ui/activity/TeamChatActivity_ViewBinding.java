/*
 * Binds TeamChatActivity's notifyLayer frame on top of the toolbar bindings, failing at bind time
 * if the layout lacks it. Unbind clears the reference again after the parent's bindings are
 * released.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.ixnedex.R;

public class TeamChatActivity_ViewBinding<T extends TeamChatActivity> extends ToolBarActivity_ViewBinding<T>
{
    @UiThread
    public TeamChatActivity_ViewBinding(T target, View source)
    {
        super(target, source);

        target.notifyLayer = Utils.findRequiredViewAsType(source, R.id.notifyLayer, "field 'notifyLayer'", FrameLayout.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;

        super.unbind();

        target.notifyLayer = null;
    }
}
