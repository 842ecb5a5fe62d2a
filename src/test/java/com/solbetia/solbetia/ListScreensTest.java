/*
 * Exercises the list screens reached from dashboard tiles. Each test opens a screen by tapping one
 * side of a row, waits for its scan, then checks the listed apps, the label of the shared action
 * button, and what pressing it starts or writes. The lists are read through the
 * ExpandableListAdapter of R.id.lvExp, whose group 0 holds the apps. Most flows end when
 * FragmentComplete fills R.id.container. The last test checks the completion screen's own drawing
 * by tapping computed points on it.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import Manager.GameManager;
import Util.AppToSdItems;
import Util.AppsListItem;
import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The uninstaller, backup-apps and apps-to-SD screens, each opened from its dashboard tile, and
 * the completion screen they end on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class ListScreensTest {

    /**
     * Opens a screen from a two-sided dashboard row: a tap 10 px from the left or right edge picks
     * which screen the row starts, so row 12 gives the uninstaller on the left and app backup on
     * the right. It returns the screen the dashboard started.
     */
    private static <T extends Activity> T openTile(Class<T> screen, int row, boolean left) throws Exception {
        MainActivity dashboard = DeviceStandIn.dashboard();
        View tile = ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(row);
        DeviceStandIn.tap(tile, left ? 10 : tile.getWidth() - 10, 10);
        return DeviceStandIn.open(dashboard, screen);
    }

    /**
     * Every list screen uses R.id.buttoncleanjunk as its action button and shows it only once its
     * scan is done, so this is the wait for the scan.
     */
    private static void waitForButton(Activity activity) throws InterruptedException {
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.buttoncleanjunk) != null
                && activity.findViewById(R.id.buttoncleanjunk).getVisibility() == View.VISIBLE);
    }

    /**
     * The fragment now in R.id.container, or null when none is there.
     */
    private static Fragment shown(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void uninstallerListsUserAppsAndChainsTheUninstallDialogs() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.one", "One", 100);
        DeviceStandIn.install("com.example.two", "Two", 100);
        PackageInfo system = DeviceStandIn.install("com.example.system", "System", 100);
        // The flag is set on the returned info and the package is registered again, so the package
        // manager reports it as a system app, which the list must leave out.
        system.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        shadowOf(DeviceStandIn.context().getPackageManager()).installPackage(system);
        UninstallActivity activity = openTile(UninstallActivity.class, 12, true);
        waitForButton(activity);

        ExpandableListView list = activity.findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            listed.add(((AppsListItem) adapter.getChild(0, i)).getPackageName());
        }
        assertTrue(listed.contains("com.example.one") && listed.contains("com.example.two"));
        assertFalse(listed.contains("com.example.system"));
        Button button = activity.findViewById(R.id.buttoncleanjunk);
        // All listed apps start selected, so the label counts the whole list.
        assertEquals("Uninstall " + listed.size() + " Apps", button.getText().toString());

        // Keep only the two apps of this test selected.
        for (int i = 0; i < listed.size(); i++) {
            // Other packages on the device can be listed too; unchecking them leaves just the two
            // apps this test installed.
            if (!listed.get(i).startsWith("com.example.")) {
                ((CheckBox) adapter.getChildView(0, i, false, null, list).findViewById(R.id.checkBoxItem)).performClick();
            }
        }
        assertEquals("Uninstall 2 Apps", button.getText().toString());

        // Each uninstall is its own ACTION_DELETE request started for a result. The next one
        // starts only after a result comes back, so the loop answers each with RESULT_OK to move
        // the chain on.
        button.performClick();
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            asked.add(delete.getData().getSchemeSpecificPart());
            shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
        }
        // The requests follow the order of the list, whichever way the two apps were sorted.
        assertEquals(listed.indexOf("com.example.one") < listed.indexOf("com.example.two")
                ? "[com.example.one, com.example.two]" : "[com.example.two, com.example.one]", asked.toString());
        DeviceStandIn.runUntil(() -> shown(activity) instanceof FragmentComplete);
    }

    @Test
    public void uncheckingTheWholeUninstallListLeavesNothingToUninstall() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.one", "One", 100);
        UninstallActivity activity = openTile(UninstallActivity.class, 12, true);
        waitForButton(activity);
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        // The group's checkbox starts checked, and one click unchecks every app under it.
        CheckBox all = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.checkBoxGroup);
        assertTrue(all.isChecked());
        all.performClick();
        Button button = activity.findViewById(R.id.buttoncleanjunk);
        assertEquals("Uninstall 0 Apps", button.getText().toString());
        button.performClick();
        // Drains every started activity; none may be an uninstall request.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            assertFalse(Intent.ACTION_DELETE.equals(next.getAction()));
        }
    }

    @Test
    public void backupAppsCopiesTheSelectedApksAndExplainsADeniedPermission() throws Exception {
        File storage = DeviceStandIn.prepare();
        PackageInfo notes = DeviceStandIn.install("com.example.notes", "Notes", 300);
        // Gives the installed APK known content, so the backup can be compared byte by byte.
        Files.write(new File(notes.applicationInfo.sourceDir).toPath(), new byte[]{1, 2, 3});
        AppsToApkActivity activity = openTile(AppsToApkActivity.class, 12, false);
        // Opening the screen first asks for storage write access.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        waitForButton(activity);

        activity.findViewById(R.id.buttoncleanjunk).performClick();
        DeviceStandIn.runUntil(() -> shown(activity) instanceof FragmentComplete);
        // The backup is named after the app label, Notes, and sits under AndroidCleanerAIO/Backup
        // on the storage root.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(storage, "AndroidCleanerAIO/Backup/Notes.apk").toPath()));

        // A denied answer to request code 12 brings up the Access Denied dialog.
        activity.onRequestPermissionsResult(12, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Access Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aBackupThatCannotBeWrittenLeavesNoPartialFileAndSaysItFailed() throws Exception {
        File storage = DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.notes", "Notes", 300);
        // Storage that is full: the backup file leads to /dev/full, where every write fails.
        Path backup = new File(storage, "AndroidCleanerAIO/Backup/Notes.apk").toPath();
        Files.createDirectories(backup.getParent());
        Files.createSymbolicLink(backup, Paths.get("/dev/full"));
        AppsToApkActivity activity = openTile(AppsToApkActivity.class, 12, false);
        waitForButton(activity);

        activity.findViewById(R.id.buttoncleanjunk).performClick();
        // The toast is the only sign of the failure, so the test waits for it.
        DeviceStandIn.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Backup failed /AndroidCleanerAIO/Backup/", ShadowToast.getTextOfLatestToast());
        // NOFOLLOW_LINKS checks the backup path itself, so the link must be gone, not only its
        // target left unwritten.
        assertFalse(Files.exists(backup, LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void uninstallAndBackupScreensRecreatedDuringTheirScanListEachAppOnce() throws Exception {
        DeviceStandIn.prepare();
        DeviceStandIn.install("com.example.one", "One", 100);
        MainActivity dashboard = DeviceStandIn.dashboard();
        View tile = ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(12);
        for (float x : new float[]{10, tile.getWidth() - 10}) {
            // Background tasks are held, so the scan cannot finish before the screen is recreated.
            List<Runnable> held = DeviceStandIn.holdBackgroundTasks();
            DeviceStandIn.tap(tile, x, 10);
            // The screen is built from the exact intent the tap started, so the loop covers both
            // halves of the row.
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            // The phone turns while the scan runs.
            Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
            turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
            // Applies the turned configuration to the running screen while its scan is still held.
            controller.configurationChange(turned);
            // The held scan runs only now, after the turn.
            DeviceStandIn.runHeld(held);

            ExpandableListAdapter adapter = ((ExpandableListView) controller.get().findViewById(R.id.lvExp)).getExpandableListAdapter();
            int listed = 0;
            for (int i = 0; i < adapter.getChildrenCount(0); i++) {
                listed += "com.example.one".equals(((AppsListItem) adapter.getChild(0, i)).getPackageName()) ? 1 : 0;
            }
            // The screen's class name labels a failure, which tells the two halves apart.
            assertEquals(screen.getSimpleName(), 1, listed);
        }
    }

    @Test
    public void appsToSdListsMovableAppsWithTheirTotalAndOpensTheirDetails() throws Exception {
        DeviceStandIn.prepare();
        PackageInfo movable = DeviceStandIn.install("com.example.movable", "Movable", 3072);
        // Only an app whose install location is auto counts as movable. It is registered again so
        // the package manager reports the new location.
        movable.installLocation = PackageInfo.INSTALL_LOCATION_AUTO;
        shadowOf(DeviceStandIn.context().getPackageManager()).installPackage(movable);
        DeviceStandIn.install("com.example.fixed", "Fixed", 100);
        AppsToSD activity = openTile(AppsToSD.class, 8, false);
        ExpandableListView list = activity.findViewById(R.id.lvExp);
        DeviceStandIn.runUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The fixed app has no install location set and is left out, so one child remains.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("com.example.movable", ((AppToSdItems) adapter.getChild(0, 0)).getmPackageName());
        TextView total = adapter.getGroupView(0, true, null, list).findViewById(R.id.totalcachesize);
        // The group header sums the movable sizes; 3072 bytes alone gives 3.00 KB.
        assertEquals(GameManager.getInstance().getNormalizedUnitFromByte(3072), total.getText().toString());

        // Flat position 1 is the first child, just below the expanded group header at 0.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.movable", details.getDataString());
    }

    @Test
    public void completionScreenDrawsTheCheckAndItsRateButtonOpensTheStore() throws Exception {
        DeviceStandIn.prepare();
        BootScanActivity activity = openTile(BootScanActivity.class, 14, true);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.emptyView) != null
                && activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        // Shows the completion fragment directly, without running a scan or clean.
        ScanScreen.showCompleteScene(activity).run();
        DeviceStandIn.runUntil(() -> shown(activity) instanceof FragmentComplete && shown(activity).getView() != null);
        Views.CompleteFragmentView complete = (Views.CompleteFragmentView) shown(activity).getView();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float ratio = GameManager.getInstance().getScreenRatioHeight(activity);
        // The rate button as drawn: below the gear, which sits radius / 1.2 above mid-height.
        float radius = metrics.widthPixels / 1.5f;
        // For a 320 x 480 screen with ratio 1, radius is 213.33, so top is 240 - 177.78 + 53.33 +
        // 213.33 - 10 = 318.89, and middle adds 320 / 16 = 20 to give 338.89.
        float top = metrics.heightPixels / 2f - radius / 1.2f + radius / 4 + radius - 10 * ratio;
        float middle = top + metrics.widthPixels / 16f;
        // A tap on the button before its drawing has finished must do nothing.
        DeviceStandIn.tap(complete, metrics.widthPixels / 2f, middle);
        assertFalse("not drawn yet", UserData.ismHasRated());
        // getDrawText turning true marks the drawing as done, and both side parts must be drawn by
        // then.
        DeviceStandIn.runUntil(() -> complete.getDrawText());
        assertTrue(complete.getDrawLeft() && complete.getDrawRight());

        // Two pixels below the top edge is inside the button, so this tap rates the app and opens
        // the store page.
        DeviceStandIn.tap(complete, metrics.widthPixels / 2f, top + 2);
        assertTrue(UserData.ismHasRated());
        assertEquals("market://details?id=com.solbetia.solbetia", shadowOf(activity).getNextStartedActivity().getDataString());
        // Once rated the button is gone.
        DeviceStandIn.tap(complete, metrics.widthPixels / 2f, middle);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
