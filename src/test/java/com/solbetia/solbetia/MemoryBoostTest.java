/*
 * Checks the memory booster against a real running process. The app's memory must be shown,
 * killing it must be recorded, and today's boost date must be stored. With nothing running, the
 * screen shows its empty view and kills nothing.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import Manager.GameManager;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The memory screen, opened from the dashboard's memory row: running apps found and killed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class MemoryBoostTest {

    @Test
    public void findsARunningAppsMemoryKillsItAndStoresTheBoostDate() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.heavy", "Heavy", 100);
        // A process started for the package; it is destroyed in finally so it never outlives the
        // test.
        Process heavy = DeviceStandIn.startProcess("com.example.heavy");
        try {
            MainActivity dashboard = DeviceStandIn.dashboard();
            // An old date, so the last check passes only if boosting stores today's date.
            UserData.getInstance().setmMemoryBoost("2020/01/01");
            ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(4).performClick();
            MemoryBoost activity = DeviceStandIn.open(dashboard, MemoryBoost.class);
            DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttoncleanjunk) != null
                    && activity.findViewById(R.id.buttoncleanjunk).getVisibility() == View.VISIBLE);
            // The counter shows the running app's memory before any kill.
            assertEquals("2.00 MB", DeviceStandIn.counter(activity));

            activity.findViewById(R.id.buttoncleanjunk).performClick();
            DeviceStandIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentComplete);
            // DeviceStandIn.killed holds each package the screen killed; only the heavy app may be
            // there.
            assertEquals("[com.example.heavy]", DeviceStandIn.killed.toString());
            assertEquals(GameManager.getDate(), UserData.getInstance().getmMemoryBoost());
        } finally {
            heavy.destroy();
        }
    }

    @Test
    public void withNoAppRunningTheEmptyViewShows() throws Exception {
        DeviceStandIn.prepare();
        MainActivity dashboard = DeviceStandIn.dashboard();
        ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(4).performClick();
        MemoryBoost activity = DeviceStandIn.open(dashboard, MemoryBoost.class);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.emptyView) != null
                && activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // With the empty view showing, the action button is gone, so no kill can start.
        assertEquals(View.GONE, activity.findViewById(R.id.buttoncleanjunk).getVisibility());
        assertTrue(DeviceStandIn.killed.isEmpty());
    }
}
