package com.ixnedex.chat;

import static com.ixnedex.chat.ChatTest.chatPush;
import static com.ixnedex.chat.ChatTest.device;
import static com.ixnedex.chat.ChatTest.notifies;
import static com.ixnedex.chat.ChatTest.team;
import static com.ixnedex.chat.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.RadioButton;

import com.ixnedex.AppConstant;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MuteTest extends AppTestCase {

    private static final long HOUR = 60 * 60 * 1000;

    /** J21: one team muted for an hour, then until turned on, then on again. */
    @Test
    public void teamMutedAndUnmuted() throws Exception {
        PFUser amina = user("Amina Yusuf", 1);
        PFUser bilal = user("Bilal Omar", 0);
        PFTeam muted = team("Muted " + amina.getObjectId(), amina, bilal);
        PFTeam other = team("Other " + amina.getObjectId(), amina, bilal);

        device(amina);
        EditTeamActivity edit = editTeam(muted);
        long before = System.currentTimeMillis();
        mute(edit, R.id.mute_1_hour);
        assertFalse(notifies(teamPush(bilal, amina, muted)));
        assertTrue(notifies(teamPush(bilal, amina, other)));
        assertTrue(notifies(chatPush(bilal, amina, amina.getObjectId() + "-" + bilal.getObjectId())));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertTrue(alarms.get(0).triggerAtTime >= before + HOUR && alarms.get(0).triggerAtTime <= System.currentTimeMillis() + HOUR);
        alarms.get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(notifies(teamPush(bilal, amina, muted)));

        mute(edit, R.id.mute_until_on);
        assertFalse(notifies(teamPush(bilal, amina, muted)));
        assertEquals(0, alarms().getScheduledAlarms().size());
        mute(edit, R.id.notifications_on);
        assertTrue(notifies(teamPush(bilal, amina, muted)));
    }

    /** EditTeamActivity as MainFragment opens it for a team cell. */
    static EditTeamActivity editTeam(PFTeam team) {
        EventBus.getDefault().postSticky(new EditTeamEvent(team, AppConstant.EDIT));
        return Robolectric.buildActivity(EditTeamActivity.class).setup().get();
    }

    /** Taps "notification" on the screen and picks the option in NotificationDlg. */
    static void mute(Activity screen, int option) {
        screen.findViewById(R.id.notification).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The payload SendPush records for a team chat message (type 13). */
    static JSONObject teamPush(PFUser from, PFUser to, PFTeam team) throws Exception {
        return new JSONObject().put("type", 13).put("sender", from.getObjectId()).put("senderName", from.getFullName())
                .put("senderAvatar", "http://").put("userID", to.getObjectId()).put("message", "Up?").put("teamID", team.getObjectId());
    }
}
