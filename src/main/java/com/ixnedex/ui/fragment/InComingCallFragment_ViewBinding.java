/*
 * Binds an InComingCallFragment to its layout. The name and photo views go into the fragment's
 * fields. The decline and accept views get listeners that call declineCall and acceptCall. unbind
 * clears both fields, detaches both listeners and drops the target; a second unbind throws.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InComingCallFragment_ViewBinding<T extends InComingCallFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the listeners; these two views have no field in the fragment.
   */
  private View view2131755509;

  private View view2131755510;

  @UiThread
  public InComingCallFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.img_userPhoto, "field 'avatar'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.img_decline, "method 'declineCall'");
    view2131755509 = view;
    // The debouncing listener ignores a repeat tap that comes before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.declineCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_accept, "method 'acceptCall'");
    view2131755510 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.userName = null;
    target.avatar = null;

    view2131755509.setOnClickListener(null);
    view2131755509 = null;
    view2131755510.setOnClickListener(null);
    view2131755510 = null;

    this.target = null;
  }
}
