/*
 * Binds AdhanPlayActivity's two user labels, two message labels and avatar from the source view,
 * and routes clicks on the turnOff and snooze views to the target's turnOffAlarm and snoozeAlarm.
 * The superclass constructor runs first, so its bindings are in place before these. unbind clears
 * the same fields and listeners.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AdhanPlayActivity_ViewBinding<T extends AdhanPlayActivity> extends ToolBarActivity_ViewBinding<T> {
  /**
   * Kept so unbind can detach the listener from the turnOff view; the snooze view is kept in the
   * next field for the same reason.
   */
  private View view2131755249;

  private View view2131755250;

  @UiThread
  public AdhanPlayActivity_ViewBinding(final T target, View source) {
    super(target, source);

    // findRequiredViewAsType fails at bind time if the id is absent from the layout or the view is
    // of another class, so a layout change surfaces immediately.
    target.userName = Utils.findRequiredViewAsType(source, R.id.txt_userName, "field 'userName'", TextView.class);
    target.userGender = Utils.findRequiredViewAsType(source, R.id.txt_userGender, "field 'userGender'", TextView.class);
    target.messageTitle = Utils.findRequiredViewAsType(source, R.id.txt_message_title, "field 'messageTitle'", TextView.class);
    target.messageContent = Utils.findRequiredViewAsType(source, R.id.txt_message_content, "field 'messageContent'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.img_userLogo, "field 'avatar'", CircleImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.turnOff, "method 'turnOffAlarm'");
    view2131755249 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one tap
    // calls turnOffAlarm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnOffAlarm();
      }
    });
    view = Utils.findRequiredView(source, R.id.snooze, "method 'snoozeAlarm'");
    view2131755250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.snoozeAlarm();
      }
    });
  }

  @Override
  public void unbind() {
    // Taken into a local before super.unbind() runs, so the clearing below does not rely on
    // this.target still being set afterwards.
    T target = this.target;

    super.unbind();
    target.userName = null;
    target.userGender = null;
    target.messageTitle = null;
    target.messageContent = null;
    target.avatar = null;

    // Removing the listeners drops the anonymous classes that still hold the target.
    view2131755249.setOnClickListener(null);
    view2131755249 = null;
    view2131755250.setOnClickListener(null);
    view2131755250 = null;
  }
}
