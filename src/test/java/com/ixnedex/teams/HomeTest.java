package com.ixnedex.teams;

import static com.ixnedex.teams.TeamsTest.next;
import static com.ixnedex.teams.TeamsTest.open;
import static com.ixnedex.teams.TeamsTest.person;
import static com.ixnedex.teams.TeamsTest.reload;
import static com.ixnedex.teams.TeamsTest.team;
import static com.ixnedex.teams.TeamsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnedex.AppPreference;
import com.ixnedex.AppTestCase;
import com.ixnedex.R;
import com.ixnedex.eventbus.EditTeamEvent;
import com.ixnedex.eventbus.TeamChatSelectEvent;
import com.ixnedex.model.ActiveAlarm;
import com.ixnedex.model.PFAlarm;
import com.ixnedex.model.PFTeam;
import com.ixnedex.model.PFUser;
import com.ixnedex.ui.activity.CreateTeamActivity;
import com.ixnedex.ui.activity.EditTeamActivity;
import com.ixnedex.ui.activity.JoinTeamActivity;
import com.ixnedex.ui.activity.MainActivity;
import com.ixnedex.ui.activity.TeamChatActivity;
import com.ixnedex.ui.activity.UserProfileActivity;
import com.parse.ParseACL;
import com.parse.ParseException;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Job J3: the home screen of a signed-in user. */
public class HomeTest extends AppTestCase {

    private final TeamsTest screens = new TeamsTest();

    @Before
    public void freshProcess() throws Exception {
        screens.freshProcess();
    }

    @After
    public void closeScreens() {
        screens.closeScreens();
    }

    /** An active alarm the user's phone saved, ending `minutes` from now. */
    static PFAlarm alarm(PFUser owner, int minutes, boolean active) throws ParseException {
        Calendar now = Calendar.getInstance();
        // endTime is stored as the sum (past 1440 late at night): the windows don't wrap midnight.
        int end = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + minutes;
        PFAlarm alarm = new PFAlarm();
        alarm.setUser(owner);
        alarm.setUserID(owner.getObjectId());
        alarm.setAlarmHourEnd(end / 60 % 24);
        alarm.setAlarmMinuteEnd(end % 60);
        alarm.setAlarmEndTime(end);
        alarm.setWeeks("8");
        alarm.setAlarmStatus(active);
        alarm.save();
        return alarm;
    }

    @Test
    public void homeShowsWhoWakesTeamsAndAlarmTile() throws Exception {
        PFUser mate = person("Bilal Haddad", 0);
        PFUser friend = person("Karim Nasser", 0);
        PFUser stranger = person("Stranger Danger", 0);
        PFUser me = person("Yusuf Ali", 0);
        me.addFriends(Arrays.asList(friend.getObjectId()));
        me.save();
        PFTeam team = team("Fajr Squad", 10000, Arrays.asList(me.getObjectId(), mate.getObjectId()), Arrays.asList(me.getObjectId()));
        alarm(mate, 10, true);
        alarm(friend, 120, true);
        alarm(stranger, 10, true);
        PFAlarm mine = alarm(me, 600, true);
        // Its alarm rang (SelfAlarmActivity records it so).
        new AppPreference(com.ixnedex.Fajr.getContext()).saveActiveAlarmArray(
                new ArrayList<>(Arrays.asList(new ActiveAlarm(mine.getAlarmEndTime() % 1440, true))));

        MainActivity home = open(MainActivity.class, null);
        TextView nowText = (TextView) home.findViewById(R.id.wakeNowText);
        TextView soonText = (TextView) home.findViewById(R.id.wakeSoonText);
        ViewGroup now = (ViewGroup) home.findViewById(R.id.wakeNowContainer);
        ViewGroup soon = (ViewGroup) home.findViewById(R.id.wakeSoonContainer);
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.gridTeam);
        await(() -> nowText.getText().toString().equals("WAKE NOW (1)") && soonText.getText().toString().equals("WAKE SOON(1)")
                && grid.getChildCount() == 3);
        assertEquals("Bilal Haddad", text(now.getChildAt(0), R.id.name));
        assertEquals("Add friend", text(now.getChildAt(1), R.id.name));
        assertEquals("Karim Nasser", text(soon.getChildAt(0), R.id.name));
        assertEquals("Fajr Squad", text(grid.getChildAt(0), R.id.teamName));
        assertEquals("For your family?", text(grid.getChildAt(1), R.id.teamName));
        assertEquals("For your Masjid?", text(grid.getChildAt(2), R.id.teamName));

        now.getChildAt(0).performClick();
        next(home, TeamChatActivity.class);
        assertEquals(team.getObjectId(), EventBus.getDefault().getStickyEvent(TeamChatSelectEvent.class).team.getObjectId());
        soon.getChildAt(0).performClick();
        next(home, UserProfileActivity.class);
        grid.getChildAt(0).performClick();
        next(home, EditTeamActivity.class);
        assertEquals(team.getObjectId(), EventBus.getDefault().getStickyEvent(EditTeamEvent.class).team.getObjectId());
        grid.getChildAt(1).performClick();
        next(home, CreateTeamActivity.class);
        home.findViewById(R.id.layout_buildTeam).performClick();
        next(home, CreateTeamActivity.class);
        home.findViewById(R.id.layout_joinTeam).performClick();
        next(home, JoinTeamActivity.class);

        TextView tile = (TextView) home.findViewById(R.id.txt_alarmInfo);
        await(() -> tile.getText().toString().equals("Dismiss\nalarm"));
        home.findViewById(R.id.layout_alarmInfo).performClick();
        await(() -> !reload(mine).getAlarmStatus());
        assertTrue(new AppPreference(home).getActiveAlarmArray().isEmpty());
        await(() -> tile.getText().toString().equals("Set\nalarm"));
        home.findViewById(R.id.layout_alarmInfo).performClick();
        assertEquals(1, home.contentPager.getCurrentItem());
    }

    /** MainFragment's own rules: an admin for a team with none, and the special team by gender. */
    @Test
    public void teamRules() throws Exception {
        PFUser other = person("Other Member", 0);
        PFUser man = person("Ahmad Man", 0);
        PFUser woman = person("Aisha Woman", 1);
        PFTeam noAdmin = team("No Admin", 10001, Arrays.asList(other.getObjectId(), man.getObjectId()), null);
        // The special teams as the server would hold them, seen only by these two users here.
        List<PFTeam> special = new ArrayList<>();
        for (int number : new int[]{60246, 40797}) {
            PFTeam team = new PFTeam();
            team.setTeamNumber(number);
            team.addTeamMembers(Arrays.asList(other.getObjectId()));
            ParseACL acl = new ParseACL();
            for (PFUser user : Arrays.asList(man, woman)) {
                acl.setReadAccess(user, true);
                acl.setWriteAccess(user, true);
            }
            team.setACL(acl);
            team.save();
            special.add(team);
        }
        try {
            logIn(man);
            open(MainActivity.class, null);
            await(() -> reload(special.get(0)).getTeamMembers().contains(man.getObjectId())
                    && reload(noAdmin).getTeamAdmins().equals(Arrays.asList(man.getObjectId())));
            screens.closeScreens();

            logIn(woman);
            open(MainActivity.class, null);
            await(() -> reload(special.get(1)).getTeamMembers().contains(woman.getObjectId()));
            assertFalse(reload(special.get(0)).getTeamMembers().contains(woman.getObjectId()));
            assertFalse(reload(special.get(1)).getTeamMembers().contains(man.getObjectId()));
        } finally {
            for (PFTeam team : special)
                team.delete();
        }
    }
}
