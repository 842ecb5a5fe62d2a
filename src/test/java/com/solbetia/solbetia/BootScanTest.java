/*
 * Checks the optimize-boot screen, opened by tapping the dashboard's fifteenth row. It should list
 * each installed app that has a BOOT_COMPLETED receiver, only once, and store the listed apps once
 * the clean button is pressed. A later boot broadcast then makes ServiceBootOptimize kill those
 * apps. Boot receivers are registered on two apps through the shadow package manager; the third
 * has none and must not be listed.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import service.ServiceBootOptimize;

/** The optimize-boot screen, opened from its dashboard tile, and the kill after the next boot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class BootScanTest {

    @Test
    public void listsAppsThatStartAtBootSavesThemAndKillsThemAfterBoot() throws Exception {
        DeviceStandIn.prepare();
        ShadowPackageManager packages = shadowOf(DeviceStandIn.context().getPackageManager());
        // Three apps, each with a real 100-byte APK file and a uid of its own.
        for (String name : new String[]{"com.example.a", "com.example.b", "com.example.quiet"}) {
            DeviceStandIn.install(name, name, 100);
        }
        for (String name : new String[]{"com.example.a", "com.example.b"}) {
            ComponentName receiver = new ComponentName(name, name + ".OnBoot");
            packages.addReceiverIfNotPresent(receiver);
            packages.addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        // A second boot receiver of the same app: the app is still listed once.
        ComponentName second = new ComponentName("com.example.a", "com.example.a.AlsoOnBoot");
        packages.addReceiverIfNotPresent(second);
        packages.addIntentFilterForReceiver(second, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        MainActivity dashboard = DeviceStandIn.dashboard();
        DeviceStandIn.tap(((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(14), 10, 10);
        BootScanActivity activity = DeviceStandIn.open(dashboard, BootScanActivity.class);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttoncleanjunk) != null
                && activity.findViewById(R.id.buttoncleanjunk).getVisibility() == View.VISIBLE);
        ExpandableListAdapter list = ((ExpandableListView) activity.findViewById(R.id.lvExp)).getExpandableListAdapter();
        // Two rows: com.example.quiet has no boot receiver, and com.example.a's two receivers
        // still give one row.
        assertEquals(2, list.getChildrenCount(0));
        assertEquals("2", DeviceStandIn.counter(activity));

        activity.findViewById(R.id.buttoncleanjunk).performClick();
        DeviceStandIn.runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentComplete);
        // The saved value is the package names, each followed by a "/".
        assertEquals("com.example.a/com.example.b/", UserData.getmBootupApps());

        // The boot broadcast only requests ServiceBootOptimize, so the test starts it by hand to
        // see the kills.
        DeviceStandIn.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceStandIn.started(ServiceBootOptimize.class));
        Robolectric.buildService(ServiceBootOptimize.class, new Intent()).create().startCommand(0, 1);
        // containsAll lets the kill list hold other packages as well.
        assertTrue(DeviceStandIn.killed.containsAll(java.util.Arrays.asList("com.example.a", "com.example.b")));
    }
}
