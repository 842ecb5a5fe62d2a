/*
 * Scans the installed apps, lists the ones reported through onApptoSDScanProgressUpdated under one
 * header as they arrive, and boosts the one the user taps. The activity and its static
 * PlaceholderFragment share views, lists and the scanner through static fields. onCreate starts or
 * reuses the scanner and adds the fragment, whose onCreateView fills the view fields the callbacks
 * write to. A child click goes through boostGame. The scanner's clean and size callbacks have no
 * work on this screen and are left empty.
 */
package com.solbetia.solbetia;

import ListAdapters.UninstallExpandableListAdapter;

import Util.AppsListItem;
import Util.ScanAllAppForBoost;
import Util.UserData;

import Views.FloatingView;

import android.content.Context;
import android.content.Intent;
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

import service.GameBoostService;

/**
 * Game boost screen: lists the user's apps; a tap makes that app the game, starts GameBoostService
 * to keep the other background processes down while it runs, and launches the game.
 */
public class GameMode extends AppCompatActivity implements ScanAllAppForBoost.OnActionListener {

    /**
     * Loaded in onCreate after the fragment commit. The commit only schedules the fragment, so
     * these are set before the fragment reads them.
     */
    private static Animation slide_in_bottom;
    private static Animation slide_in_listview;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    private static UninstallExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    /**
     * onApptoSDScanStarted replaces these. The map's one entry points at mAppsList, so each app
     * added there becomes a row under the single header.
     */
    private static List<String> listDataHeader;
    private static HashMap<String, List<AppsListItem>> listDataChild;
    private static List<AppsListItem> mAppsList;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    /**
     * Static so a scan outlives recreation of the activity; onCreate keeps it while isScanning()
     * is true.
     */
    private static ScanAllAppForBoost mScanAllAppForBoost;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    /**
     * Shared so that onPause and the next onResume act on the same clock runnable.
     */
    static final Handler customHandler = new Handler();
    private static Runnable clockThread = null;

    /**
     * Stores the runnable that startClock returns, so onPause removes the one actually scheduled.
     */
    public static void clockThread() {
        clockThread = ScanScreen.startClock(customHandler, mFloatingView, clockThread);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // Only the width (index 0) is kept; the fragment uses it for the floating view.
        SCREEN_WIDTH = ScanScreen.getScreenResolution(mContext)[0];
        UserData.getInstance().init(mContext);
        // Counts every creation of this screen, recreation included.
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        // Only a fresh start adds the fragment; after recreation the restored one is kept.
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
        if (mScanAllAppForBoost == null || !mScanAllAppForBoost.isScanning()) {
            mScanAllAppForBoost = new ScanAllAppForBoost(getPackageManager(), this);
        }
        // The listener is set again each time, so a reused scanner reports to the newest activity.
        mScanAllAppForBoost.setOnActionListener(this);
        // Only a newly made scanner is started; a running one carries on.
        if (!mScanAllAppForBoost.isScanning()) {
            mScanAllAppForBoost.scanApps();
        }
    }

    @Override
    public void onApptoSDScanStarted() {
        // Fresh lists for each scan, with the one header at index 0, which showList expands.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<AppsListItem>>();
        mAppsList = new ArrayList<AppsListItem>();
        listDataHeader.add(mContext.getResources().getString(R.string.chooseagame));
        listDataChild.put(listDataHeader.get(0), mAppsList);
    }

    @Override
    public void onApptoSDScanProgressUpdated(AppsListItem mItem) {
        // The counter shows the running count, e.g. "5" after the fifth app.
        mAppsList.add(mItem);
        listAdapter.notifyDataSetChanged();
        mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + mItem.getApplicationName());
        textSwitcher.setText(Integer.toString(mAppsList.size()));
    }

    /**
     * Called on the worker thread for system apps, which are not offered as games.
     */
    @Override
    public void onApptoSDScanOtherApps(AppsListItem mItem) {
    }

    @Override
    public void onApptoSDScanCompleted(Boolean success) {
        mProcessText.setText(mContext.getResources().getString(R.string.chooseagame));
        // Built from three string resources around the app count.
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        showList();
    }

    @Override
    public void onApptoSDScanFileNameChange(String filepath) {
    }

    @Override
    public void onApptoSDSizeChanged(long Size) {
    }

    @Override
    public void onCleanStarted() {
    }

    @Override
    public void onCleanCompleted(Boolean success) {
    }

    /**
     * Stores the game, starts the service that boosts it, and launches it.
     */
    private static void boostGame(String packageName) {
        // Stores the choice in UserData first, then starts the service.
        UserData.getInstance().setmGameBoost(packageName);
        mContext.startService(new Intent(mContext, GameBoostService.class));
        // Returns null when the package has no launch activity. In that case the choice is still
        // stored and the service still started, but nothing is launched.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            mContext.startActivity(launchIntent);
        }
    }

    /**
     * Replaces the loading view with the list. With no apps found, the list layout and button are
     * hidden and the empty view is shown.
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
        // Stops the clock while the screen is hidden; onResume starts it again.
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    /**
     * Inflates the clean layout and stores each view in the activity's static fields, which the
     * scan callbacks rely on.
     */
    public static class PlaceholderFragment extends Fragment {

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
            // The adapter is handed the shared header list and child map that the scan callbacks
            // fill.
            listAdapter = new UninstallExpandableListAdapter(mContext, listDataHeader, listDataChild, null);
            expListView.setAdapter(listAdapter);

            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Looks the item up by header and child index. With one header, groupPosition
                    // is 0 and childPosition indexes mAppsList, e.g. the third row gives
                    // mAppsList.get(2).
                    boostGame(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).getPackageName());
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewgamemode));

            textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textswitcher);
            ScanScreen.setUpCounter(textSwitcher, slide_in_bottom, slide_out_top);

            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);
            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            mProcessText.setText(mContext.getResources().getString(R.string.scanning));

            // Styled but given no click listener; showList hides it when the list is empty.
            mCleanButton = (Button) rootView.findViewById(R.id.buttoncleanjunk);
            mCleanButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            return rootView;
        }
    }
}
