/*
 * Scans the installed apps that start at boot and lists them under one header as they arrive. The
 * button hands the whole list to AsyncInserttoBootupList to be saved. The activity and its static
 * PlaceholderFragment share every view, list and worker through static fields. onCreate loads the
 * animations, starts or reuses the scanner and adds the fragment, whose onCreateView fills the
 * view fields that the callbacks later write to. The scan callbacks move the screen from a running
 * count to the finished list, and the insert callbacks hide the button and then post the
 * completion scene.
 */
package com.solbetia.solbetia;

import ListAdapters.ApptoSDMovaExpandableListAdapter;

import Util.AppToSdItems;
import Util.AsyncInserttoBootupList;
import Util.ScanBootupFiles;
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
 * Optimize boot screen: lists the user apps that start at boot and saves them as the boot list,
 * which ServiceBootOptimize kills after the next boot.
 */
public class BootScanActivity extends AppCompatActivity implements ScanBootupFiles.OnActionListener, AsyncInserttoBootupList.OnActionListener {

    /**
     * These are loaded in onCreate after the fragment transaction is committed. The commit only
     * schedules the fragment, so they are set by the time the fragment reads them.
     */
    private static Animation slide_in_bottom;
    private static Animation slide_in_listview;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    private static ApptoSDMovaExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    /**
     * onScanBootupScanStarted replaces these. The map's one entry points at mAppsList, so each app
     * added to mAppsList becomes a row under the single header.
     */
    private static List<String> listDataHeader;
    private static HashMap<String, List<AppToSdItems>> listDataChild;
    private static List<AppToSdItems> mAppsList;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    /**
     * Static so a scan outlives recreation of the activity. onCreate keeps it while isScanning()
     * is true.
     */
    private static ScanBootupFiles mScanBootupFiles;
    private static AsyncInserttoBootupList mAsyncInserttoBootupList;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    /**
     * The handler and runnable are shared so that onPause, onCleanCompleted and the next onResume
     * all act on the same clock runnable.
     */
    static final Handler customHandler = new Handler();
    private static Runnable clockThread = null;

    /**
     * Passes in the previous runnable and stores the one returned, so removeCallbacks(clockThread)
     * targets whatever startClock scheduled.
     */
    public static void clockThread() {
        clockThread = ScanScreen.startClock(customHandler, mFloatingView, clockThread);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Only the width (index 0) is kept; the fragment passes it to ScanScreen.addFloatingView.
        SCREEN_WIDTH = ScanScreen.getScreenResolution(mContext)[0];
        UserData.getInstance().init(mContext);
        // Counts every creation of this screen, recreation included, in the shared open counter.
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        // Only a fresh start adds the fragment; after recreation the fragment manager restores the
        // one already there.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.textinanimation);
        slide_out_top = AnimationUtils.loadAnimation(this, R.anim.textoutanimation);
        slide_in_listview = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        slide_in_bottom_load = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        // A scan still running keeps its scanner, so a recreated screen does not start a second one.
        if (mScanBootupFiles == null || !mScanBootupFiles.isScanning()) {
            mScanBootupFiles = new ScanBootupFiles(getPackageManager(), this);
        }
        // The listener is set again each time, so a reused scanner reports to the newest activity.
        mScanBootupFiles.setOnActionListener(this);
        mAsyncInserttoBootupList = new AsyncInserttoBootupList(this);
        mAsyncInserttoBootupList.setOnActionListener(this);
        // Only a newly made scanner is started; a running one keeps going and now reports here.
        if (!mScanBootupFiles.isScanning()) {
            mScanBootupFiles.scanBootupFiles();
        }
    }

    @Override
    public void onScanBootupScanStarted() {
        // Fresh lists for each scan. The single header sits at index 0, which showList expands.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<AppToSdItems>>();
        mAppsList = new ArrayList<AppToSdItems>();
        listDataHeader.add(mContext.getResources().getString(R.string.bootupapps));
        listDataChild.put(listDataHeader.get(0), mAppsList);
    }

    @Override
    public void onScanBootupScanProgressUpdated(AppToSdItems app) {
        // The counter shows the running count, e.g. "3" after the third app arrives.
        mAppsList.add(app);
        listAdapter.notifyDataSetChanged();
        mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + app.getmApplicationName());
        textSwitcher.setText(Integer.toString(mAppsList.size()));
    }

    @Override
    public void onScanBootupScanFileNameChange(String filename) {
    }

    @Override
    public void onScanBootupSizeChanged(long size) {
    }

    @Override
    public void onScanBootupScanCompleted(Boolean result) {
        mProcessText.setText(mContext.getResources().getString(R.string.bootupapps));
        // Built from three string resources around the app count.
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        mCleanButton.setVisibility(View.VISIBLE);
        mCleanButton.setText(mContext.getResources().getString(R.string.viewoptmizeboot) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        mCleanButton.setAnimation(slide_in_bottom);
        showList();
    }

    @Override
    public void onCleanStarted() {
        // INVISIBLE keeps the button's space in the layout while the list is being saved.
        mCleanButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCleanCompleted(Boolean result) {
        textSwitcher.setText(mContext.getResources().getString(R.string.complete));
        // Stops the clock, then posts the completion scene with no delay, so it runs on the
        // handler's next turn.
        customHandler.removeCallbacks(clockThread);
        customHandler.postDelayed(ScanScreen.showCompleteScene(this), 0);
    }

    /**
     * Replaces the loading view with the list. When no apps were found, the list layout and button
     * are hidden and the empty view is shown instead. Expanding group 0 relies on the header added
     * in onScanBootupScanStarted.
     */
    private static void showList() {
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        expListView.startAnimation(slide_in_listview);
        expListView.expandGroup(0);
        if (mAppsList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mCleanButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock while the screen is not visible; onResume starts it again.
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    /**
     * Inflates the clean layout and stores each view in the activity's static fields. The
     * callbacks that write to these views rely on this having run.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.clean, container, false);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            // The floating view is placed inside the loading layout and stored so the clock can
            // drive it.
            mFloatingView = ScanScreen.addFloatingView(mLoadingViewLayout, SCREEN_WIDTH, slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);
            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);
            // The adapter is handed the shared header list and child map, and the scan callbacks
            // refresh it with notifyDataSetChanged.
            listAdapter = new ApptoSDMovaExpandableListAdapter(mContext, listDataHeader, listDataChild);
            expListView.setAdapter(listAdapter);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewoptmizeboot));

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
                    // Ignored while a save or a scan is running, so the list is never handed over
                    // mid-scan or twice at once.
                    if (!mAsyncInserttoBootupList.isCleaning() && !mScanBootupFiles.isScanning()) {
                        // Hands over every scanned app; this screen has no per-app selection.
                        mAsyncInserttoBootupList.addclearList(mAppsList);
                    }
                }
            });
            return rootView;
        }
    }
}
