/*
 * Wires the TelephoneItem fields to a country code row: the code and name views are cast to
 * TextView, and the whole-row layout stays a plain View. Each lookup fails at binding time if its
 * id is missing or has the wrong type. unbind clears all three fields and the target, and throws
 * if called twice.
 */
package com.ixnedex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class TelephoneSpinnerAdapter$TelephoneItem_ViewBinding<T extends TelephoneSpinnerAdapter.TelephoneItem> implements Unbinder {
  protected T target;

  @UiThread
  public TelephoneSpinnerAdapter$TelephoneItem_ViewBinding(T target, View source) {
    this.target = target;

    target.countryCode = Utils.findRequiredViewAsType(source, R.id.countryCode, "field 'countryCode'", TextView.class);
    target.countryName = Utils.findRequiredViewAsType(source, R.id.countryName, "field 'countryName'", TextView.class);
    target.layout = Utils.findRequiredView(source, R.id.layout, "field 'layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.countryCode = null;
    target.countryName = null;
    target.layout = null;

    this.target = null;
  }
}
