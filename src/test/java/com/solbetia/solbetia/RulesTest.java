package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import Manager.GameManager;
import Manager.NotiFicationManager;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.util.Date;

import service.ServiceDoBg;

/** The rules that the reminders, notifications and size labels rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class RulesTest {

    private final Context context = DeviceStandIn.context();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    private String status(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification == null ? null
                : ((TextView) notification.contentView.apply(context, null).findViewById(R.id.desc)).getText().toString();
    }

    @Test
    public void datesSizesAndColoursAreWrittenAndReadBack() {
        String twoDaysAgo = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        assertEquals(2, GameManager.dateAfter(twoDaysAgo));
        assertEquals(0, GameManager.dateAfter("never"));
        assertEquals(0, GameManager.dateAfter(null));

        GameManager sizes = GameManager.getInstance();
        assertEquals("0", sizes.getNormalizedUnitFromByte(0));
        assertEquals("1.50 KB", sizes.getNormalizedUnitFromByte(1536));
        assertEquals("3.00 GB", sizes.getNormalizedUnitFromByte(3L << 30));
        assertEquals("", sizes.getNormalizedUnitFromByte(1L << 50));

        assertEquals("#0a0b0c", GameManager.convertToRGB(0xFF0A0B0C));
    }

    @Test
    public void batteryNotificationFollowsTheLevelAndTheSavingMode() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        int id = NotiFicationManager.getInstance().NOTIFIATION_ID_1;
        DeviceStandIn.battery(45);
        UserData.getInstance().setSavingMode(0);
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 1);
        assertEquals("Status: Low", status(id));

        UserData.getInstance().setSavingMode(1);
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 2);
        assertEquals("Status: Discharging", status(id));

        DeviceStandIn.battery(100);
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 3);
        assertEquals("Status: Charged", status(id));
    }

    @Test
    public void batteryNotificationSaysChargingFromThePowerConnectedBroadcastUntilPowerDisconnected() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        UserData.getInstance().setSavingMode(1);
        int id = NotiFicationManager.getInstance().NOTIFIATION_ID_1;
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 1);
        Notification card = shadowOf(notifications).getNotification(id);
        assertEquals("Battery Level: 60%", ((TextView) card.contentView.apply(context, null).findViewById(R.id.tite)).getText().toString());
        assertEquals("Status: Charging", status(id));

        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 2);
        assertEquals("Status: Discharging", status(id));
    }

    @Test
    public void diskNotificationIsCriticalAtTenPercentFreeOnlyWithTheLowSpaceWarningOn() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        int id = NotiFicationManager.getInstance().NOTIFIATION_ID_2;
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 50, 50);
        NotiFicationManager.getInstance().showDiskSpaceJBNotification(context);
        assertEquals("Status: Critical", status(id));

        notifications.cancelAll();
        UserData.setmLowspace(false);
        NotiFicationManager.getInstance().showDiskSpaceJBNotification(context);
        assertNull(status(id));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(100, NotiFicationManager.getInstance().getFreeSpacePerct());
    }
}
