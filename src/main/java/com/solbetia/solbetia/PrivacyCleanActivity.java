/*
 * Shows a privacy-cleaning screen that counts privacy data sources on the device and gives each
 * source a button to clear it or open it. onCreate stores the context in a static field and
 * records an app open in UserData. It then adds PlaceholderFragment on first creation and starts a
 * ScanPrivacySize scan with this activity as listener. The fragment inflates the layout, stores
 * two result TextViews in static fields, tallies the available sources into mPrivacyData and wires
 * each button. onScanProgressUpdated writes scan counts into those static views, so it relies on
 * the fragment's view already existing, and isMarketInstalled relies on onCreate having set
 * mContext.
 */
package com.solbetia.solbetia;

import Util.ScanPrivacySize;
import Util.UserData;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PrivacyCleanActivity extends AppCompatActivity implements ScanPrivacySize.OnActionListener {

    /**
     * Set in onCreate and read by the static helpers and the static fragment, which hold no
     * activity reference of their own.
     */
    private static Context mContext;

    /**
     * Pixel size of the default display, filled from getScreenResolution in onCreate.
     */
    private static Integer SCREEN_WIDTH;
    private static Integer SCREEN_HEIGHT;
    private static TextView mJunkSpaceText;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static ScanPrivacySize mScanPrivacy;
    /**
     * Assigned in the fragment's onCreateView and written by onScanProgressUpdated; it stays null
     * until that view exists.
     */
    private static TextView textViewProcessTextPlayStore;
    private static TextView textViewProcessTextBrowserSearch;
    private static Animation slide_in_bottom;
    /**
     * Count of privacy sources found, rebuilt in onCreateView and shown in the header and summary
     * line.
     */
    private static int mPrivacyData = 0;

    /**
     * Clears the stored recent queries of the Play Store suggestions provider authority through
     * SearchRecentSuggestions. It returns true only when clearHistory finishes without throwing.
     * Any exception is swallowed and yields false, and when the guard fails the method returns
     * false without trying.
     */
    public static boolean deleteHistoryMarket(Context context) {
        boolean result = false;
        if(context != null || !isMarketInstalled()) {
            try {
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context,
                        "com.google.android.finsky.RecentSuggestionsProvider",
                        SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
                suggestions.clearHistory();
                result = true;
            } catch (Exception e) {	}
        }
        return result;
    }

    /**
     * Returns true only when Google Play services reports SUCCESS; every other status, recoverable
     * or not, ends in false. It reads mContext, so it must not run before onCreate.
     */
    private static boolean isMarketInstalled() {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext); 
        if (statusCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext))) {
                return false;
            }
        } else {
              return true;
        }
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the calls below and before the fragment view is built, since both
        // read the static context.
        mContext = this;
        // The resolution is read twice, and each call builds fresh DisplayMetrics; index 0 is the
        // width and index 1 is the height.
        SCREEN_WIDTH = getScreenResolution(mContext)[0];
        SCREEN_HEIGHT = getScreenResolution(mContext)[1];

        // init runs before the counter update so that UserData has its context when the open count
        // is changed.
        UserData.getInstance().init(mContext);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);

        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new PlaceholderFragment())
                .commit();
        }
        // The scan starts right away, and its progress callbacks arrive in onScanProgressUpdated.
        mScanPrivacy = new ScanPrivacySize(mContext);
        mScanPrivacy.setOnActionListener(this);
        mScanPrivacy.startScan();
        // commit is asynchronous, so the fragment's onCreateView runs after onCreate returns and
        // finds this animation already loaded.
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Returns {widthPixels, heightPixels} from the default display's metrics, for example {1080,
     * 1920}.
     */
    private Integer[] getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Integer[]{width, height};
    }

    @Override
    public void onScanProgressUpdated(int[] mVal) {
        // mVal[1] is shown as the browser search count and mVal[0] as the Play Store count; for
        // example, {3, 7} shows "7 Search Results" on the browser row and "3 Search Results" on
        // the Play Store row.
        textViewProcessTextBrowserSearch.setText(Integer.toString(mVal[1])+" Search Results");
        // Without the Play Store the row keeps its "not found" label.
        if (isMarketInstalled()) textViewProcessTextPlayStore.setText(Integer.toString(mVal[0])+" Search Results");
    }

    /**
     * Fragment listing the privacy items with their clean buttons.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The counter is static, so it is reset on every view creation; without the reset, a
            // recreated view would add to the previous total.
            mPrivacyData = 0;
            View rootView = inflater.inflate(R.layout.cleanprivacy, container, false);
            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed, and the same color is reused for all six buttons below.
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            LinearLayout mPrivacyView = (LinearLayout) rootView.findViewById(R.id.privacyview);
            mPrivacyView.startAnimation(slide_in_bottom);
            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.privacycleanertitle));

            mJunkSpaceText = (TextView) rootView.findViewById(R.id.junkspace);
            mJunkSpaceText.setTextSize(50);
            mJunkSpaceText.startAnimation(slide_in_bottom);
            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);

            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            mProcessText.setText(mContext.getResources().getString(R.string.privacydatatoclean));

            RelativeLayout layoutPlayStore =
            (RelativeLayout) rootView.findViewById(R.id.cleanplaystorelayout);

            ImageView imageViewPlayStore =
            (ImageView) rootView.findViewById(R.id.imageviewplaystore);

            ImageView imageViewBrowserSearch =
            (ImageView) rootView.findViewById(R.id.imageviewbrowsersearch);

            ImageView imageViewBrowserHistory =
            (ImageView) rootView.findViewById(R.id.imageviewbrowserhistory);

            ImageView imageViewClipboard =
            (ImageView) rootView.findViewById(R.id.imageviewclipboard);

            ImageView imageViewCallLog =
            (ImageView) rootView.findViewById(R.id.imageviewcalllog);

            ImageView imageViewSMSLog =
            (ImageView) rootView.findViewById(R.id.imageviewsmslog);


            imageViewPlayStore.setBackgroundResource(R.drawable.playstore);
            imageViewBrowserSearch.setBackgroundResource(R.drawable.browser);
            imageViewBrowserHistory.setBackgroundResource(R.drawable.browser);
            imageViewClipboard.setBackgroundResource(R.drawable.clipboard);
            imageViewCallLog.setBackgroundResource(R.drawable.calllog);
            imageViewSMSLog.setBackgroundResource(R.drawable.smslog);

            TextView textViewPlayStore =
            (TextView) rootView.findViewById(R.id.nameplaystore);

            TextView textViewBrowserSearch =
            (TextView) rootView.findViewById(R.id.namebrowsersearch);

            TextView textViewBrowserHistory =
            (TextView) rootView.findViewById(R.id.namebrowserhistory);

            TextView textViewClipboard =
            (TextView) rootView.findViewById(R.id.nameclipboard);

            TextView textViewCallLog =
            (TextView) rootView.findViewById(R.id.namecalllog);

            TextView textViewSMSLog =
            (TextView) rootView.findViewById(R.id.namesmslog);

            textViewPlayStore.setText("Play Store");
            textViewBrowserSearch.setText("Browser Search");
            textViewBrowserHistory.setText("Browser History");
            textViewClipboard.setText("Clipboard");
            textViewCallLog.setText("Call Log");
            textViewSMSLog.setText("SMS Log");
                                               
            // These two views are kept in static fields because the activity's
            // onScanProgressUpdated writes to them.
            textViewProcessTextPlayStore = (TextView) rootView.findViewById(R.id.playstoreprivacy);
            textViewProcessTextBrowserSearch = (TextView) rootView.findViewById(R.id.browsersearchprivacy);

           final TextView textViewProcessTextBrowserHistory =
            (TextView) rootView.findViewById(R.id.browserhistoryprivacy);

            final TextView textViewProcessTextClipboard = 
            (TextView) rootView.findViewById(R.id.clipboardprivacy);

            final TextView textViewProcessTextCallLog = 
            (TextView) rootView.findViewById(R.id.calllogprivacy);

            final TextView textViewProcessTextSMSLog = 
            (TextView) rootView.findViewById(R.id.smslogprivacy);

            final Button playStoreButton = (Button) rootView.findViewById(R.id.buttoncleanplaystore);
            final Button browserSearchButton = (Button) rootView.findViewById(R.id.buttoncleanbrowsersearch);
            Button browserHistoryButton  = (Button) rootView.findViewById(R.id.buttoncleanbrowserhistory);
            final Button clipboardButton   = (Button) rootView.findViewById(R.id.buttoncleanclipboard);
            Button calllogButton  = (Button) rootView.findViewById(R.id.buttoncleancalllog);
            Button smslogButton   = (Button) rootView.findViewById(R.id.buttoncleansmslog);

            playStoreButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            browserSearchButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            browserHistoryButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            clipboardButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            calllogButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            smslogButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            textViewProcessTextCallLog.setText(mContext.getResources().getString(R.string.cleancalllog));
            // Call log and SMS log each count as one found source without any check.
            mPrivacyData = mPrivacyData + 1;

            textViewProcessTextSMSLog.setText(mContext.getResources().getString(R.string.cleansmslog));
            mPrivacyData = mPrivacyData + 1;

            // Adds one more source with no condition attached.
            mPrivacyData = mPrivacyData + 1;
            
            // The history row counts only if its label loads; if getString throws, a fallback
            // label is shown and nothing is added.
            try {
                textViewProcessTextBrowserHistory.setText(mContext.getResources().getString(R.string.cleanhistory));
                mPrivacyData = mPrivacyData + 1;
            } catch (Exception e) {
                textViewProcessTextBrowserHistory.setText(mContext.getResources().getString(R.string.historyundefined));
            }           

            // The Play Store row stays visible in both branches; without Play services it adds
            // nothing to the count and shows a not-found label.
            if (isMarketInstalled()) {
                layoutPlayStore.setVisibility(View.VISIBLE);
                mPrivacyData = mPrivacyData + 1;
            } else {
                layoutPlayStore.setVisibility(View.VISIBLE);
                textViewProcessTextPlayStore.setText("Play Store "+mContext.getResources().getString(R.string.notfound));
            }

            // The clipboard counts on API 11 (Honeycomb) and up. Worked totals: on API 11+ with
            // Play services the count is 3 + 1 + 1 + 1 = 6, and without Play services it is 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                textViewProcessTextClipboard.setText(mContext.getResources().getString(R.string.cleanprivacy)+" Clipboard");
                mPrivacyData = mPrivacyData + 1;
            } else {
                textViewProcessTextClipboard.setText("Not Supported");
            }

            playStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isMarketInstalled()) {
                        // The label changes only when deleteHistoryMarket reports success; a false
                        // result leaves the scan count in place.
                        if(deleteHistoryMarket(mContext)) {
                            textViewProcessTextPlayStore.setText(mContext.getResources().getString(R.string.cleansearch));
                        }
                    }
                }
            });

            browserSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A null selection deletes every row of the browser searches provider. A
                        // failure, such as a missing provider or permission, is caught and shows
                        // "Not Cleaned".
                        mContext.getContentResolver().delete(Uri.parse("content://browser/searches"), null, null);
                        textViewProcessTextBrowserSearch.setText(mContext.getResources().getString(R.string.cleansearch));
                    } catch (Exception e) {
                        textViewProcessTextBrowserSearch.setText("Not Cleaned");
                    }
                }
            });

            browserHistoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // History rows only: bookmarks (bookmark 1) stay.
                        mContext.getContentResolver().delete(Uri.parse("content://browser/bookmarks"), "bookmark = ?", new String[]{"0"});
                        textViewProcessTextBrowserHistory.setText(mContext.getResources().getString(R.string.cleanedhistory));
                    } catch (Exception e) {
                        textViewProcessTextBrowserHistory.setText("Not Cleaned");
                    }
                }
            });

            clipboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // API 11 and above, as where the item is counted.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
                        // The clipboard is emptied by replacing the primary clip with an empty
                        // plain-text clip; below API 11 a tap does nothing.
                        textViewProcessTextClipboard.setText("Clipboard "+
                        mContext.getResources().getString(R.string.cleanedsmall));
                    }
                }
            });

            calllogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens the system call log viewer by content type instead of deleting
                        // entries; if no activity handles it, the exception is ignored and nothing
                        // happens.
                        Intent showCallLog = new Intent();
                        showCallLog.setAction(Intent.ACTION_VIEW);
                        showCallLog.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
                        mContext.startActivity(showCallLog);
                    } catch (Exception e) {}
                }
            });

            smslogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent smsIntent   = new Intent(Intent.ACTION_MAIN);
                        smsIntent.addCategory(Intent.CATEGORY_LAUNCHER);                          
                        // Targets one explicit messaging activity by package and class name; where
                        // that activity is absent, startActivity throws and the tap is silently
                        // ignored.
                        smsIntent.setClassName("com.android.mms","com.android.mms.ui.ConversationList");
                        mContext.startActivity(smsIntent);
                    } catch (Exception e) {}
                }
            });

            // Written after all increments, so the header and the summary line both show the final
            // tally.
            mJunkSpaceText.setText(Integer.toString(mPrivacyData));
            mScanLocText.setText("Scanned: "+Integer.toString(mPrivacyData)+" Privacy Data Found");
            return rootView;
        }
    }

    /**
     * Only delegates to the superclass; the scan is not paused or resumed when the screen's
     * visibility changes.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
