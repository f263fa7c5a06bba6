/*
 * Lists the current user's alarms in a swipe list, loaded from Parse and kept sorted by start time
 * and then end time. A footer under the rows tells whether any alarm is enabled, or offers an add
 * button when there are none. Swiping to a row's right action deletes the alarm and its local
 * alert. Tapping a row posts the alarm as a sticky AlarmSettingEvent and opens AddAlarmActivity,
 * while the add paths clear sticky events first. While registered, from initUI to onStop, the
 * fragment also receives AlarmSettingEvent to add or replace an alarm in the list.
 */
package com.ixnedex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.eventbus.AlarmSettingEvent;
import com.ixnedex.listeners.AlarmEnableEventListener;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.AddAlarmActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.views.swipelistview.SwipeAdapter;
import com.ixnedex.ui.views.swipelistview.SwipeListView;
import com.ixnedex.util.CommonUtil;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ua.com.crosp.solutions.library.prettytoast.PrettyToast;

public class AlarmFragment extends ToolBarFragment {
    @BindView(R.id.list_alarms)
    SwipeListView lstAlarms;

    private SwipeAdapter adptAlarms;
    /**
     * The click handlers look up rows in this list by position, so its order has to match what the
     * adapter shows; loadAlarms replaces it with the query result.
     */
    private ArrayList<PFAlarm> m_alarmsData = new ArrayList<>();
    private View footer;
    private TextView lstFooterText;
    private TextView lstFooterAddBtn;

    @Override
    protected int getViewId() {
        return R.layout.fragment_alarm;
    }

