package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds the shared toolbar views of every ToolBarActivity. The bindings of its subclasses extend
 * this one; a subclass without its own binding (ChatActivity) gets this one. toolbar_status is
 * optional and stays null when the layout lacks it.
 */
public class ToolBarActivity_ViewBinding<T extends ToolBarActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ToolBarActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'title'", TextView.class);
    target.toolbar_left = Utils.findRequiredViewAsType(source, R.id.toolbar_left, "field 'toolbar_left'", TextView.class);
    target.toolbarStatus = Utils.findOptionalViewAsType(source, R.id.toolbar_status, "field 'toolbarStatus'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.title = null;
    target.toolbar_left = null;
    target.toolbarStatus = null;

    this.target = null;
  }
}
