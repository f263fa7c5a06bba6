/*
 * Screen for acting on an alarm: it shows a chat with the alarm's owner, plus adhan-wake and call
 * actions. The alarm and its owner come either from a Parse lookup, when the launching intent
 * carries an alarmID, or from a sticky AlarmSelectedEvent received at registration. The chat sits
 * in chatContent, while the adhan fragments replace each other in content, which is hidden
 * whenever the soft keyboard shows. Public methods such as setState, setAdhanBtnText and
 * disableAlarm let other code adjust the buttons and switch the alarm off.
 */
package com.ixnedex.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixnedex.AppGlobal;
import com.ixnedex.R;
import com.ixnedex.eventbus.AlarmSelectedEvent;
import com.ixnedex.eventbus.SinchCallEvent;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.fragment.AdhanCallStatusFragment;
import com.ixnedex.ui.fragment.AdhanFragment;
import com.ixnedex.ui.fragment.MessageFragment;
import com.ixnedex.util.KeyboardUtils;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WakeAlarmActivity extends ToolBarActivity{
    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.adhanImg)
    ImageView adhanImg;
    @BindView(R.id.adhanBtn)
    TextView adhanBtn;
    @BindView(R.id.adhanWake)
    LinearLayout adhanWake;
    @BindView(R.id.callImg)
    ImageView callImg;
    @BindView(R.id.callBtn)
    TextView callBtn;
    @BindView(R.id.call)
    LinearLayout call;

    private AdhanFragment adhanFragment;
    private MessageFragment messageFragment;
    private AdhanCallStatusFragment adhanCallStatusFragment;
    /**
     * Set by the sticky event or the alarm lookup; call, disableAlarm and the message fragment
     * setup all read them.
     */
    public PFUser user;
    public PFAlarm alarm;
    /**
     * Kept so the anonymous Parse callback can pass the activity to MessageFragment.newInstance.
     */
    private WakeAlarmActivity instance;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_wake_alarm;
    }

    @Override
    protected void initUI() {
        addToolbarWithBackIcon(GoogleMaterial.Icon.gmd_keyboard_arrow_left,R.color.white);
        instance = this;
        title .setText("WakeActivity");
        adhanFragment = new AdhanFragment();
        adhanCallStatusFragment = new AdhanCallStatusFragment();
        // Registered before the branch below because a posted sticky AlarmSelectedEvent is
        // delivered here, and it supplies user for the path without an alarmID.
        EventBus.getDefault().register(this);
        if(getIntent().getStringExtra("alarmID") != null) {
            getAlarmInfo(getIntent().getStringExtra("alarmID"));
        } else {
            messageFragment = MessageFragment.newInstance(this,user.getObjectId(),user.getFullName());
            switchContent(messageFragment,null,R.id.chatContent);
        }
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener()
        {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                // Content is GONE while the keyboard is up and VISIBLE otherwise, so its space
                // goes to the rest of the layout during typing.
                if (isVisible)
                    content.setVisibility(View.GONE);
                else
                    content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the alarm with its user pointer included, so getUser() returns the owner's data,
     * then puts the owner's name in the title and loads the chat. On error the dialog closes and
     * nothing else changes.
     */
    private void getAlarmInfo(String alarmID) {
        ParseQuery<PFAlarm> alarmQuery = PFAlarm.getQuery();
        alarmQuery.whereEqualTo("objectId",alarmID);
        alarmQuery.include("user");
        progressDilog.show();
        alarmQuery.getFirstInBackground(new GetCallback<PFAlarm>() {
            @Override
            public void done(final PFAlarm alarm, ParseException e) {
                progressDilog.dismiss();
                if(e == null) {
                    WakeAlarmActivity.this.alarm = alarm;
                    user = WakeAlarmActivity.this.alarm.getUser();
                    title.setText(user.getFullName());
                    messageFragment = MessageFragment.newInstance(instance,user.getObjectId(),user.getFullName());
                    switchContent(messageFragment,null,R.id.chatContent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Flags the main fragment to refresh when the user returns to it.
                AppGlobal.MainFragmentNeedRefresh = true;
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registration happens only in initUI, so after the first onStop this activity receives no
        // further events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAlarmSelectedEvent(AlarmSelectedEvent event) {
        user = event.alarm.getUser();
        alarm = event.alarm;
        title.setText(user.getFullName());
    }

    @OnClick(R.id.adhanWake)
    protected void adhanWake(){
        switchContent(adhanFragment,null,R.id.content);
    }

    public void showAdhanCallStatus(){
        switchContent(adhanCallStatusFragment,null,R.id.content);
    }

    @OnClick(R.id.call)
    protected void call(){
        // From Android 6.0 (M) the microphone permission is granted at runtime. Request code 103
        // routes the answer to onRequestPermissionsResult, which starts the call if permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!canRecordAudio()) {
                requestPermissions(BaseAppCompatActivity.REQUIRED_AUDIO, 103);
            } else {
                // The sticky SinchCallEvent carries the alarm to SinchCallActivity, which is
                // started right after it.
                EventBus.getDefault().postSticky(new SinchCallEvent(alarm));
                startActivity(new Intent(this,SinchCallActivity.class));
            }
        }else {
            EventBus.getDefault().postSticky(new SinchCallEvent(alarm));
            startActivity(new Intent(this,SinchCallActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request can return an empty grantResults, hence the length check; only
        // the first result is examined.
        if (requestCode == 103 && grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                EventBus.getDefault().postSticky(new SinchCallEvent(alarm));
                startActivity(new Intent(this,SinchCallActivity.class));
            }
        }
    }
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setAdhanBtnText(String text){
        adhanBtn.setText(text);
    }

    /**
     * vId picks the button group: R.id.adhanBtn toggles the adhan row and R.id.callBtn the call
     * row, and any other id does nothing. Each toggle sets both the clickable row and its label,
     * and swaps the icon for its disabled or enabled version.
     */
    public void setState(boolean enable,int vId){
        if(vId == R.id.adhanBtn) {
            if (enable) {
                adhanWake.setEnabled(true);
                adhanBtn.setEnabled(true);
                adhanImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_adhan));
            } else {
                adhanWake.setEnabled(false);
                adhanBtn.setEnabled(false);
                adhanImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_adhan_disabled));
            }
        } else if(vId == R.id.callBtn) {
            if (enable) {
                call.setEnabled(true);
                callBtn.setEnabled(true);
                callImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_call_1));
            } else {
                call.setEnabled(false);
                callBtn.setEnabled(false);
                callImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_call_disabled));
            }
        }
    }

    /**
     * Saves in the background with no callback; alarm must be set before this is called.
     */
    public void disableAlarm(){
        alarm.setAlarmStatus(false);
        alarm.saveInBackground();
    }
}
