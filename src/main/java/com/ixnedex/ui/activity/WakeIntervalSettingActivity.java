/*
 * Lets the user pick one of seven wake intervals, shown as rows that each have a check image, and
 * hands the choice back over EventBus. When initUI registers, any sticky WakeIntervalSelectEvent
 * sets the starting row. Row clicks then move the selection, and back posts the selected index as
 * a new event. selected_pos indexes both view lists, which are bound in the same order.
 */
package com.ixnedex.ui.activity;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindViews;
import butterknife.OnClick;

import com.ixnedex.R;
import com.ixnedex.eventbus.WakeIntervalSelectEvent;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WakeIntervalSettingActivity extends ToolBarActivity {

    @BindViews({R.id.img_10, R.id.img_20, R.id.img_30, R.id.img_40, R.id.img_50, R.id.img_60, R.id.img_90})
    protected List<ImageView> imageViews;
    @BindViews({R.id.min_10, R.id.min_20, R.id.min_30, R.id.min_40, R.id.min_50, R.id.min_60, R.id.min_90})
    protected List<LinearLayout> minutes;
    /**
     * Index into both imageViews and minutes. It starts at 2, the third row, if no sticky event
     * arrives.
     */
    private int selected_pos = 2;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_wake_interval_setting;
    }

    @Override
    protected void initUI() {
        // The subscriber is sticky, so registering can call setIntervalEvent at once with the last
        // sticky event, before initCheckImage below runs.
        EventBus.getDefault().register(this);
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left, R.color.white);
        title.setText("Wake interval");
        initCheckImage();
    }

    /**
     * Hides every check image and then shows only the selected one, so exactly one check is
     * visible after each call.
     */
    private void initCheckImage() {
        for (int i = 0; i < imageViews.size(); i++) {
            imageViews.get(i).setVisibility(View.INVISIBLE);
        }
        imageViews.get(selected_pos).setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.min_10, R.id.min_20, R.id.min_30, R.id.min_40, R.id.min_50, R.id.min_60, R.id.min_90})
    protected void onClickMinutes(LinearLayout row) {
        // Compares by identity against the bound rows. A view that is not in the list leaves
        // selected_pos unchanged.
        for (int i = 0; i < minutes.size(); i++) {
            if (minutes.get(i) == row)
                selected_pos = i;
        }
        initCheckImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void setIntervalEvent(WakeIntervalSelectEvent intervalEvent) {
        // Any index above 5 is clamped to 6, the last row. For example, 8 becomes 6 and checks the
        // img_90 row.
        selected_pos = intervalEvent.selectedInterval;
        if (selected_pos > 5)
            selected_pos = 6;

        initCheckImage();
    }

    @Override
    public void onBackPressed() {
        // Unregistering before the post keeps this activity's own setIntervalEvent from receiving
        // the event it is about to send.
        EventBus.getDefault().unregister(this);
        // The event is posted, not posted sticky, so only subscribers registered at this moment
        // receive it.
        EventBus.getDefault().post(new WakeIntervalSelectEvent(selected_pos));
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow goes through onBackPressed, so leaving that way also
            // unregisters and posts the selection.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back has already unregistered; any other way out unregisters here.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
