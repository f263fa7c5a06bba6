/*
 * Fills a ChatOverviewFragment's listView from the chatLst view of a layout on construction and
 * clears it on unbind, holding the target only in between.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds ChatOverviewFragment's chat list. The lookup throws if chatLst is missing or is not a ListView.
 */
public class ChatOverviewFragment_ViewBinding<T extends ChatOverviewFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatOverviewFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.chatLst, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so calling it a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    // Clearing the reference marks this binding as spent for the check above.
    this.target = null;
  }
}
