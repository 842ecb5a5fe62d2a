/*
 * Checks that the backup screen, opened by tapping the dashboard's ninth row, finds APK files
 * anywhere on external storage, including the upper-case "keep.APK" but not the text file. The
 * test then checks that it totals their size, lists them checked, and deletes only those still
 * checked once the clean button is pressed.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Util.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The clean-backups screen, opened from the dashboard's backup tile. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class BackupActivityTest {

    @Test
    public void listsApkFilesAndDeletesTheCheckedOnes() throws Exception {
        File storage = DeviceStandIn.prepare();
        // The three APK files sum to 1024 + 2048 + 1024 = 4096 bytes, which the counter shows as
        // "4.00 KB".
        File saved = DeviceStandIn.file(storage, "AndroidCleanerAIO/Backup/Saved.apk", 1024);
        File download = DeviceStandIn.file(storage, "Download/game.apk", 2048);
        File keep = DeviceStandIn.file(storage, "Documents/old/keep.APK", 1024);
        File other = DeviceStandIn.file(storage, "Download/notes.txt", 512);
        MainActivity dashboard = DeviceStandIn.dashboard();
        // The tile is tapped with a touch down/up pair at (10, 10), not with performClick.
        DeviceStandIn.tap(((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(8), 10, 10);
        BackupActivity activity = DeviceStandIn.open(dashboard, BackupActivity.class);
        // The clean button becomes visible only once the scan has finished.
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttoncleanjunk) != null
                && activity.findViewById(R.id.buttoncleanjunk).getVisibility() == View.VISIBLE);
        assertEquals("4.00 KB", DeviceStandIn.counter(activity));

        ExpandableListView list = activity.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getChildrenCount(0));
        for (int i = 0; i < 3; i++) {
            if (((FileInfo) adapter.getChild(0, i)).getFileName().equals("keep.APK")) {
                // Each row starts checked; clicking keep.APK's box unchecks it, so that file must
                // survive the clean.
                CheckBox box = adapter.getChildView(0, i, false, null, list).findViewById(R.id.checkBoxItem);
                assertTrue(box.isChecked());
                box.performClick();
            }
        }
        activity.findViewById(R.id.buttoncleanjunk).performClick();
        // The completion fragment in the container marks the end of the deletion.
        DeviceStandIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentComplete);
        assertFalse(saved.exists());
        assertFalse(download.exists());
        assertTrue(keep.exists());
        assertTrue(other.exists());
    }
}
