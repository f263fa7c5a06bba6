/*
 * Binds the same kinds of fields and handlers as the plain user-manage dialog binding, but on
 * FWUserManageWithRevokeDlg. offOptionGroup comes from the layout, btn_left goes to leftClicked
 * and btn_right to rightClicked, each tap through a debouncing listener. unbind() clears the
 * field, detaches both listeners and may be called only once.
 */
package com.ixnedex.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds FWUserManageWithRevokeDlg's views from dialog_user_manage_revoke.
 * The source is the dialog's decor view, which ButterKnife.bind(dialog)
 * passes after setContentView.
 */
public class FWUserManageWithRevokeDlg_ViewBinding<T extends FWUserManageWithRevokeDlg> implements Unbinder {
  protected T target;

  private View btnLeftView;

  private View btnRightView;

  @UiThread
  public FWUserManageWithRevokeDlg_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if offOptionRadio is absent or is not a RadioGroup.
    target.offOptionGroup = Utils.findRequiredViewAsType(source, R.id.offOptionRadio, "field 'offOptionGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'leftClicked'");
    btnLeftView = view;
    // Repeat taps are dropped until the first tap has been handled, so one press calls leftClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightClicked'");
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind(), and this check turns a repeat call into an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.offOptionGroup = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnRightView.setOnClickListener(null);
    btnRightView = null;

    this.target = null;
  }
}
