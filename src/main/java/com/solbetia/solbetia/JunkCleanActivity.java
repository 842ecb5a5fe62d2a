/*
 * Scans for leftover folders, lists them with checkboxes, tracks which are checked and their total
 * size, and deletes the checked ones through ScanDeleteResidualFiles. onCreate starts or reuses
 * the scanner and adds the fragment. The scan callbacks reset the lists and totals, add folders,
 * update the path and size text, and on completion check every folder and reveal the list. The
 * fragment's checkbox callbacks keep mResidualListToClean and mJunkSizeSelected in step and are
 * ignored while scanning or cleaning. The clean callbacks drop the deleted items, record the date
 * and post the completion scene.
 */
package com.solbetia.solbetia;

import ListAdapters.BackupApsExpandableListAdapter;

import Manager.GameManager;

import Util.AppsListItem;
import Util.ScanDeleteResidualFiles;
import Util.UserData;

import Views.FloatingView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Junk clean screen: lists the folders under Android/data and Android/obb whose package is no
 * longer installed, and deletes the checked ones. Screen state lives in static fields shared with
 * the static PlaceholderFragment, as in the other scan screens.
 */
public class JunkCleanActivity extends AppCompatActivity implements ScanDeleteResidualFiles.OnActionListener {

    private static Animation slide_in_bottom;
    private static Animation slide_in_listview;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    private static BackupApsExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    private static List<String> listDataHeader;
    private static HashMap<String, List<AppsListItem>> listDataChild;
    /**
     * mResidualList holds every folder found. mResidualListToClean is the checked subset, handed
     * both to the adapter and to clearResidual.
     */
    private static List<AppsListItem> mResidualList;
    private static List<AppsListItem> mResidualListToClean;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    private static ScanDeleteResidualFiles mScanDeleteResidualFiles;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    static final Handler customHandler = new Handler();
    /**
     * Both are in bytes. mJunkSize sums every size reported by onResidualSizeChanged, and
     * mJunkSizeSelected is the checked part shown on the button. For example, folders of 3 MB and
     * 2 MB give 5 MB for both after the scan; unchecking the 2 MB folder leaves 3 MB selected.
     */
    private static long mJunkSize = 0;
    private static long mJunkSizeSelected = 0;
    private static Runnable clockThread = null;

