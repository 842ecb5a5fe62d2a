/*
 * Opening the screen starts a memory scan at once. The scanner's callbacks collect each running
 * app into mAppsList and add its size to a running total shown in the counter. Once the scan ends,
 * the boost button hands that same list back to the scanner to kill. onCreate fills the static
 * animations, context and screen width before it adds the fragment, whose onCreateView then stores
 * the views the callbacks write to. The redraw loop of the scanning animation runs only between
 * onResume and onPause, and a finished clean stops it and swaps in the completion screen.
 */
package com.solbetia.solbetia;

import Manager.GameManager;

import Util.MemoryItem;
import Util.ScanKillBackGroundProcesses;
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
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost screen: finds the running apps with the memory they hold, then kills them. Screen
 * state lives in static fields shared with the static PlaceholderFragment, as in the other scan
 * screens.
 */
public class MemoryBoost extends AppCompatActivity implements ScanKillBackGroundProcesses.OnActionListener {

    private static Animation slide_in_bottom;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    /**
     * Filled only between onScanStarted and onScanCompleted; the same list is passed to
     * cleanMemory when the button is tapped.
     */
    private static List<MemoryItem> mAppsList;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    /**
     * Static, so it outlives a recreated activity, and a scan that is still running can go on
     * reporting to the new instance.
     */
    private static ScanKillBackGroundProcesses mScanKillBackGroundProcesses;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    /**
     * Shared by the redraw loop and the completion post, so removing clockThread from it stops the
     * loop without dropping the posted scene.
     */
    static final Handler customHandler = new Handler();
    /**
     * Running total of the bytes reported by onMemorySizeChanged, reset at each scan start.
     */
    private static long mMemorySize = 0;
    /**
     * Holds the loop that is running, so onPause and onCleanCompleted can remove it, and a new
     * start removes the old one first.
     */
    private static Runnable clockThread = null;

    public static void clockThread() {
        // Reads mFloatingView, which only the fragment's onCreateView assigns, so it needs the
        // fragment's view to exist.
        clockThread = ScanScreen.startClock(customHandler, mFloatingView, clockThread);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        SCREEN_WIDTH = ScanScreen.getScreenResolution(mContext)[0];
        UserData.getInstance().init(mContext);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        // On recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.textinanimation);
        slide_out_top = AnimationUtils.loadAnimation(this, R.anim.textoutanimation);
        slide_in_bottom_load = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        // A scan still running keeps its scanner, so a recreated screen does not start a second one.
        if (mScanKillBackGroundProcesses == null || !mScanKillBackGroundProcesses.isScanning() && !mScanKillBackGroundProcesses.isCleaning()) {
            mScanKillBackGroundProcesses = new ScanKillBackGroundProcesses(getPackageManager(), this);
        }
        // Set even on a kept scanner, so its callbacks reach this instance and not a destroyed
        // one.
        mScanKillBackGroundProcesses.setOnActionListener(this);
        // A kept scanner that is still busy is not restarted; it goes on filling the shared
        // fields.
        if (!mScanKillBackGroundProcesses.isScanning() && !mScanKillBackGroundProcesses.isCleaning()) {
            mScanKillBackGroundProcesses.scanMemory();
        }
    }

    @Override
    public void onScanStarted() {
        // A new list for each scan, so the count and the list passed to cleanMemory hold only this
        // scan's apps.
        mAppsList = new ArrayList<MemoryItem>();
        mMemorySize = 0;
    }

    @Override
    public void onScanProgressUpdated(MemoryItem memoryItem) {
        mAppsList.add(memoryItem);
    }

    @Override
    public void onMemorySizeChanged(long size) {
        // The counter shows the sum so far, not the last item: reports of 3,000,000 and then
        // 2,000,000 bytes leave 5,000,000 in mMemorySize, which getNormalizedUnitFromByte turns
        // into the text.
        mMemorySize += size;
        textSwitcher.setText(GameManager.getInstance().getNormalizedUnitFromByte(mMemorySize));
    }

    @Override
    public void onScanFileNameChange(String name) {
        mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + name);
    }

    @Override
    public void onScanCompleted(Boolean success) {
        mProcessText.setText(mContext.getResources().getString(R.string.canbefreed));
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        // With four apps the button reads the boost text, then 4, then the apps text. The label is
        // set even for an empty list, and the lines below then hide the button again.
        mCleanButton.setVisibility(View.VISIBLE);
        mCleanButton.setText(mContext.getResources().getString(R.string.boost) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        mCleanButton.setAnimation(slide_in_bottom);
        if (mAppsList.isEmpty()) {
            mCleanButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
        mLoadingViewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCleanStarted() {
        mCleanButton.setVisibility(View.INVISIBLE);
        mProcessText.setText(mContext.getResources().getString(R.string.boosting));
    }

    @Override
    public void onCleanProgressUpdated(MemoryItem memoryItem) {
        mScanLocText.setText(mContext.getResources().getString(R.string.processing) + " " + memoryItem.getmApplicationName());
    }

    @Override
    public void onCleanCompleted() {
        UserData.getInstance().setmMemoryBoost(GameManager.getDate());
        textSwitcher.setText(mContext.getResources().getString(R.string.complete));
        // The loop is removed first, so it stops reposting itself once the completion screen
        // replaces the fragment.
        customHandler.removeCallbacks(clockThread);
        // A zero delay runs the swap on the handler's next pass rather than inside this callback.
        // showCompleteScene drops it if the state is already saved.
        customHandler.postDelayed(ScanScreen.showCompleteScene(this), 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each call stores its views in the static fields, so the activity's callbacks write
            // to the newest view.
            View rootView = inflater.inflate(R.layout.clean, container, false);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            // SCREEN_WIDTH is set in onCreate before the fragment is added; the animation strip is
            // that wide and a third of it tall.
            mFloatingView = ScanScreen.addFloatingView(mLoadingViewLayout, SCREEN_WIDTH, slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            // The apps found are not listed, so the list area stays hidden.
            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mMainListViewLayout.setVisibility(View.INVISIBLE);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewmemoryboost));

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
                    // A tap while the scanner is busy does nothing, so repeated taps can't start a
                    // second clean or a clean during a scan.
                    if (!mScanKillBackGroundProcesses.isCleaning() && !mScanKillBackGroundProcesses.isScanning()) {
                        mScanKillBackGroundProcesses.cleanMemory(mAppsList);
                    }
                }
            });
            return rootView;
        }
    }
}
