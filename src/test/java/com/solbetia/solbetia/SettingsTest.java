/*
 * Tests the settings screen that the dashboard's menu click shows, checking each click's effect on
 * UserData, the "GAME_USERDATA" preferences, button backgrounds, posted notifications, started
 * services, dialogs and started intents. The settings views are looked up on the same
 * MainActivity, so the screen lives in the dashboard's own view hierarchy. The toggle test must
 * run its clicks in this order, because each expected result depends on the state the previous
 * click left.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import Manager.NotiFicationManager;
import Util.UserData;
import service.ScreenReceiverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen, opened from the dashboard's menu icon: six toggles that flip, redraw and
 * persist, with the battery and disk notifications following theirs, and the pro and link rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class SettingsTest {

    /**
     * The dashboard activity that every settings view below is found on; set anew by openSettings
     * before each test.
     */
    private MainActivity activity;

    @Before
    public void openSettings() throws Exception {
        // Called first in every test of these files, before any activity is built.
        DeviceStandIn.prepare();
        activity = DeviceStandIn.dashboard();
        activity.findViewById(R.id.menu).performClick();
        // The condition holds only once the settings layout is in the hierarchy, so no test
        // touches a settings view before it exists.
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttonnoti) != null);
    }

    @Test
    public void togglesFlipRedrawPersistAndDriveTheNotifications() throws Exception {
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences stored = activity.getSharedPreferences("GAME_USERDATA", 0);
        // Both ids are read from the manager's singleton, so the notification checks follow
        // whatever ids it posts under.
        int batteryId = NotiFicationManager.getInstance().NOTIFICATION_ID_1;
        int diskId = NotiFicationManager.getInstance().NOTIFICATION_ID_2;

        Button battery = activity.findViewById(R.id.buttonnoti);
        // The battery toggle starts on, so the first click turns it off and the second turns it
        // back on.
        assertEquals(R.drawable.buttonon, shadowOf(battery.getBackground()).getCreatedFromResId());
        battery.performClick();
        assertFalse(UserData.ismNotification());
        // The default passed to getBoolean is always the opposite of the expected value, so a key
        // that was never written fails: here default true, expected false.
        assertFalse(stored.getBoolean("notificationKey", true));
        assertEquals(R.drawable.buttonoff, shadowOf(battery.getBackground()).getCreatedFromResId());
        // Turning the battery toggle off removes its notification; turning it back on posts it
        // again.
        assertNull(shadowOf(notifications).getNotification(batteryId));
        battery.performClick();
        assertTrue(UserData.ismNotification());
        assertNotNull(shadowOf(notifications).getNotification(batteryId));

        Button disk = activity.findViewById(R.id.buttonnotidisk);
        // The disk toggle starts off: the first click stores true and posts the disk notification,
        // the second clears both.
        disk.performClick();
        assertTrue(stored.getBoolean("disknotiKey", false));
        assertNotNull(shadowOf(notifications).getNotification(diskId));
        disk.performClick();
        assertFalse(UserData.ismDiskSpaceNoti());
        assertNull(shadowOf(notifications).getNotification(diskId));

        // The memory, new-install and low-space toggles each start on, so one click stores false
        // for each.
        activity.findViewById(R.id.buttonnotimemory).performClick();
        assertFalse(stored.getBoolean("lowmemorynotifyKey", true));
        activity.findViewById(R.id.buttonnotinewinstall).performClick();
        assertFalse(stored.getBoolean("boostnewinstallsnotifyKey", true));
        Button lowSpace = activity.findViewById(R.id.disklow);
        lowSpace.performClick();
        assertFalse(stored.getBoolean("lowspaceKey", true));
        assertEquals(R.drawable.buttonoff, shadowOf(lowSpace.getBackground()).getCreatedFromResId());

        // Auto-kill starts off; one click stores true and starts ScreenReceiverService.
        activity.findViewById(R.id.autokill).performClick();
        assertTrue(stored.getBoolean("screenoffkillKey", false));
        assertTrue(DeviceStandIn.started(ScreenReceiverService.class));
    }

    @Test
    public void proRowOpensTheUpgradeAlertAndLinkRowsOpenTheirLinks() {
        View pro = activity.findViewById(R.id.pro);
        assertEquals(View.VISIBLE, pro.getVisibility());
        pro.performClick();
        // The latest alert dialog is the one the pro click just showed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Upgrade Now", shadowOf(alert).getTitle().toString());

        // The rating row starts an activity whose data is a market URI for the app's own package.
        activity.findViewById(R.id.rating).performClick();
        assertEquals("market://details?id=com.solbetia.solbetia",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
