/*
 * Drives MainActivity through its real lifecycle and advances the main looper 1600 ms past the
 * splash before reading dashboard views. Files written under prepared storage and processes
 * started through DeviceStandIn give the background scan known input, and the dashboard rows are
 * then checked by child index. A second test holds the background tasks while settings is opened
 * and closed, then releases them. A third stops the activity through the splash time and checks
 * that the dashboard appears on return. picture renders a window at a fixed size to a PNG under
 * target/.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import Views.BackUpView;
import Views.MemoryBoostView;
import Views.ViewJunkFies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app as a phone would: the splash, then the dashboard, whose background scan fills the
 * junk and backup sizes from files on external storage, and the memory size from running apps.
 * Pictures of both screens go to target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startShowsSplashThenDashboardWithScannedSizes() throws Exception {
        File storage = DeviceStandIn.prepare();
        // The expected sizes match one file each: 4096 bytes is the 4.0 KB on the junk row and
        // 2048 bytes is the 2.0 KB on the backup row.
        DeviceStandIn.file(storage, "Download/old.apk", 2048);
        DeviceStandIn.file(storage, "Android/data/com.removed.app/cache/data.bin", 4096);
        Process mail = DeviceStandIn.startProcess("com.example.mail");
        Process maps = DeviceStandIn.startProcess("com.example.maps:service");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View splash = activity.findViewById(R.id.backstart);
        // Right after setup the splash view is shown, before any looper time has passed.
        assertTrue(splash.isShown());
        picture(activity, "splash.png");

        // 1600 ms on the looper clock runs the splash timer, after which the dashboard layout is
        // in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        final ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        LinearLayout rows = activity.findViewById(R.id.Main);
        // The row indices used here and in other tests (0 junk, 4 memory, 8 backup, 14 tiles) rely
        // on this count of 15.
        assertEquals(15, rows.getChildCount());
        // The progress bar turns invisible when the scan ends, and the progress is checked at 100
        // only after that.
        DeviceStandIn.runUntil(() -> { return progressBar.getVisibility() == View.INVISIBLE; });
        // The started processes are destroyed once the scan has finished, before its sizes are
        // asserted.
        mail.destroy();
        maps.destroy();
        assertEquals(100, progressBar.getProgress());

        ViewJunkFies junk = (ViewJunkFies) rows.getChildAt(0);
        assertEquals(4.0f, junk.getpSize(), 0.001f);
        assertEquals("KB", junk.getpUnit());
        BackUpView backup = (BackUpView) rows.getChildAt(8);
        assertEquals(2.0f, backup.getpSize(), 0.001f);
        assertEquals("KB", backup.getpUnit());
        // Only the two apps' processes count, 2 MB each, whatever else runs on this machine.
        MemoryBoostView memory = (MemoryBoostView) rows.getChildAt(4);
        assertEquals(4.0f, memory.getpSize(), 0.001f);
        assertEquals("MB", memory.getPunit());
        // Three more seconds let the pending main-thread work run before the picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        picture(activity, "dashboard.png");
    }

    @Test
    public void settingsOpenedAndClosedDuringTheScanLeaveOneScanToFillTheSizes() throws Exception {
        DeviceStandIn.prepare();
        Process mail = DeviceStandIn.startProcess("com.example.mail");
        // Background tasks are held from here on and run only at runHeld, after the settings round
        // trip has finished.
        List<Runnable> held = DeviceStandIn.holdBackgroundTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        activity.findViewById(R.id.menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        DeviceStandIn.runHeld(held);
        mail.destroy();
        MemoryBoostView memory = (MemoryBoostView) ((LinearLayout) activity.findViewById(R.id.Main)).getChildAt(4);
        // With one process at 2 MB, 2.0 MB means it was counted once; 4.0 would show two scans
        // adding into the same row.
        assertEquals(2.0f, memory.getpSize(), 0.001f);
    }

    @Test
    public void leavingTheAppDuringTheSplashShowsTheDashboardOnReturn() throws Exception {
        DeviceStandIn.prepare();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing, saving state and stopping before the 1600 ms pass makes the splash timer fire
        // while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressBar progressBar = controller.get().findViewById(R.id.progressBar);
        assertNotNull(progressBar);
        // After the return the dashboard's progress bar exists and the scan runs until it hides.
        DeviceStandIn.runUntil(() -> progressBar.getVisibility() == View.INVISIBLE);
    }

    /**
     * Measures and lays out the decor view at exactly 320 by 470 so the image does not depend on
     * the emulated screen. It draws into an ARGB bitmap of the same size and writes a PNG, for
     * which the quality value of 100 has no effect. mkdirs leaves an existing target directory as
     * it is.
     */
    static void picture(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
