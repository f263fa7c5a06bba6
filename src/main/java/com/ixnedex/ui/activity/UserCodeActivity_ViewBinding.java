/*
 * Connects a UserCodeActivity to its layout: the constructor looks up the code entry field and the
 * next button in the source view, and sends debounced clicks on the button to nextBtnPressed.
 * unbind undoes both. A binding can be unbound only once; a second call throws because target has
 * already been set to null.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

public class UserCodeActivity_ViewBinding<T extends UserCodeActivity> implements Unbinder {
  protected T target;

  private View nextBtnView;

  @UiThread
  public UserCodeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.userCode = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'nextBtnPressed'");
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtnPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userCode = null;

    // Removing the listener drops the anonymous listener's reference to target.
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;

    this.target = null;
  }
}
