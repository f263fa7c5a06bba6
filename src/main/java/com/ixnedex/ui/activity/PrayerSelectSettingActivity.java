package com.ixnedex.ui.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindViews;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.eventbus.PrayerTypeSelectEvent;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Picks the prayer an alarm is for. The current choice arrives as a sticky PrayerTypeSelectEvent,
 * and the chosen index is posted back when leaving.
 */
public class PrayerSelectSettingActivity extends ToolBarActivity {

    /**
     * Index i is prayer type i, as in AppConstant.PrayerTypes: fajr, dhuhr, asr, magh, isha.
     */
    @BindViews({R.id.btn_fajr, R.id.btn_dhuhr, R.id.btn_asr, R.id.btn_magh, R.id.btn_isha})
    List<Button> btnPrayers;
    /**
     * Starts at index 0, fajr.
     */
    private int selected_pos = 0;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_prayer_select_setting;
    }

    @Override
    protected void initUI() {
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Prayer");
        initSelection();
    }

    private void initSelection() {
        for (int i = 0; i < btnPrayers.size(); i++) {
            btnPrayers.get(i).setSelected(i == selected_pos);
        }
    }

    @OnClick({R.id.btn_fajr, R.id.btn_dhuhr, R.id.btn_asr, R.id.btn_magh, R.id.btn_isha})
    void onClickBtn(View view) {
        // A view not in the list leaves the selection as it was.
        int pos = btnPrayers.indexOf(view);
        if (pos >= 0)
            selected_pos = pos;
        initSelection();
    }

    /**
     * Sticky, so an event posted before register() in initUI is still delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setPrayerTypeEvent(PrayerTypeSelectEvent event) {
        selected_pos = event.prayerType;
        initSelection();
    }

    @Override
    public void onBackPressed() {
        // Unregistering before posting keeps this activity from receiving its own event.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new PrayerTypeSelectEvent(selected_pos));
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
