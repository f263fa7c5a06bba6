/*
 * Fills MainActivity's pager and tab fields from the inflated layout and wires each tab's click to
 * onTabClicked, after the toolbar superclass has bound its own fields. Each tab view is looked up
 * twice: once as a click source and once as a list element. onTabClicked finds the page from that
 * list by view identity. unbind() undoes all of this and leaves the activity's view fields null.
 */
package com.ixnedex.ui.activity;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnedex.R;

/**
 * Binds the pager and the four bottom tabs of MainActivity on top of the toolbar binding. Every
 * tab routes to onTabClicked with the tapped view.
 */
public class MainActivity_ViewBinding<T extends MainActivity> extends ToolBarActivity_ViewBinding<T> {
  private View tabHomeView;

  private View tabAlarmView;

  private View tabChatView;

  private View tabSettingView;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // Fails with an exception naming the field if the layout lacks contentPager or it is not a
    // ViewPager, so a layout change surfaces at bind time rather than later.
    target.contentPager = Utils.findRequiredViewAsType(source, R.id.contentPager, "field 'contentPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tab_home, "method 'onTabClicked'");
    tabHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view itself is passed in. For example, tapping the chat tab makes
        // tabs.indexOf return 2, and the pager moves to the chat page.
        target.onTabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_alarm, "method 'onTabClicked'");
    tabAlarmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_chat, "method 'onTabClicked'");
    tabChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_setting, "method 'onTabClicked'");
    tabSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabClicked(p0);
      }
    });

    // List order fixes each tab's page index: 0 home, 1 alarm, 2 chat, 3 setting.
    target.tabs = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tab_home, "field 'tabs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tab_alarm, "field 'tabs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tab_chat, "field 'tabs'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tab_setting, "field 'tabs'", TextView.class));
  }

  @Override
  public void unbind() {
    // Read before super.unbind(), which sets this.target to null and throws on a second call, so
    // the fields below are cleared through this local.
    T target = this.target;

    super.unbind();
    target.contentPager = null;
    target.tabs = null;

    // Clearing the listener drops the view's reference to the anonymous listener, which holds the
    // activity.
    tabHomeView.setOnClickListener(null);
    tabHomeView = null;
    tabAlarmView.setOnClickListener(null);
    tabAlarmView = null;
    tabChatView.setOnClickListener(null);
    tabChatView = null;
    tabSettingView.setOnClickListener(null);
    tabSettingView = null;
  }
}
