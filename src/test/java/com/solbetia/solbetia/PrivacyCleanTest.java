/*
 * Checks the privacy screen's counts and clean buttons against content providers registered under
 * the authorities it queries. The first test runs without Play services and without providers. The
 * second makes Play services report available through a shadow and registers browser and Play
 * Store search providers with 2 and 3 rows. Each button's effect is read back from the provider's
 * fields, the clipboard, the row text or the started intent.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The privacy screen, opened from the dashboard's privacy row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class, instrumentedPackages = "com.google.android.gms.common")
public class PrivacyCleanTest {

    /** Stand-in for a device's Play services, which don't run here. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** Stand-in for another app's search history: rows until deleted; deletes of history are recorded. */
    public static class SearchHistory extends ContentProvider {
        /**
         * Rows the next query returns; any delete outside /bookmarks sets it to 0.
         */
        int rows;
        /**
         * Selection of the last /bookmarks delete with its argument filled in, or null if none
         * came.
         */
        String historyDeleted;

        /**
         * The subclasses below give each provider a public no-argument constructor that fixes its
         * row count, for Robolectric.setupContentProvider to create.
         */
        SearchHistory(int rows) {
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One row per count, numbered from 0, with a query text; rows = 2 gives search 0 and
            // search 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "query"});
            for (int i = 0; i < rows; i++) {
                cursor.addRow(new Object[]{i, "search " + i});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A /bookmarks delete is taken as a history delete: it records the selection and
            // reports one row, leaving the search rows in place.
            if (uri.getPath().equals("/bookmarks")) {
                // Every ? becomes the first argument, so bookmark = ? with argument 0 becomes
                // bookmark = 0.
                historyDeleted = selection.replace("?", args[0]);
                return 1;
            }
            // Any other delete clears all search rows and reports how many there were.
            int deleted = rows;
            rows = 0;
            return deleted;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static class BrowserSearches extends SearchHistory {
        public BrowserSearches() {
            super(2);
        }
    }

    public static class PlayStoreSearches extends SearchHistory {
        public PlayStoreSearches() {
            super(3);
        }
    }

    /**
     * Both tests start here: the privacy screen opened from dashboard row 2, returned once its
     * junkspace counter exists.
     */
    private PrivacyCleanActivity openFromDashboard() throws Exception {
        DeviceStandIn.prepare();
        MainActivity dashboard = DeviceStandIn.dashboard();
        ((android.widget.LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(2).performClick();
        PrivacyCleanActivity activity = DeviceStandIn.open(dashboard, PrivacyCleanActivity.class);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.junkspace) != null);
        return activity;
    }

    @Test
    public void withoutPlayServicesThePlayStoreRowIsNotFoundAndItsButtonDoesNothing() throws Exception {
        PrivacyCleanActivity activity = openFromDashboard();
        TextView browser = activity.findViewById(R.id.browsersearchprivacy);
        DeviceStandIn.runUntil(() -> browser.getText().toString().contains("Search Results"));
        // The counter reads 5 here and 6 once the two providers are registered.
        assertEquals("5", ((TextView) activity.findViewById(R.id.junkspace)).getText().toString());
        TextView playStore = activity.findViewById(R.id.playstoreprivacy);
        assertEquals("Play Store not found", playStore.getText().toString());
        // The Play Store button changes nothing while Play services are reported missing.
        activity.findViewById(R.id.buttoncleanplaystore).performClick();
        assertEquals("Play Store not found", playStore.getText().toString());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void countsSearchesCleansPlayStoreAndBrowserHistoryAndClipboardAndOpensTheCallLog() throws Exception {
        // Providers are registered before the screen opens, so its first scan finds them.
        BrowserSearches browser = Robolectric.setupContentProvider(BrowserSearches.class, "browser");
        PlayStoreSearches playStore = Robolectric.setupContentProvider(PlayStoreSearches.class,
                "com.google.android.finsky.RecentSuggestionsProvider");
        PrivacyCleanActivity activity = openFromDashboard();
        TextView playStoreText = activity.findViewById(R.id.playstoreprivacy);
        DeviceStandIn.runUntil(() -> playStoreText.getText().toString().contains("Search Results"));
        assertEquals("6", ((TextView) activity.findViewById(R.id.junkspace)).getText().toString());
        assertEquals("3 Search Results", playStoreText.getText().toString());
        assertEquals("2 Search Results", ((TextView) activity.findViewById(R.id.browsersearchprivacy)).getText().toString());

        activity.findViewById(R.id.buttoncleanplaystore).performClick();
        // Cleaning Play Store searches empties only that provider; the browser keeps its two rows.
        assertEquals(0, playStore.rows);
        assertEquals(activity.getString(R.string.cleansearch), playStoreText.getText().toString());
        assertEquals(2, browser.rows);

        activity.findViewById(R.id.buttoncleanbrowsersearch).performClick();
        assertEquals(0, browser.rows);
        assertEquals(activity.getString(R.string.cleansearch),
                ((TextView) activity.findViewById(R.id.browsersearchprivacy)).getText().toString());
        activity.findViewById(R.id.buttoncleanbrowserhistory).performClick();
        // History cleaning deletes through /bookmarks, and its filled-in selection must read
        // bookmark = 0.
        assertEquals("bookmark = 0", browser.historyDeleted);
        assertEquals(activity.getString(R.string.cleanedhistory),
                ((TextView) activity.findViewById(R.id.browserhistoryprivacy)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "a password"));
        activity.findViewById(R.id.buttoncleanclipboard).performClick();
        // After cleaning, the clipboard holds a clip with empty text, not no clip.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Clipboard " + activity.getString(R.string.cleanedsmall),
                ((TextView) activity.findViewById(R.id.clipboardprivacy)).getText().toString());

        activity.findViewById(R.id.buttoncleancalllog).performClick();
        android.content.Intent callLog = shadowOf(activity).getNextStartedActivity();
        assertNotNull(callLog);
        assertEquals(CallLog.Calls.CONTENT_TYPE, callLog.getType());
    }
}