    @Override
    protected void initUI(View view) {
        // Unregistered in onStop.
        EventBus.getDefault().register(this);

        // No parent is passed to the inflater; the view gets the list as its parent when it is
        // added as the footer below.
        footer = getActivity().getLayoutInflater().inflate(R.layout.cell_alarm_tailer, null);

        adptAlarms = new SwipeAdapter(getActivity(), lstAlarms.getRightViewWidth(),
                new SwipeAdapter.IOnItemRightClickListener() {
                    @Override
                    public void onRightClick(View v, int position) {
                        // The alert id is the alarm's end time in minutes of the day: an end of
                        // 5:30 gives 5 * 60 + 30 = 330.
                        final int requestCode = m_alarmsData.get(position).getAlarmHourEnd() * 60 + m_alarmsData.get(position).getAlarmMinuteEnd();

                        PFAlarm alarm = m_alarmsData.get(position);
                        // The local alert is disabled even when offline, but the alarm is removed
                        // from the server and from the list only when the network is available.
                        // Online, the alert is disabled once the alarm is gone from the server, so
                        // the reminder check in disableAlert no longer counts it.
                        if(CommonUtil.isNetworkAvailable(getActivity())){
                            // The context is taken now, so the delete callback does not depend on
                            // what getActivity() returns when it runs later.
                            final Context context = getActivity();
                            alarm.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e) {
                                    Alarms.disableAlert(context, requestCode);
                                }
                            });
                            // The row leaves the list at once, before the server delete has
                            // finished.
                            m_alarmsData.remove(alarm);
                        }
                        else
                            Alarms.disableAlert(getActivity(), requestCode);
                        lstAlarms.ResetScreen();
                        notifyListDataChanged();
                    }
                });
        lstAlarms.setAdapter(adptAlarms);

        // This guard keeps the footer from being added twice when initUI runs again on the same
        // list. The footer is not selectable, so a tap on it is no row click; its add button
        // keeps its own listener.
        if(lstAlarms.getFooterViewsCount() == 0)
            lstAlarms.addFooterView(footer, null, false);

        lstFooterText = (TextView)footer.findViewById(R.id.tailer_text);
        lstFooterAddBtn = (TextView)footer.findViewById(R.id.addAlarmBtn);
        // Clearing sticky events means no AlarmSettingEvent from an earlier edit is still pending
        // when AddAlarmActivity starts.
        lstFooterAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().removeAllStickyEvents();
                startActivity(new Intent(getActivity(), AddAlarmActivity.class));
            }
        });

        // Switching an alarm on or off in a row updates the footer text.
        adptAlarms.setAlarmEnabledEventListener(new AlarmEnableEventListener() {
            @Override
            public void alarmStateChangedEvent() {
                showFooterTextAsAlarmStatus();
            }
        });

        // The host must be MainActivity; any other host makes this cast throw.
        MainActivity activity = (MainActivity)getActivity();
        lstAlarms.setViewPager(activity.contentPager);

        lstAlarms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer is the last entry and cannot be selected, so i is a row position in
                // m_alarmsData.
                PFAlarm alarm = m_alarmsData.get(i);
                // Posted sticky so AddAlarmActivity can still pick it up after it starts and
                // registers.
                EventBus.getDefault().postSticky(new AlarmSettingEvent(alarm));
                startActivity(new Intent(getActivity(), AddAlarmActivity.class));
            }
        });

        loadAlarms();

        // The global refresh flag is cleared once the load has been started.
        AppGlobal.AlarmFragmentNeedRefresh = false;
    }

    @Override
    protected void refreshUI() {
        // Reloads the whole list from the server.
        loadAlarms();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.alarm_menu, menu);

        // The icon is set on the first item of the inflated menu.
        MenuItem addAlarm = menu.getItem(0);
        addAlarm.setIcon(getResources().getDrawable(R.drawable.icon_plus));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()){
            case R.id.addAlarm:
                EventBus.getDefault().removeAllStickyEvents();
                startActivity(new Intent(getActivity(), AddAlarmActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmSettingEvent(AlarmSettingEvent event){
        // Membership uses PFAlarm.equals. An edited alarm is removed and appended, so it sits at
        // the end until notifyListDataChanged sorts again; here the adapter is only told to
        // redraw.
        if(m_alarmsData.contains(event.alarm)){
            // Edit value.
            m_alarmsData.remove(event.alarm);
            m_alarmsData.add(event.alarm);
        }else{
            // Add value
            m_alarmsData.add(event.alarm);
        }

        adptAlarms.notifyDataSetChanged();
    }

    /**
     * Sorts the list, hands it to the adapter and sets the footer. With no alarms it shows the
     * no-alarm text and the add button; otherwise showFooterTextAsAlarmStatus hides the button.
     */
    private void notifyListDataChanged(){
        sortAlarmData();

        adptAlarms.resetAdapterData(m_alarmsData);
        adptAlarms.notifyDataSetChanged();
        if(m_alarmsData.size() == 0){
            lstFooterText.setText(R.string.no_alarm_tailer);
            lstFooterAddBtn.setVisibility(View.VISIBLE);
        }
        else{
            showFooterTextAsAlarmStatus();
        }
        footer.invalidate();
    }

    /**
     * The first enabled alarm found selects the normal footer text; with none enabled, the
     * all-disabled text is shown.
     */
    private void showFooterTextAsAlarmStatus(){
        lstFooterAddBtn.setVisibility(View.INVISIBLE);

        for(int i = 0; i < m_alarmsData.size(); i++)
            if(m_alarmsData.get(i).getAlarmStatus()) {
                lstFooterText.setText(R.string.alarm_tailer);
                return;
            }

        lstFooterText.setText(R.string.all_alarm_disabled_text);
    }

    /**
     * Orders by start hour and minute, then by end hour and minute. Starts of 5:10 and 5:40 give c
     * = 10 - 40 = -30, so 5:10 comes first; equal starts fall through to the end times.
     */
    private void sortAlarmData(){
        Collections.sort(m_alarmsData, new Comparator<PFAlarm>() {
            @Override
            public int compare(PFAlarm alarmItem, PFAlarm otherAlarmItem) {
                int hour = alarmItem.getAlarmHourStart();
                int min = alarmItem.getAlarmMinuteStart();
                int hourEnd = alarmItem.getAlarmHourEnd();
                int minEnd = alarmItem.getAlarmMinuteEnd();

                int otherHour = otherAlarmItem.getAlarmHourStart();
                int otherMin = otherAlarmItem.getAlarmMinuteStart();
                int otherHourEnd = otherAlarmItem.getAlarmHourEnd();
                int otherMinEnd = otherAlarmItem.getAlarmMinuteEnd();

                int c;
                if(hour == otherHour){
                    c = min - otherMin;
                }
                else
                    c = hour - otherHour;

                if(c == 0){
                    if(hourEnd == otherHourEnd)
                        c = minEnd - otherMinEnd;
                    else
                        c = hourEnd - otherHourEnd;
                }
                return c;
            }
        });
    }

    /**
     * The server sorts by start time, and sortAlarmData adds the end-time tiebreak. Offline, a
     * network error is shown and the list stays as it was.
     */
    private void loadAlarms(){
        ParseQuery<PFAlarm> query = PFAlarm.getQuery();
        query.whereEqualTo("user", PFUser.getCurrentUser());
        query.addAscendingOrder("hourStart");
        query.addAscendingOrder("minuteStart");

        if(CommonUtil.isNetworkAvailable(getActivity())){
            // The dialog stays up until the callback runs, on success or on error.
            progressDilog.show();
            query.findInBackground(new FindCallback<PFAlarm>() {
                @Override
                public void done(List<PFAlarm> objects, ParseException e) {
                    progressDilog.dismiss();
                    if( e == null )
                    {
                        // The query result replaces the list wholesale.
                        m_alarmsData = (ArrayList<PFAlarm>) objects;
                        notifyListDataChanged();
                    }
                    else
                    {
                        PrettyToast.showError(getActivity(), e.getLocalizedMessage());
                    }
                }
            });
        }
        else {
            CommonUtil.showNetworkError(getActivity());
        }
    }
}
