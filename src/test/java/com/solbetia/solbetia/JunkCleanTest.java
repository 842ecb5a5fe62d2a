/*
 * Checks the junk cleaner against real files. An installed app's data must be kept, while folders
 * left by packages that are not installed are listed, summed and deleted. The test opens the
 * screen from the dashboard, waits for the scan, cleans, then checks the disk and the stored date.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Manager.GameManager;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The junk screen, opened from the dashboard's junk row: residual folders found and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class JunkCleanTest {

    @Test
    public void listsResidualFoldersWithTheirSizeAndDeletesThem() throws Exception {
        File storage = DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.kept", "Kept", 100);
        File kept = DeviceStandIn.file(storage, "Android/data/com.example.kept/files/a.bin", 1000);
        // Two parents up from a.bin is the com.gone.one folder itself; the next line takes one
        // parent up from main.obb, the com.gone.two folder.
        File goneData = DeviceStandIn.file(storage, "Android/data/com.gone.one/files/a.bin", 1024).getParentFile().getParentFile();
        File goneObb = DeviceStandIn.file(storage, "Android/obb/com.gone.two/main.obb", 2048).getParentFile();
        MainActivity dashboard = DeviceStandIn.dashboard();
        // An old date, so the last check can only pass if cleaning writes today's date.
        UserData.getInstance().setmJunkClean("2020/01/01");

        ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(0).performClick();
        JunkCleanActivity activity = DeviceStandIn.open(dashboard, JunkCleanActivity.class);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttoncleanjunk) != null
                && activity.findViewById(R.id.buttoncleanjunk).getVisibility() == View.VISIBLE);

        ExpandableListAdapter list = ((ExpandableListView) activity.findViewById(R.id.lvExp)).getExpandableListAdapter();
        assertEquals(2, list.getChildrenCount(0));
        // 1024 + 2048 = 3072 bytes, shown as 3.00 KB; the kept app's 1000 bytes are not counted.
        assertEquals("3.00 KB", DeviceStandIn.counter(activity));

        activity.findViewById(R.id.buttoncleanjunk).performClick();
        DeviceStandIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentComplete);
        assertFalse(goneData.exists());
        assertFalse(goneObb.exists());
        assertTrue(kept.exists());
        // Read straight from the GAME_USERDATA preferences, so the date must have been saved and
        // not only held in memory.
        assertEquals(GameManager.getDate(), activity.getSharedPreferences("GAME_USERDATA", 0).getString("junkcleanKey", null));
    }
}
