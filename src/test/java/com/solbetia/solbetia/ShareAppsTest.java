/*
 * Puts two APKs of 1024 and 2048 bytes in the backup folder under prepared storage, then opens the
 * share screen by tapping row 14 near its top-right corner. The test checks that group 0 of the
 * expandable list holds both files with their sizes. A click on one must start a chooser wrapping
 * an APK share of that file, and a long click on the other must delete that file from disk and
 * from the list.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Util.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The share screen, opened from the dashboard's share tile: backed-up APKs shared or deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class ShareAppsTest {

    @Test
    public void listsBackedUpApksSharesOneAndDeletesAnother() throws Exception {
        File storage = DeviceStandIn.prepare();
        File first = DeviceStandIn.file(storage, "AndroidCleanerAIO/Backup/First.apk", 1024);
        File second = DeviceStandIn.file(storage, "AndroidCleanerAIO/Backup/Second.apk", 2048);
        MainActivity dashboard = DeviceStandIn.dashboard();
        LinearLayout rows = dashboard.findViewById(R.id.Main);
        DeviceStandIn.tap(rows.getChildAt(14), rows.getChildAt(14).getWidth() - 10, 10);
        ShareAppsActivity activity = DeviceStandIn.open(dashboard, ShareAppsActivity.class);
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        // Flat positions used below assume group 0 is expanded, so the test waits for that as well
        // as for the adapter.
        DeviceStandIn.runUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getChildrenCount(0));
        // Listing order is not fixed, so firstIndex finds First.apk: if child 0 is Second.apk,
        // firstIndex is 1 and Second.apk is at 1 - 1 = 0.
        int firstIndex = ((FileInfo) adapter.getChild(0, 0)).getFileName().equals("First.apk") ? 0 : 1;
        assertEquals(1024, ((FileInfo) adapter.getChild(0, firstIndex)).getFileSize());
        assertEquals(2048, ((FileInfo) adapter.getChild(0, 1 - firstIndex)).getFileSize());

        // Flat list positions count the group header as 0, so child i of the expanded group is at
        // i + 1; with firstIndex 1 the click lands on position 2.
        list.performItemClick(null, firstIndex + 1, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", share.getType());
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // 2 - firstIndex equals (1 - firstIndex) + 1, the flat position of Second.apk; the
        // long-click listener is invoked directly rather than through a touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2 - firstIndex, 0);
        DeviceStandIn.runUntil(() -> adapter.getChildrenCount(0) == 1);
        assertFalse(second.exists());
        assertTrue(first.exists());
    }
}
