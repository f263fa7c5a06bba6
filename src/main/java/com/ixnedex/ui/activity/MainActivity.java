package com.ixnedex.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.model.PFUser;
import com.ixnedex.receiver.FollowerServiceStartReceiver;
import com.ixnedex.ui.fragment.AlarmFragment;
import com.ixnedex.ui.fragment.BaseFragment;
import com.ixnedex.ui.fragment.ChatFragment;
import com.ixnedex.ui.fragment.MainFragment;
import com.ixnedex.ui.fragment.SettingFragment;

import java.util.Date;
import java.util.List;

/**
 * Home screen: pages Home, Alarm, Chat and Setting in contentPager under a row of bottom tabs.
 * A page whose AppGlobal refresh flag was set elsewhere is reloaded when it is shown.
 */
public class MainActivity extends ToolBarActivity {

    private static final int TAB_HOME = 0, TAB_ALARM = 1, TAB_CHAT = 2, TAB_SETTING = 3;

    @BindView(R.id.contentPager)
    public ViewPager contentPager;
    /**
     * Same order as the pages: home, alarm, chat, setting.
     */
    @BindViews({R.id.tab_home, R.id.tab_alarm, R.id.tab_chat, R.id.tab_setting})
    protected List<TextView> tabs;

    private BaseFragment[] fragments;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initUI() {
        // AlarmFragment adds its menu to this action bar.
        addToolbar();

        MainFragment mainFragment = new MainFragment();
        mainFragment.setMainActivity(this);
        fragments = new BaseFragment[]{mainFragment, new AlarmFragment(), new ChatFragment(), new SettingFragment()};

        contentPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            /**
             * After a re-creation the pager reuses the fragments the manager restored, not the
             * ones made above, so those are the ones kept and given this activity.
             */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
                if (fragment instanceof MainFragment)
                    ((MainFragment) fragment).setMainActivity(MainActivity.this);
                fragments[position] = fragment;
                return fragment;
            }
        });
        // All pages stay alive: AlarmFragment registers on the EventBus each time its view is made.
        contentPager.setOffscreenPageLimit(fragments.length - 1);
        contentPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                refreshShownFragment();
            }
        });
        selectTab(contentPager.getCurrentItem());
        // Starts the notices about followed users' alarms (FollwerAlarmNotifyService).
        sendBroadcast(new Intent(this, FollowerServiceStartReceiver.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Others see this user as online while the app was opened in the last five minutes.
        PFUser curUser = (PFUser) PFUser.getCurrentUser();
        curUser.setLatestOpenDate(new Date());
        curUser.saveInBackground();

        refreshShownFragment();
    }

    @OnClick({R.id.tab_home, R.id.tab_alarm, R.id.tab_chat, R.id.tab_setting})
    protected void onTabClicked(View tab) {
        contentPager.setCurrentItem(tabs.indexOf(tab));
    }

    public void gotoAlarmTab() {
        contentPager.setCurrentItem(TAB_ALARM);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        // The toolbar shows the selected tab's label.
        title.setText(tabs.get(position).getText());
    }

    /**
     * The flag is cleared here because only MainFragment clears its own on reload. A page
     * whose view is not made yet ignores upDateUI and loads fresh when it is made.
     */
    private void refreshShownFragment() {
        int position = contentPager.getCurrentItem();
        switch (position) {
            case TAB_HOME:
                if (AppGlobal.MainFragmentNeedRefresh) {
                    AppGlobal.MainFragmentNeedRefresh = false;
                    fragments[position].upDateUI();
                }
                break;
            case TAB_ALARM:
                if (AppGlobal.AlarmFragmentNeedRefresh) {
                    AppGlobal.AlarmFragmentNeedRefresh = false;
                    fragments[position].upDateUI();
                }
                break;
            case TAB_CHAT:
                if (AppGlobal.ChatHistoryNeedRefresh) {
                    AppGlobal.ChatHistoryNeedRefresh = false;
                    fragments[position].upDateUI();
                }
                break;
        }
    }
}