    /**
     * Stores the runnable that startClock returns, so removeCallbacks targets the one actually
     * scheduled.
     */
    public static void clockThread() {
        clockThread = ScanScreen.startClock(customHandler, mFloatingView, clockThread);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Only the width (index 0) is kept, for the floating view.
        SCREEN_WIDTH = ScanScreen.getScreenResolution(mContext)[0];
        UserData.getInstance().init(mContext);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        // Only a fresh start adds the fragment; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // Created before the fragment builds its adapter around it. Later scans clear this same
        // object rather than replacing it, so the adapter keeps seeing it.
        mResidualListToClean = new ArrayList<AppsListItem>();
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.textinanimation);
        slide_out_top = AnimationUtils.loadAnimation(this, R.anim.textoutanimation);
        slide_in_listview = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        slide_in_bottom_load = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        // A scan still running keeps its scanner, so a recreated screen does not start a second one.
        if (mScanDeleteResidualFiles == null || !mScanDeleteResidualFiles.isScanning() && !mScanDeleteResidualFiles.isCleaning()) {
            mScanDeleteResidualFiles = new ScanDeleteResidualFiles(getPackageManager(), this);
        }
        // The listener is set again each time, so a reused worker reports to the newest activity.
        mScanDeleteResidualFiles.setOnActionListener(this);
        if (!mScanDeleteResidualFiles.isScanning() && !mScanDeleteResidualFiles.isCleaning()) {
            mScanDeleteResidualFiles.scanResidual();
        }
    }

    @Override
    public void onResidualScanStarted() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<AppsListItem>>();
        mResidualList = new ArrayList<AppsListItem>();
        // Cleared in place because the adapter holds this same list object.
        mResidualListToClean.clear();
        listDataHeader.add(mContext.getResources().getString(R.string.residualfiles));
        listDataChild.put(listDataHeader.get(0), mResidualList);
        // Totals restart at zero, so a rescan does not add to the previous sizes.
        mJunkSize = 0;
        mJunkSizeSelected = 0;
    }

    @Override
    public void onResidualScanProgressUpdated(AppsListItem app) {
        mResidualList.add(app);
        // The counter is not touched here; onResidualSizeChanged updates it with the size total.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called on the worker thread, so the view update goes through runOnUiThread.
     */
    @Override
    public void onResidualScanFileNameChange(final String filename) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + filename);
            }
        });
    }

    /**
     * Called on the worker thread with one folder's size; the counter shows the running total.
     */
    @Override
    public void onResidualSizeChanged(long size) {
        // The sum is taken and formatted on the calling thread, and the text is captured in a
        // final local. The posted runnable then shows the total as of this call, even if more
        // sizes arrive before it runs.
        mJunkSize += size;
        final String total = GameManager.getInstance().getNormalizedUnitFromByte(mJunkSize);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textSwitcher.setText(total);
            }
        });
    }

    @Override
    public void onResidualScanCompleted(Boolean result) {
        // Every folder found starts out checked.
        mResidualListToClean.addAll(mResidualList);
        // Equal to the full total, since every folder has just been checked.
        mJunkSizeSelected = mJunkSize;
        mProcessText.setText(mContext.getResources().getString(R.string.residualfiles));
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mResidualList.size()) + " " + mContext.getResources().getString(R.string.residualfiles));
        mCleanButton.setVisibility(View.VISIBLE);
        setButtonText();
        mCleanButton.setAnimation(slide_in_bottom);
        // With nothing found, the list and button give way to the empty view. The list is still
        // made visible below, but its layout stays hidden.
        if (mResidualList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mCleanButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        expListView.startAnimation(slide_in_listview);
        // Group 0 is the single header added in onResidualScanStarted.
        expListView.expandGroup(0);
    }

    @Override
    public void onCleanStarted() {
        mCleanButton.setVisibility(View.INVISIBLE);
        // Hiding the button keeps a second clean from being started from it while this one runs.
        mProcessText.setText(mContext.getResources().getString(R.string.cleaning));
    }

    @Override
    public void onCleanCompleted(Boolean result) {
        // Records the date of this clean in UserData.
        UserData.getInstance().setmJunkClean(GameManager.getDate());
        // Only the checked folders leave the list; unchecked ones stay shown.
        mResidualList.removeAll(mResidualListToClean);
        listAdapter.notifyDataSetChanged();
        textSwitcher.setText(mContext.getResources().getString(R.string.complete));
        // Stops the clock, then posts the completion scene to run on the handler's next turn.
        customHandler.removeCallbacks(clockThread);
        customHandler.postDelayed(ScanScreen.showCompleteScene(this), 0);
    }

    /**
     * Called after every change to mJunkSizeSelected, so the button always shows the label
     * followed by the formatted checked total.
     */
    private static void setButtonText() {
        mCleanButton.setText(mContext.getResources().getString(R.string.cleanprivacy) + " " + GameManager.getInstance().getNormalizedUnitFromByte(mJunkSizeSelected));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock while the screen is hidden; onResume starts it again.
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    /**
     * Builds the view into the static fields and receives the adapter's checkbox events, which
     * edit the selection shared with the activity.
     */
    public static class PlaceholderFragment extends Fragment implements BackupApsExpandableListAdapter.OnCheckboxCheckedListener {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.clean, container, false);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            mFloatingView = ScanScreen.addFloatingView(mLoadingViewLayout, SCREEN_WIDTH, slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);
            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);
            // The adapter is handed the same mResidualListToClean object that the callbacks
            // change, along with the shared header and child lists.
            listAdapter = new BackupApsExpandableListAdapter(mContext, listDataHeader, listDataChild, mResidualListToClean);
            listAdapter.setCheckboxCheckedListener(this);
            expListView.setAdapter(listAdapter);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewjunkfiles));

            textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textswitcher);
            ScanScreen.setUpCounter(textSwitcher, slide_in_bottom, slide_out_top);

            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);
            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            mProcessText.setText(mContext.getResources().getString(R.string.scanning));

            mCleanButton = (Button) rootView.findViewById(R.id.buttoncleanjunk);
            mCleanButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            mCleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignored during a scan or clean, so clearResidual is never called twice at
                    // once or with a list still growing.
                    if (!mScanDeleteResidualFiles.isCleaning() && !mScanDeleteResidualFiles.isScanning()) {
                        // Passes only the checked folders.
                        mScanDeleteResidualFiles.clearResidual(mResidualListToClean);
                    }
                }
            });
            return rootView;
        }

        @Override
        public void onCleanFileListClicked(Boolean isChecked) {
            // All three checkbox handlers share this guard, so the selection cannot change while a
            // scan or clean is running.
            if (!mScanDeleteResidualFiles.isCleaning() && !mScanDeleteResidualFiles.isScanning()) {
                mResidualListToClean.clear();
                mJunkSizeSelected = 0;
                if (isChecked) {
                    mResidualListToClean.addAll(mResidualList);
                    mJunkSizeSelected = mJunkSize;
                }
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBackupClicked(AppsListItem item, long size) {
            if (!mScanDeleteResidualFiles.isCleaning() && !mScanDeleteResidualFiles.isScanning()) {
                // Adds the item and its size; e.g. with 3 MB selected, checking a 2 MB folder
                // gives 5 MB.
                mResidualListToClean.add(item);
                mJunkSizeSelected += size;
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBackupUnClicked(AppsListItem item, long size) {
            if (!mScanDeleteResidualFiles.isCleaning() && !mScanDeleteResidualFiles.isScanning()) {
                // remove drops the first item that is equal to this one, and the size comes off
                // the selected total.
                mResidualListToClean.remove(item);
                mJunkSizeSelected -= size;
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
