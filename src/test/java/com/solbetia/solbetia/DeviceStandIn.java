package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;

import Util.UserData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for what a phone gives the app and Robolectric does not: memory figures for each pid
 * (a fixed PSS), the sticky battery broadcast, mounted external storage with its size, and
 * installed apps. It also records every package killed, and runs the main looper while the app's
 * background tasks work.
 */
@Implements(ActivityManager.class)
public class DeviceStandIn extends ShadowActivityManager {

    static final int PSS_KB = 2048;
    static final List<String> killed = new CopyOnWriteArrayList<>();
    private static int lastUid = 10000;

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = PSS_KB;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        killed.add(packageName);
        super.killBackgroundProcesses(packageName);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Battery at 80 %, brightness 200 of 255, a 60 s screen timeout, 1000 blocks of storage with 400 free; returns the external storage folder. */
    static File prepare() throws ReflectiveOperationException {
        killed.clear();
        // The app keeps its settings in a static singleton that outlives a test: read them afresh.
        Field instance = UserData.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Frames run as the test moves the clock, so the splash's endless animation can't run it on.
        ShadowChoreographer.setPaused(true);
        battery(80);
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 1000, 400, 400);
        return storage;
    }

    static void battery(int level) {
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    static File file(File parent, String path, int size) throws IOException {
        File file = new File(parent, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Installs a user app, with a uid of its own, whose APK is a real file of the given size. */
    static PackageInfo install(String packageName, String label, int apkSize) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = ++lastUid;
        info.applicationInfo.nonLocalizedLabel = label;
        File apk = file(context().getCacheDir(), "data/app/" + packageName + "/base.apk", apkSize);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(context().getPackageManager()).installPackage(info);
        shadowOf(context().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
        return info;
    }

    /**
     * Runs the main looper frame by frame until the condition holds: the clock moves on 16 ms, then
     * a bounded number of due tasks run (the scan screens redraw in a loop that never empties it).
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(1);
        }
    }

    /** Starts the app, waits out the splash and the dashboard's background scan. */
    static MainActivity dashboard() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        final ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        runUntil(() -> progressBar.getVisibility() == View.INVISIBLE);
        return activity;
    }

    /** Taps a view at a point, as a finger would. */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the screen that the given activity just started, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).create().start().postCreate(null).resume().get();
    }

    /**
     * The scan screens' counter. Robolectric's ViewAnimator keeps its own child index, so the real
     * TextSwitcher.setText always writes its second child: that child holds the latest text.
     */
    static String counter(Activity activity) {
        TextSwitcher switcher = activity.findViewById(R.id.textswitcher);
        return ((TextView) switcher.getNextView()).getText().toString();
    }

    /** The text a posted notification card shows in its view with this id. */
    static String cardText(Notification notification, int id) {
        return ((TextView) notification.contentView.apply(context(), null).findViewById(id)).getText().toString();
    }

    /** Starts a real process on this machine named after a package, as an app's process is. */
    static Process startProcess(String name) throws Exception {
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 60").start();
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        long end = System.currentTimeMillis() + 5000;
        while (!new String(java.nio.file.Files.readAllBytes(cmdline.toPath())).startsWith(name)) {
            assertTrue("process not started", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        return process;
    }

    /** The intent of the app's latest request to start this service, or null. */
    static Intent lastStarted(Class<?> service) {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int i = started.size() - 1; i >= 0; i--) {
            if (started.get(i).getComponent().getClassName().equals(service.getName())) {
                return started.get(i);
            }
        }
        return null;
    }

    /** Holds the app's background tasks, as a busy phone may, so a scan stays running. */
    static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held tasks in order, and the main looper until all they posted has run. */
    static void runHeld(List<Runnable> held) throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> new Handler(Looper.getMainLooper()).post(done::countDown));
        runUntil(() -> done.getCount() == 0);
    }

    /** Whether the app has asked for this service to start. */
    static boolean started(Class<?> service) {
        return lastStarted(service) != null;
    }
}
