/*
 * Checks the game screen, opened from the dashboard's eleventh row, and GameBoostService. Tapping
 * a listed game stores its package and launches its launcher activity. Pausing the screen then
 * makes the app request GameBoostService. Each run of that service kills the other running apps
 * and schedules a one-minute repeating alarm whose intent drives the next run. The apps run as
 * real host processes, so ending the game's process shows that the service stops killing once the
 * game is gone.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Util.UserData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import service.GameBoostService;

/** The game screen, opened from the dashboard's game-mode row, and the service that boosts the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class GameModeTest {

    @Test
    public void aTapLaunchesTheGameAndTheServiceKillsTheOtherAppsEachMinuteWhileTheGameRuns() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.notes", "Notes", 100);
        DeviceStandIn.install("com.example.other", "Other", 100);
        DeviceStandIn.install("com.example.game", "Game", 100);
        // Only the game has a MAIN/LAUNCHER activity, which is what the tap launches.
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(DeviceStandIn.context().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(DeviceStandIn.context().getPackageManager()).addIntentFilterForActivity(launcher,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Real processes named after the three packages; the finally block ends them however the
        // test ends.
        Process game = DeviceStandIn.startProcess("com.example.game");
        Process notes = DeviceStandIn.startProcess("com.example.notes");
        Process other = DeviceStandIn.startProcess("com.example.other");
        try {
            MainActivity dashboard = DeviceStandIn.dashboard();
            View gameRow = ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(10);
            DeviceStandIn.tap(gameRow, 10, 10);
            GameMode activity = DeviceStandIn.open(dashboard, GameMode.class);
            ExpandableListView list = activity.findViewById(R.id.lvExp);
            // The list is ready once its adapter is set and the first group is expanded.
            DeviceStandIn.runUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));

            int position = -1;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
                names.add(((Util.AppsListItem) list.getExpandableListAdapter().getChild(0, i)).getPackageName());
                if (names.get(i).equals("com.example.game")) position = i;
            }
            assertTrue(names.toString(), names.contains("com.example.notes") && position >= 0);

            // In the flat list position 0 is the group header, so child i sits at position i + 1.
            list.performItemClick(null, position + 1, 0);
            assertEquals("com.example.game", UserData.getInstance().getmGameBoost());
            assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
            // Pausing the activity is what makes the app request GameBoostService.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity); // the game comes to the front
            Intent start = DeviceStandIn.lastStarted(GameBoostService.class);
            assertNotNull(start);

            // The first run, then the alarm's run a minute later, kill the two others and not the game.
            for (int run = 0; run < 2; run++) {
                DeviceStandIn.killed.clear();
                Robolectric.buildService(GameBoostService.class, start).create().startCommand(0, 1);
                // Waits until both other apps are killed; the TreeSet sorts them, because their
                // order isn't fixed.
                DeviceStandIn.runUntil(() -> DeviceStandIn.killed.size() == 2);
                assertEquals("[com.example.notes, com.example.other]", new TreeSet<>(DeviceStandIn.killed).toString());
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) DeviceStandIn.context()
                        .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
                assertEquals(60000, alarm.getIntervalMs());
                // The alarm's saved intent drives the next iteration, as the alarm itself would.
                start = shadowOf(alarm.operation).getSavedIntent();
            }

            game.destroy();
            // waitFor makes sure the game process has ended before the service runs again.
            game.waitFor();
            DeviceStandIn.killed.clear();
            Robolectric.buildService(GameBoostService.class, start).create().startCommand(0, 1);
            long end = System.currentTimeMillis() + 1000;
            // A full second of looper steps gives any kill time to happen; with the game gone
            // there must be none.
            DeviceStandIn.runUntil(() -> System.currentTimeMillis() > end);
            assertTrue(DeviceStandIn.killed.toString(), DeviceStandIn.killed.isEmpty());
        } finally {
            game.destroy();
            notes.destroy();
            other.destroy();
        }
    }
}
