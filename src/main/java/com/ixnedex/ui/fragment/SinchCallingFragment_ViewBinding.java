/*
 * Connects a SinchCallingFragment to its layout. The constructor finds the avatar, the receiver
 * name and three loading images in the source view and stores them on the target. It also attaches
 * a debounced click listener to the cancel image, which calls cancelCallClicked. unbind clears
 * those fields, detaches the listener and drops the target, so it can succeed only once for each
 * constructor call.
 */
package com.ixnedex.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SinchCallingFragment_ViewBinding<T extends SinchCallingFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same cancel-call view.
   */
  private View view7f0901fe;

  @UiThread
  public SinchCallingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.receiverName = Utils.findRequiredViewAsType(source, R.id.txt_receiverName, "field 'receiverName'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.img_cancelCall, "method 'cancelCallClicked'");
    view7f0901fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCallClicked();
      }
    });
    // The three images are gathered into one list in the order img_vi1, img_vi2, img_vi3.
    target.loadingImg = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.img_vi1, "field 'loadingImg'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vi2, "field 'loadingImg'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.img_vi3, "field 'loadingImg'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call fails here instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.receiverName = null;
    target.loadingImg = null;

    view7f0901fe.setOnClickListener(null);
    view7f0901fe = null;

    this.target = null;
  }
}
