/*
 * Lists the apps found by an AsyncScanUninstallApps scan and removes the chosen ones one at a time
 * through the system uninstall screen. The activity starts the scan and receives its callbacks.
 * Each app found is added to a shared list that backs the expandable list, and when the scan ends
 * every app found starts out selected. The nested fragment builds the views and turns checkbox
 * events into changes to the selection list and the button label. Because that fragment is a
 * static nested class, the views, lists and counters live in static fields that both sides read
 * and write.
 */
package com.solbetia.solbetia;

import ListAdapters.UninstallExpandableListAdapter;

import Util.AppsListItem;
import Util.AsyncScanUninstallApps;
import Util.UserData;

import Views.FloatingView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallActivity extends AppCompatActivity implements AsyncScanUninstallApps.OnActionListener {
    /**
     * Holds the activity so the static fragment can reach resources and build views. As a static
     * field it outlives any single activity instance.
     */
    private static Context mContext;
    private static TextView mProcessText;
    private static TextView mJunkSpaceText;
    private static TextView mScanLocText;
    private static TextSwitcher textSwitcher;
    private static LinearLayout mMainListViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mLoadingViewLayout;
    private static Integer SCREEN_WIDTH;
    private static Integer SCREEN_HEIGHT;
    private static FloatingView mFloatingView;
    private static Button mUninstallButton;
    private static Animation slide_in_bottom;
    private static Animation slide_in_bottom_load;
    private static Animation slide_out_top;
    /**
     * Static, so a scan survives the activity being recreated. onCreate reuses this scanner while
     * isScanning() is true.
     */
    private static AsyncScanUninstallApps mAsyncScanUninstallApps;
    private static UninstallExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    /**
     * Packages selected for removal, in the order the uninstall chain visits them. The adapter is
     * given this same list object, so the code clears and refills it instead of replacing it.
     */
    private static List<AppsListItem> mFileListToUninstall;
    private static List<String> listDataHeader;
    /**
     * Maps the single header to mAppsList itself. Items added to mAppsList therefore appear in
     * group 0 once the adapter is notified.
     */
    private static HashMap<String, List<AppsListItem>> listDataChild;
    private String cacheSizeDisplaying = "";
    private static int UNINSTALL_REQUEST = 1;
    /**
     * Number of apps the scan reported. UninstallSelectedSize below is the number currently
     * checked, and it feeds the button label.
     */
    private static int UninstallSize = 0;
    private static int UninstallSelectedSize = 0;
    /**
     * Position in mFileListToUninstall of the package whose uninstall screen is open.
     * onActivityResult advances it.
     */
    private static int Uninstallindex = 0;
    private static List<AppsListItem> mAppsList;
    private static Animation slide_in_listview;
    private static Runnable clockThread = null;
    /**
     * Loop timing: startTime is the last tick, timeInMilliseconds is the gap since then, and
     * updatedTime is the running sum of those gaps.
     */
    private static long timeInMilliseconds = 0L;
    private static long updatedTime = 0L;
    private static long startTime = 0L;

    /**
     * Created when the class is initialised, so it is bound to that thread's looper. For an
     * activity, that is the main thread.
     */
    static final Handler customHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        SCREEN_WIDTH = getScreenResolution(mContext)[0];
        SCREEN_HEIGHT = getScreenResolution(mContext)[1];

        UserData.getInstance().init(mContext);
        UserData.setmUninstallerUnlocked(true);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);

        mFileListToUninstall = new ArrayList<AppsListItem>();
        // Only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second one in the container.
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
        if (mAsyncScanUninstallApps == null || !mAsyncScanUninstallApps.isScanning()) {
            mAsyncScanUninstallApps = new AsyncScanUninstallApps(getPackageManager(), this);
        }
        // Set on every create, so a reused scanner reports to the current activity instead of the
        // one that was destroyed.
        mAsyncScanUninstallApps.setOnActionListener(this);

        if (!mAsyncScanUninstallApps.isScanning()) {
            mAsyncScanUninstallApps.scanAppToUninstall();
        }
    }

    private Integer[] getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Integer[]{width, height};
    }

    //here is call back methods
    @Override
    public void onApptoUninstallScanStarted() {
        // Starts a new result set. The headers, child map and app list are rebuilt, while the
        // selection list is only cleared so that existing holders of that object stay valid.
        Uninstallindex = 0;
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<AppsListItem>>();
        mAppsList = new ArrayList<AppsListItem>();
        mAppsList.clear();
        mFileListToUninstall.clear();
        listDataHeader.add(mContext.getResources().getString(R.string.appstouninstall));
        listDataChild.put(listDataHeader.get(0), mAppsList);
        UninstallSize = 0;
        UninstallSelectedSize = 0;
    }

    @Override
    public void onApptoUninstallScanProgressUpdated(AppsListItem mAppsListItem) {
        // Each app found raises the count and joins mAppsList. Because listDataChild maps to that
        // same list, notifyDataSetChanged is enough to show it.
        UninstallSize++;
        mAppsList.add(mAppsListItem);
        mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + mAppsListItem.getApplicationName());
        mProcessText.setText(mContext.getResources().getString(R.string.scanningCom));

        listAdapter.notifyDataSetChanged();

        if (!cacheSizeDisplaying.equals(Integer.toString(UninstallSize))) {
            cacheSizeDisplaying = Integer.toString(UninstallSize);
        }
        // The count is applied through runOnUiThread, so the TextSwitcher animation runs on the
        // main thread even if the callback arrives elsewhere.
        runOnUiThread(new Runnable() {
            public void run() {
                textSwitcher.setText(cacheSizeDisplaying);
            }
        });
    }

    @Override
    public void onApptoUninstallScanFileNameChange(String pCurrentPackage) {
    }

    @Override
    public void onApptoUninstallScanCompleted(Boolean result) {
        mProcessText.setText(mContext.getResources().getString(R.string.scanningcompleted));

        mUninstallButton.setVisibility(Button.VISIBLE);
        mUninstallButton.setText(mContext.getResources().getString(R.string.uninstall) + " " + Integer.toString(UninstallSize) + " Apps");

        // Every app found starts out selected. The selection list receives all of them and the
        // selected count equals the scanned count, so 7 apps found gives a label of the uninstall
        // string plus "7 Apps".
        mFileListToUninstall.addAll(mAppsList);
        mScanLocText.setText(mContext.getResources().getString(R.string.uninstall) + " Apps: " + Integer.toString(mAppsList.size()));
        mProcessText.setText(mContext.getResources().getString(R.string.appstouninstall));
        UninstallSelectedSize = UninstallSize;
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);

        expListView.startAnimation(slide_in_listview);
        expListView.expandGroup(0);

        // With nothing found, the list and button are hidden and the empty view shown instead.
        // Otherwise the button slides in.
        if (mAppsList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mUninstallButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        } else {
            mUninstallButton.setAnimation(slide_in_bottom);
        }
    }

    @Override
    public void onCleanStarted() {

    }

    @Override
    public void onCleanCompleted(Boolean result) {

    }

    /**
     * Static nested fragment that builds the uninstall screen. It talks to the activity only
     * through the shared static fields and answers the adapter's checkbox callbacks.
     */
    public static class PlaceholderFragment extends Fragment implements UninstallExpandableListAdapter.OnCheckboxCheckedListener {

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.clean, container, false);

            // The loading strip is as wide as the screen and one third as tall, pinned to the
            // bottom. On a 1080-pixel-wide screen, for example, it is 1080 by 360.
            RelativeLayout.LayoutParams ImageViewParams = new RelativeLayout.LayoutParams(SCREEN_WIDTH, SCREEN_WIDTH / 3);
            ImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            mFloatingView = new FloatingView(mContext, SCREEN_WIDTH, SCREEN_WIDTH / 3);
            mLoadingViewLayout.addView(mFloatingView);
            mLoadingViewLayout.setLayoutParams(ImageViewParams);
            mLoadingViewLayout.setAnimation(slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            // Color.parseColor throws IllegalArgumentException if the stored colour string cannot
            // be parsed.
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);

            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);

            // The adapter gets the header list, child map and selection list held at this moment,
            // and it reports checkbox changes back to this fragment.
            listAdapter = new UninstallExpandableListAdapter(mContext, listDataHeader, listDataChild, mFileListToUninstall);
            listAdapter.setCheckboxCheckedListener(this);
            expListView.setAdapter(listAdapter);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewuninstaller));

            textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textswitcher);
            // setFactory on a ViewSwitcher calls makeView twice to build both children.
            // mJunkSpaceText is left pointing at the second view, and the next line writes to that
            // one.
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    mJunkSpaceText = new TextView(mContext);
                    mJunkSpaceText.setText("0");
                    mJunkSpaceText.setTextSize(50);
                    mJunkSpaceText.setTextColor(Color.WHITE);
                    mJunkSpaceText.setGravity(Gravity.CENTER);
                    mJunkSpaceText.setShadowLayer(2, 0, 3, Color.BLACK);
                    mJunkSpaceText.setBackgroundColor(Color.TRANSPARENT);
                    return mJunkSpaceText;
                }
            });
            mJunkSpaceText.setText("0");
            textSwitcher.setInAnimation(slide_in_bottom);
            textSwitcher.setOutAnimation(slide_out_top);

            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);
            mScanLocText.setText(mContext.getResources().getString(R.string.scanningapps) + "...");

            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            mProcessText.setText(mContext.getResources().getString(R.string.scanninguninstallapps));

            mUninstallButton = (Button) rootView.findViewById(R.id.buttoncleanjunk);
            mUninstallButton.setVisibility(Button.INVISIBLE);
            mUninstallButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            mUninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts only when a clean is not running and at least one package is
                    // selected. The button is then hidden so the chain cannot be started twice.
                    if ((!mAsyncScanUninstallApps.isCleaning()) && (!mFileListToUninstall.isEmpty())) {
                        mProcessText.setText(mContext.getResources().getString(R.string.uninstalling) + " ...");
                        // The chain begins at Uninstallindex, which is 0 after a fresh scan. Each
                        // package is wrapped as a package: URI for ACTION_DELETE.
                        Uri uri = Uri.fromParts("package", mFileListToUninstall.get(Uninstallindex).getPackageName(), null);
                        Intent it = new Intent(Intent.ACTION_DELETE, uri);
                        // The result reaches the activity's onActivityResult, which does not call
                        // super and launches each following package.
                        startActivityForResult(it, UNINSTALL_REQUEST);
                        mUninstallButton.setVisibility(Button.INVISIBLE);
                    }
                }
            });
            return rootView;
        }


        @Override
        public void onCleanFileListClicked(Boolean isChecked) {
            // The "select all" checkbox: unchecked empties the selection, and checked reselects
            // every app currently in mAppsList.
            if (isChecked == false) {
                UninstallSelectedSize = 0;
                mFileListToUninstall.clear();

            } else {
                UninstallSelectedSize = UninstallSize;
                mFileListToUninstall.clear();
                mFileListToUninstall.addAll(mAppsList);
            }

            mUninstallButton.setText(mContext.getResources().getString(R.string.uninstall) + " " + Integer.toString(UninstallSelectedSize) + " Apps");

            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUninstallClicked(AppsListItem mAppsListItem, long mAppsListItemSize) {
            // Called when one item is checked. The item is appended and the count raised by one,
            // so the label and the list stay in step.
            mFileListToUninstall.add(mAppsListItem);
            UninstallSelectedSize = UninstallSelectedSize + 1;

            mUninstallButton.setText(mContext.getResources().getString(R.string.uninstall) + " " + Integer.toString(UninstallSelectedSize) + " Apps");

            listAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUninstallUnClicked(AppsListItem mAppsListItem, long mAppsListItemSize) {
            // Called when one item is unchecked. remove drops the first equal entry, and the count
            // falls by one.
            mFileListToUninstall.remove(mAppsListItem);
            UninstallSelectedSize = UninstallSelectedSize - 1;

            mUninstallButton.setText(mContext.getResources().getString(R.string.uninstall) + " " + Integer.toString(UninstallSelectedSize) + " Apps");
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts the redraw loop that keeps the loading animation moving. Static, because it touches
     * only static fields.
     */
    public static void clockThread() {
        // Removes the runnable from any earlier call before a new one replaces it, so repeated
        // onResume calls never leave two loops posting.
        customHandler.removeCallbacks(clockThread);
        timeInMilliseconds = 0L;
        updatedTime = 0L;
        startTime = 0L;

        startTime = SystemClock.uptimeMillis();
        clockThread = new Runnable() {
            @Override
            public void run() {
                // Measures the gap since the previous tick and adds it to the total. For example,
                // if startTime is 1000 and the tick runs at 1016, 16 is added and startTime
                // becomes 1016.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = updatedTime + timeInMilliseconds;

                // mFloatingView must already exist, which holds once the fragment's view has been
                // created before onResume.
                mFloatingView.setpPercent(1.0f);
                mFloatingView.postInvalidate();
                startTime = SystemClock.uptimeMillis();
                // A zero delay reposts the runnable straight away, so it runs again on each pass
                // of the handler's looper until it is removed.
                customHandler.postDelayed(this, 0);
            }
        };
        // The first tick runs directly on the calling thread. Later ticks come through the
        // handler.
        clockThread.run();
    }

    /**
     * Removes only the runnable stored in clockThread, which is the one the last call created.
     */
    private void stopClock() {
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The redraw loop runs only while the screen is in the foreground. onResume starts it
        // again.
        stopClock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    /**
     * requestCode and resultCode are not read. Each return from the uninstall screen drops the
     * current package from the shown list and moves on, whatever the dialog's outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFileListToUninstall.size() > Uninstallindex) {
            mAppsList.remove(mFileListToUninstall.get(Uninstallindex));
            listAdapter.notifyDataSetChanged();
        }
        // Walk-through with 3 selected: the results for indexes 0 and 1 launch packages 1 and 2.
        // The third result raises the index to 3, so 3 > 3 fails and the finish branch runs.
        Uninstallindex = Uninstallindex + 1;
        if (mFileListToUninstall.size() > Uninstallindex) {
            Uri uri = Uri.fromParts("package", mFileListToUninstall.get(Uninstallindex).getPackageName(), null);
            Intent it = new Intent(Intent.ACTION_DELETE, uri);
            startActivityForResult(it, UNINSTALL_REQUEST);
        } else {
            mProcessText.setText(mContext.getResources().getString(R.string.uninstallfinished));
            textSwitcher.setText(mContext.getResources().getString(R.string.complete));
            // Stops the loading loop before the completion fragment replaces the screen.
            customHandler.removeCallbacks(clockThread);
            customHandler.postDelayed(showCompleteScene(), 0);
        }
    }

    /**
     * Returns a runnable that slides in FragmentComplete in place of the container's fragment.
     */
    public Runnable showCompleteScene() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // commit throws IllegalStateException after the activity has saved its state.
                    // That case is caught and ignored, so no completion screen is shown.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.container, new FragmentComplete()).commit();
                } catch (IllegalStateException e) {
                }
            }
        };
    }

    @Override
    protected void onStart() {
        // Only defers to the base class. The redraw loop is tied to onResume and onPause instead.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
