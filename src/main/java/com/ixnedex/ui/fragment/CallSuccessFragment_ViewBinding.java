/*
 * Wires a CallSuccessFragment to its inflated layout. The constructor looks up each annotated view
 * by id and stores it in the fragment's fields. It also attaches click listeners that call
 * speaker, mute and cancelCall. unbind nulls the fragment's view fields, detaches the listeners
 * and drops the target, so a second call to unbind throws.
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

public class CallSuccessFragment_ViewBinding<T extends CallSuccessFragment> implements Unbinder {
  protected T target;

  /**
   * The clicked views are held here only so unbind can remove their listeners.
   */
  private View view2131755490;

  private View view2131755488;

  private View view2131755489;

  @UiThread
  public CallSuccessFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is absent from the layout
    // or is of another type.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.img_userPhoto, "field 'avatar'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'userName'", TextView.class);
    target.durationTxt = Utils.findRequiredViewAsType(source, R.id.txt_duration, "field 'durationTxt'", TextView.class);
    // Speaker is both a field and a click target. The view is found once, cast for the field, then
    // given the listener.
    view = Utils.findRequiredView(source, R.id.img_speaker, "field 'speaker' and method 'speaker'");
    target.speaker = Utils.castView(view, R.id.img_speaker, "field 'speaker'", ImageView.class);
    view2131755490 = view;
    // The debouncing listener ignores a repeat click that arrives before the previous one has been
    // handled, so a fast double tap toggles once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speaker();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_mute, "field 'mute' and method 'mute'");
    target.mute = Utils.castView(view, R.id.img_mute, "field 'mute'", ImageView.class);
    view2131755488 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mute();
      }
    });
    // Cancel-call has a handler but no field, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.img_cancelCall, "method 'cancelCall'");
    view2131755489 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, which makes a second unbind fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.userName = null;
    target.durationTxt = null;
    target.speaker = null;
    target.mute = null;

    view2131755490.setOnClickListener(null);
    view2131755490 = null;
    view2131755488.setOnClickListener(null);
    view2131755488 = null;
    view2131755489.setOnClickListener(null);
    view2131755489 = null;

    this.target = null;
  }
}
