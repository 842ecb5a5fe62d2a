/*
 * Checks the rules behind reminders, notifications and size labels by calling them directly. These
 * are date and size formatting, the battery and disk notifications built by the background service
 * and the notification manager, and the process filter that the memory scan and the dashboard scan
 * apply on KitKat. Notifications are read back by id from the shadow notification manager and
 * compared by the text of their desc view.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import Manager.GameManager;
import Manager.NotiFicationManager;
import Util.AsyncTaskToUpdateMainActivity;
import Util.ScanKillBackGroundProcesses;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import service.ServiceDoBg;

/** The rules that the reminders, notifications and size labels rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class RulesTest {

    private final Context context = DeviceStandIn.context();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Text of the desc view on the card with this id, or null when no card with that id is posted.
     */
    private String status(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification == null ? null : DeviceStandIn.cardText(notification, R.id.desc);
    }

    @Test
    public void datesSizesAndColoursAreWrittenAndReadBack() {
        // A date two days back in the yyyy/MM/dd form must give 2; text that is not such a date
        // gives 0, and so does null.
        String twoDaysAgo = new SimpleDateFormat("yyyy/MM/dd").format(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        assertEquals(2, GameManager.dateAfter(twoDaysAgo));
        assertEquals(0, GameManager.dateAfter("never"));
        assertEquals(0, GameManager.dateAfter(null));

        GameManager sizes = GameManager.getInstance();
        // Sizes use steps of 1024: 1536 / 1024 = 1.50 KB, and 3 << 30 bytes is 3.00 GB. Zero
        // prints as 0, and 1 << 50 gives an empty label.
        assertEquals("0", sizes.getNormalizedUnitFromByte(0));
        assertEquals("1.50 KB", sizes.getNormalizedUnitFromByte(1536));
        assertEquals("3.00 GB", sizes.getNormalizedUnitFromByte(3L << 30));
        assertEquals("", sizes.getNormalizedUnitFromByte(1L << 50));

        // The alpha byte is dropped and the rest is printed as six lower-case hex digits.
        assertEquals("#0a0b0c", GameManager.convertToRGB(0xFF0A0B0C));
    }

    @Test
    public void batteryNotificationFollowsTheLevelAndTheSavingMode() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        int id = NotiFicationManager.getInstance().NOTIFICATION_ID_1;
        // At 45 percent the status depends on saving mode: Low with mode 0, Discharging with mode
        // 1.
        DeviceStandIn.battery(45);
        UserData.getInstance().setSavingMode(0);
        // Each check builds, creates and starts a fresh service with a new start id, so the card
        // is rebuilt from the current state.
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 1);
        assertEquals("Status: Low", status(id));

        UserData.getInstance().setSavingMode(1);
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 2);
        assertEquals("Status: Discharging", status(id));

        // At 100 percent the card says Charged.
        DeviceStandIn.battery(100);
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 3);
        assertEquals("Status: Charged", status(id));
    }

    @Test
    public void batteryNotificationSaysChargingFromThePowerConnectedBroadcastUntilPowerDisconnected() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        UserData.getInstance().setSavingMode(1);
        int id = NotiFicationManager.getInstance().NOTIFICATION_ID_1;
        // The sticky battery intent gives level 60 of scale 100, read back as 60%, and a charging
        // status.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Runs the main looper so the power broadcast is handled before the service builds the
        // card.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 1);
        Notification card = shadowOf(notifications).getNotification(id);
        assertEquals("Battery Level: 60%", DeviceStandIn.cardText(card, R.id.tite));
        assertEquals("Status: Charging", status(id));

        // After the disconnect broadcast the status returns to Discharging, though the sticky
        // intent still says charging.
        context.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 2);
        assertEquals("Status: Discharging", status(id));
    }

    @Test
    public void diskNotificationIsCriticalAtTenPercentFreeOnlyWithTheLowSpaceWarningOn() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        int id = NotiFicationManager.getInstance().NOTIFICATION_ID_2;
        // 1000 blocks with 50 free and 50 available is 5 percent free, within the ten percent
        // limit, so the card reads Critical.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 50, 50);
        NotiFicationManager.getInstance().showDiskSpaceJBNotification(context);
        assertEquals("Status: Critical", status(id));

        // Cards are cleared first, so a null status proves no new card was posted once the warning
        // is off.
        notifications.cancelAll();
        UserData.setmLowspace(false);
        NotiFicationManager.getInstance().showDiskSpaceJBNotification(context);
        assertNull(status(id));

        // With no external storage mounted, the free share is reported as 100.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(100, NotiFicationManager.getInstance().getFreeSpacePerct());
    }

    @Test
    public void kitKatScansLeaveOutVisibleAndServiceProcesses() throws Exception {
        DeviceStandIn.prepare();
        // Three processes, one per importance, each for its own installed app; app2 is the cached
        // one.
        int[] importances = {RunningAppProcessInfo.IMPORTANCE_VISIBLE, RunningAppProcessInfo.IMPORTANCE_SERVICE,
                RunningAppProcessInfo.IMPORTANCE_CACHED};
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < importances.length; i++) {
            DeviceStandIn.install("com.example.app" + i, "App " + i, 100);
            RunningAppProcessInfo process = new RunningAppProcessInfo("com.example.app" + i, 100 + i, null);
            process.importance = importances[i];
            processes.add(process);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Both scans' listeners, recorded as "method [arguments]".
        List<String> calls = new CopyOnWriteArrayList<>();
        // One handler records every listener call of both scans and returns null. The scans call
        // it from their own threads while runUntil reads the list, so the list is copy-on-write.
        InvocationHandler record = (proxy, method, args) -> {
            calls.add(method.getName() + " " + Arrays.toString(args));
            return null;
        };
        ClassLoader loader = getClass().getClassLoader();

        int sdk = Build.VERSION.SDK_INT;
        // Both scans run as on KitKat; the real value is put back in finally so other tests see it
        // unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            ScanKillBackGroundProcesses memoryScreen = new ScanKillBackGroundProcesses(context.getPackageManager(), context);
            memoryScreen.setOnActionListener((ScanKillBackGroundProcesses.OnActionListener) Proxy.newProxyInstance(
                    loader, new Class<?>[]{ScanKillBackGroundProcesses.OnActionListener.class}, record));
            memoryScreen.scanMemory();
            AsyncTaskToUpdateMainActivity dashboard = new AsyncTaskToUpdateMainActivity(context);
            dashboard.setOnActionListener((AsyncTaskToUpdateMainActivity.OnActionListener) Proxy.newProxyInstance(
                    loader, new Class<?>[]{AsyncTaskToUpdateMainActivity.OnActionListener.class}, record));
            dashboard.scanApps();
            // Each scan reports onScanCompleted once, so two completions mean both are done.
            DeviceStandIn.runUntil(() -> calls.stream().filter(call -> call.startsWith("onScanCompleted")).count() == 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        List<String> named = new ArrayList<>();
        List<String> measured = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith("onScanFileNameChange")) named.add(call);
            if (call.startsWith("onUsedMemorySizeChanged")) measured.add(call);
        }
        // Across both scans only the cached app2 is named, so the visible and service processes
        // are left out.
        assertEquals("[onScanFileNameChange [com.example.app2]]", named.toString());
        // Only app2's memory is measured, PSS_KB kilobytes given in bytes.
        assertEquals("[onUsedMemorySizeChanged [" + DeviceStandIn.PSS_KB * 1024 + "]]", measured.toString());
    }
}
