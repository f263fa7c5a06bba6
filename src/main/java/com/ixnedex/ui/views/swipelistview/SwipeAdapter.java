/*
 * Shows a list of prayer alarms, one per row, each with a start and end time, a prayer name and an
 * on/off toggle. Each row has a left panel that fills the row and a right panel of fixed width,
 * and clicks on the right panel are passed to the caller's listener. Changing the toggle updates
 * the alarm model, saves it in the background, and after a successful save cancels or schedules
 * the system alarm. The alarm-state listener is called as soon as the toggle changes, without
 * waiting for the save.
 */
package com.ixnedex.ui.views.swipelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixnedex.Fajr;
import com.ixnedex.R;
import com.ixnedex.alarms.Alarms;
import com.ixnedex.listeners.AlarmEnableEventListener;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.ui.views.ToggleButton;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class SwipeAdapter extends BaseAdapter {
	private Context mContext = null;
	private ArrayList<PFAlarm> m_alarmsData;
	/**
	 * Width in pixels of the right panel of each row, taken from the constructor.
	 */
	private int mRightWidth = 0;
	private AlarmEnableEventListener alarmListener;

	private IOnItemRightClickListener mListener = null;

	public SwipeAdapter(Context ctx, int rightWidth,
			IOnItemRightClickListener listener) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = listener;
		m_alarmsData = new ArrayList<PFAlarm>();
	}

	public void setAlarmEnabledEventListener(AlarmEnableEventListener listener) {
		alarmListener = listener;
	}

	/**
	 * Replaces the list reference itself, so the adapter and the caller share the same list after
	 * this call.
	 */
	public void resetAdapterData(ArrayList<PFAlarm> data) {
		m_alarmsData = data;
	}

	public ArrayList<PFAlarm> getAdapterData() {
		return m_alarmsData;
	}

	public int getCount() {
		return m_alarmsData.size();
	}

	public PFAlarm getItem(int position) {
		return m_alarmsData.get(position);
	}

	/**
	 * Uses the row position as the ID, so IDs are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public class AlarmItem {
		@BindView(R.id.layout_left)
		View layout_left;
		@BindView(R.id.layout_right)
		View layout_right;

		@BindView(R.id.txt_prayType)
		TextView prayerType;
		@BindView(R.id.txt_alarmTime)
		TextView alarmTime;
		@BindView(R.id.txt_alarmTimeEnd)
		TextView alarmTimeEnd;
		@BindView(R.id.swch_alarm)
		ToggleButton togle_swch_alarm;

		public AlarmItem(View itemView) {
			ButterKnife.bind(this, itemView);
		}
	}

	/**
	 * Pads both parts to two digits, so hour 7 and minute 5 give "07:05".
	 */
	public String timeByIndividual(int hour, int min) {
		return String.format("%02d:%02d", hour, min);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		AlarmItem holder;
		// A fresh row is inflated and its holder is kept in the view's tag, so a recycled row can
		// reuse its already bound views.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cell_alarm_info, parent, false);
			holder = new AlarmItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AlarmItem) convertView.getTag();
		}
		int hour1 = m_alarmsData.get(position).getAlarmHourStart();
		int minute1 = m_alarmsData.get(position).getAlarmMinuteStart();
		
		int hour2 = m_alarmsData.get(position).getAlarmHourEnd();
		int minute2 = m_alarmsData.get(position).getAlarmMinuteEnd();

		String[] array_Prayer = Fajr.getContext().getResources()
				.getStringArray(R.array.prayerLists);

		holder.alarmTime.setText(timeByIndividual(hour1, minute1));
		holder.alarmTimeEnd.setText(timeByIndividual(hour2, minute2));
		// The stored prayer type is used as an index into the string array, so it must be within
		// the array's range.
		holder.prayerType.setText(array_Prayer[m_alarmsData.get(position)
				.getPrayerType()]);
		// Sets the toggle to match the stored status before the listener below is attached.
		if (m_alarmsData.get(position).getAlarmStatus()) {
			holder.togle_swch_alarm.setToggleOn(false);
		} else {
			holder.togle_swch_alarm.setToggleOff(false);
		}
		// The listener is replaced on every bind, so a recycled row acts on the alarm at its
		// current position.
		holder.togle_swch_alarm
				.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
					@Override
					public void onToggle(boolean on) {
						final PFAlarm alarm = m_alarmsData.get(position);
						alarm.setAlarmStatus(on);
						alarm.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null) {
									//cancel or active
									int requestCode =  alarm.getAlarmHourEnd() * 60 + alarm.getAlarmMinuteEnd();
									if (!alarm.getAlarmStatus())
									{
										Alarms.disableAlert(mContext, requestCode);
									}
									else
									{
										// Scheduling uses the end time, the weekday set and the
										// object ID; only a successful save reaches this branch.
										Alarms.setAlarm(mContext, alarm.getAlarmHourEnd(), alarm.getAlarmMinuteEnd(), alarm.getWeeks(), alarm.getObjectId());
									}
									
								}
							}
						});
						// This runs right after the save is started, so alarmListener must be set
						// before any toggle changes.
						alarmListener.alarmStateChangedEvent();
						
					}
				});

		// set btn layout_left
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		holder.layout_left.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		holder.layout_right.setLayoutParams(lp2);

		holder.layout_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are ignored when no listener was given.
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});

		return convertView;
	}

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}
}
