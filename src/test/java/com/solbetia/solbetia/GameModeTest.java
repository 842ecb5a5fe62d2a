package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import service.GameBoostService;

/** The game screen, opened from the dashboard's game-mode row, and the service that boosts the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class GameModeTest {

    @Test
    public void listsUserAppsAndATapBoostsAndLaunchesTheGame() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.notes", "Notes", 100);
        DeviceStandIn.install("com.example.game", "Game", 100);
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Main");
        shadowOf(DeviceStandIn.context().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(DeviceStandIn.context().getPackageManager()).addIntentFilterForActivity(launcher,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        MainActivity dashboard = DeviceStandIn.dashboard();
        View gameRow = ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(10);
        DeviceStandIn.tap(gameRow, 10, 10);
        GameMode activity = DeviceStandIn.open(dashboard, GameMode.class);
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        DeviceStandIn.runUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));

        int game = -1;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
            String name = ((Util.AppsListItem) list.getExpandableListAdapter().getChild(0, i)).getPackageName();
            names.append(name).append(' ');
            if (name.equals("com.example.game")) game = i;
        }
        assertTrue(names.toString(), names.toString().contains("com.example.notes") && game >= 0);

        list.performItemClick(null, game + 1, 0);
        assertEquals("com.example.game", UserData.getInstance().getmGameBoost());
        assertTrue(DeviceStandIn.started(GameBoostService.class));
        assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void serviceKillsTheOtherAppsButNotTheGameAndRepeatsEachMinute() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.game", "Game", 100);
        DeviceStandIn.install("com.example.other", "Other", 100);
        Process game = DeviceStandIn.startProcess("com.example.game");
        Process other = DeviceStandIn.startProcess("com.example.other");
        try {
            UserData.getInstance().init(DeviceStandIn.context());
            UserData.getInstance().setmGameBoost("com.example.game");
            ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
            running.processName = "com.example.game";
            ActivityManager activityManager = (ActivityManager) DeviceStandIn.context().getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(activityManager).setProcesses(Arrays.asList(running));

            Robolectric.buildService(GameBoostService.class, new Intent()).create().startCommand(0, 1);
            DeviceStandIn.runUntil(() -> !DeviceStandIn.killed.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[com.example.other]", DeviceStandIn.killed.toString());
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) DeviceStandIn.context()
                    .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            assertEquals(60000, alarm.getIntervalMs());
        } finally {
            game.destroy();
            other.destroy();
        }
    }
}
