/*
 * Robolectric tests that drive the app's background services and receivers by hand, with
 * DeviceStandIn shadowing ActivityManager so that every kill lands in DeviceStandIn.killed and
 * each process reports a fixed 2048 KB PSS. Each test first calls DeviceStandIn.prepare to reset
 * the settings singleton, battery, screen settings and storage, then calls UserData init so the
 * settings it sets afterwards are the ones read. Robolectric records a startService request
 * without running it, so the tests look up the intent with DeviceStandIn.lastStarted and start the
 * service themselves. They then check posted notifications, scheduled alarms, toasts and the kill
 * list.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import Manager.GameManager;
import Manager.NotiFicationManager;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import service.BoostNotificationService;
import service.MemoryBoostService;
import service.ScreenReceiverService;
import service.ServiceBootOptimize;
import service.ServiceDoBg;

/** The services and receivers that work without a screen of the app open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class BackgroundJobsTest {

    /**
     * The Robolectric application, which all tests in this class share; notifications are read
     * back through its shadow.
     */
    private final Context context = DeviceStandIn.context();
    private final NotificationManager notifications =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void screenOffKillsRunningAppsOnlyWhileTheSettingIsOn() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.running", "Running", 100);
        // A real host process whose command line begins with the package name, as an app's process
        // would; the finally block destroys it even when an assertion fails.
        Process running = DeviceStandIn.startProcess("com.example.running");
        try {
            UserData.getInstance().init(context);
            UserData.setmScreenOffKill(true);
            // A first start with a plain intent, after which the screen-off broadcast below makes
            // the app ask for this service again.
            Robolectric.buildService(ScreenReceiverService.class, new Intent(context, ScreenReceiverService.class))
                    .create().startCommand(0, 1);
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // Idling the main looper delivers the broadcast, and the receiver's reply shows up as
            // a new start request carrying the "SCREEN" extra.
            shadowOf(Looper.getMainLooper()).idle();
            Intent screen = DeviceStandIn.lastStarted(ScreenReceiverService.class);
            assertTrue(screen.hasExtra("SCREEN"));
            Robolectric.buildService(ScreenReceiverService.class, screen).create().startCommand(0, 2);
            // The kill arrives after some delay, so runUntil steps the clock and looper until the
            // list is non-empty, failing after 30 s.
            DeviceStandIn.runUntil(() -> !DeviceStandIn.killed.isEmpty());
            assertEquals("[com.example.running]", DeviceStandIn.killed.toString());

            DeviceStandIn.killed.clear();
            // Second half: the same "SCREEN" intent and another screen-off broadcast with the
            // setting off, then a full second for any kill to show up.
            UserData.setmScreenOffKill(false);
            Robolectric.buildService(ScreenReceiverService.class, screen).create().startCommand(0, 3);
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(DeviceStandIn.killed.isEmpty());
        } finally {
            running.destroy();
        }
    }

    @Test
    public void backgroundCheckPostsTheJunkReminderAndLowBatteryAndRepeatsEachMinute() throws Exception {
        DeviceStandIn.prepare();
        // At a 20 % level the battery card below must read "Status: Low".
        DeviceStandIn.battery(20);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Available memory is set to half of the total that GameManager reports.
        memory.availMem = GameManager.getTotalRAMInLong() / 2;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        UserData.getInstance().init(context);
        // A last junk clean three days ago, in the yyyy/MM/dd form, which leads to the "Junk
        // Cleaner" reminder asserted below.
        UserData.getInstance().setmJunkClean(new java.text.SimpleDateFormat("yyyy/MM/dd")
                .format(new java.util.Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)));
        UserData.getInstance().setSavingMode(1);

        // A single start posts both notifications without any looper run, so they can be read
        // right away.
        Robolectric.buildService(ServiceDoBg.class, new Intent()).create().startCommand(0, 1);
        Notification junk = shadowOf(notifications).getNotification(NotiFicationManager.getInstance().NOTIFICATION_ID);
        assertEquals("Junk Cleaner", shadowOf(junk).getContentTitle().toString());
        Notification battery = shadowOf(notifications).getNotification(NotiFicationManager.getInstance().NOTIFICATION_ID_1);
        assertEquals("Status: Low", DeviceStandIn.cardText(battery, R.id.desc));
        // The service schedules a repeating alarm every 60000 ms, one minute.
        assertEquals(60000, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void bootStartsTheFourServices() throws Exception {
        DeviceStandIn.prepare();
        UserData.getInstance().init(context);
        // Screen-off kill is turned on before the boot broadcast; the assertions expect
        // ScreenReceiverService to be among the four services started.
        UserData.setmScreenOffKill(true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // started only checks that a start was requested; none of these services is run here.
        assertTrue(DeviceStandIn.started(ServiceDoBg.class));
        assertTrue(DeviceStandIn.started(ServiceBootOptimize.class));
        assertTrue(DeviceStandIn.started(MemoryBoostService.class));
        assertTrue(DeviceStandIn.started(ScreenReceiverService.class));
    }

    @Test
    public void newInstallPostsItsBoostNotificationOnlyWhileTheSettingIsOn() throws Exception {
        DeviceStandIn.prepare();
        PackageInfo game = DeviceStandIn.install("com.example.newgame", "New Game", 100);
        UserData.getInstance().init(context);
        int id = NotiFicationManager.getInstance().NOTIFICATION_ID_3;

        // The system's broadcast, handed to the receiver that the manifest declares for it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame"))
                .putExtra(Intent.EXTRA_UID, game.applicationInfo.uid);
        // GET_RESOLVED_FILTER fills in each result's filter, so the "package" data scheme can be
        // checked; exactly one receiver must answer the broadcast.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(added, PackageManager.GET_RESOLVED_FILTER);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0).filter.hasDataScheme("package"));
        // The receiver is created by reflection from the manifest's class name and called
        // directly, as the system would.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(context, added);
        Robolectric.buildService(BoostNotificationService.class, DeviceStandIn.lastStarted(BoostNotificationService.class))
                .create().startCommand(0, 1);
        Notification boost = shadowOf(notifications).getNotification(id);
        assertNotNull(boost);
        assertEquals("Tap to Boost [ New Game ]", DeviceStandIn.cardText(boost, R.id.desc));
        // Tapping the card opens the GameMode screen.
        assertEquals(GameMode.class.getName(), shadowOf(boost.contentIntent).getSavedIntent().getComponent().getClassName());

        // An app removed before the service runs leaves no label, and no crash.
        shadowOf(context.getPackageManager()).deletePackage("com.example.newgame");
        Robolectric.buildService(BoostNotificationService.class, DeviceStandIn.lastStarted(BoostNotificationService.class))
                .create().startCommand(0, 2);
        // With the package gone, the label is empty and the brackets show only their spaces.
        assertEquals("Tap to Boost [   ]", DeviceStandIn.cardText(shadowOf(notifications).getNotification(id), R.id.desc));

        // Cleared first, so the null check below can't see the card posted earlier.
        notifications.cancelAll();
        UserData.setmBoostNewInstallsNotify(false);
        receiver.onReceive(context, added);
        Robolectric.buildService(BoostNotificationService.class, DeviceStandIn.lastStarted(BoostNotificationService.class))
                .create().startCommand(0, 2);
        assertNull(shadowOf(notifications).getNotification(id));
    }

    @Test
    public void oneTapBoostKillsRunningAppsAndToastsTheFreedMemory() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.running", "Running", 100);
        Process running = DeviceStandIn.startProcess("com.example.running");
        try {
            // The card is built directly; its content intent is what a tap on it would send.
            NotiFicationManager.getInstance().createAdvancedNotification(context, 50, "Memory", "Tap to boost", 360);
            Notification card = shadowOf(notifications).getNotification(NotiFicationManager.getInstance().NOTIFICATION_ID_4);
            Intent tap = shadowOf(card.contentIntent).getSavedIntent();
            assertEquals(MemoryBoostService.class.getName(), tap.getComponent().getClassName());

            Robolectric.buildService(MemoryBoostService.class, tap).create().startCommand(0, 1);
            DeviceStandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith("Memory Cleaned"));
            assertEquals("[com.example.running]", DeviceStandIn.killed.toString());
            assertEquals("Memory Cleaned: 2.00 MB", ShadowToast.getTextOfLatestToast());
            // The app never kills its own package.
            assertFalse(DeviceStandIn.killed.contains(context.getPackageName()));
        } finally {
            running.destroy();
        }
    }
}
