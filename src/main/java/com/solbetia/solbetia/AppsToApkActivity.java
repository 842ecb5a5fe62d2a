/*
 * Scans installed apps into a checkable list and backs up the selected ones through ScanBackupAPs,
 * which reports progress through the OnActionListener callbacks here. The nested
 * PlaceholderFragment builds the views and stores them in static fields. The callbacks write to
 * those fields, so they rely on the fragment's onCreateView having run. While the activity is
 * resumed, a zero-delay runnable keeps the loading animation redrawing. A successful backup swaps
 * in FragmentComplete.
 */
package com.solbetia.solbetia;

import ListAdapters.BackupApsExpandableListAdapter;

import Util.AppsListItem;
import Util.ScanBackupAPs;
import Util.UserData;

import Views.FloatingView;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsToApkActivity extends AppCompatActivity implements ScanBackupAPs.OnActionListener{

    /**
     * Fields are static so the static nested fragment and the scanner callbacks share one set.
     * They live past any single activity instance.
     */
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
    private static List<AppsListItem> mAppsList;
    private static List<AppsListItem> mAppsListToBackup;
    private static TextView mJunkSpaceText;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mBackupButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    private static ScanBackupAPs mScanBackupAPs;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    private static Integer SCREEN_HEIGHT;
    /**
     * Runs the clock loop and posts the completion scene. Because it is shared, removeCallbacks on
     * it also reaches runnables posted by earlier instances.
     */
    static final Handler customHandler = new Handler();
    /**
     * Countdown of apps still to back up. It is set from the selection count when a backup starts
     * and cleared when it ends.
     */
    private static int BackUpCleanSize = 0;
    /**
     * Number of apps found by the current scan.
     */
    private static int BackupSize = 0;
    /**
     * Number of apps currently selected, as shown on the backup button.
     */
    private static int BackupSizeSelected = 0;
    /**
     * The live clock runnable, kept so removeCallbacks can stop exactly that loop.
     */
    private static Runnable clockThread = null;
    private static long timeInMilliseconds = 0L;
    private static long updatedTime = 0L;
    private static long startTime = 0L;
    /**
     * Request code that onRequestPermissionsResult checks before reacting.
     */
    static int MY_PERMISSIONS_REQUEST_STORAGE_WRITE = 12;

    /**
     * Removes any previous loop first so only one runs. It resets the timing, runs the new
     * runnable once right away, and from then on the runnable reposts itself with zero delay on
     * every handler turn until stopClock or onCleanCompleted removes it.
     */
    public static void clockThread(){
        customHandler.removeCallbacks(clockThread);
        timeInMilliseconds = 0L;
        updatedTime = 0L;
        startTime = 0L;
        startTime = SystemClock.uptimeMillis();
        clockThread = new Runnable() {
            @Override
            public void run() {
                // Elapsed time since the previous tick is added to updatedTime. With ticks 16 ms
                // and 17 ms apart, updatedTime becomes 33.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime += timeInMilliseconds;
                // Needs mFloatingView already created by the fragment. The percent is pinned at 1
                // on every tick.
                mFloatingView.setpPercent(1f);
                mFloatingView.postInvalidate();
                startTime = SystemClock.uptimeMillis();
                customHandler.postDelayed(this, 0);
            }
        };
        clockThread.run();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // The screen size in pixels sizes the fragment's loading strip.
        SCREEN_WIDTH = getScreenResolution(mContext)[0];
        SCREEN_HEIGHT = getScreenResolution(mContext)[1];
        // Settings must be loaded before the flag and open counter below are written.
        UserData.getInstance().init(mContext);
        UserData.setmBackupUnlocked(true);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        // On recreation the fragment manager restores the fragment itself. Adding another here
        // would stack two copies in the container.
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // The selection list is replaced on each creation, and the fragment's adapter is handed
        // this new list.
        mAppsListToBackup = new ArrayList<AppsListItem>();
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.textinanimation);
        slide_out_top = AnimationUtils.loadAnimation(this, R.anim.textoutanimation);
        slide_in_listview = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        slide_in_bottom_load = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        // A scan still running keeps its scanner, so a recreated screen does not start a second one.
        if (mScanBackupAPs == null || !mScanBackupAPs.isScanning() && !mScanBackupAPs.isCleaning()) {
            mScanBackupAPs = new ScanBackupAPs(getPackageManager(),this);
        }
        // The listener is rebound even when the old scanner is kept, so a running scan reports to
        // this instance.
        mScanBackupAPs.setOnActionListener(this);
        // A scan starts only when the scanner is idle, whether it is new or reused.
        if (!mScanBackupAPs.isScanning() && !mScanBackupAPs.isCleaning()) {
            mScanBackupAPs.scanAppToBackup();
        }
        // When read access is missing it requests write access, and the reply comes back to
        // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE_WRITE.
        if(ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                !=  PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_WRITE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed with no action. Any other item goes to the default
        // handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Last count string given to the switcher.
     */
    private String cacheSizeDisplaying = "";

    /**
     * Builds one group whose child list is mAppsList itself, so appending to mAppsList fills that
     * group. It also empties the selection and zeroes both counters.
     */
    @Override
    public void onApptoBackupScanStarted() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<AppsListItem>>();
        mAppsList = new ArrayList<AppsListItem>();
        mAppsList.clear();
        mAppsListToBackup.clear();
        listDataHeader.add(mContext.getResources().getString(R.string.backupappstoapk));
        listDataChild.put(listDataHeader.get(0), mAppsList);
        BackupSize = 0;
        BackupSizeSelected = 0;
    }

    @Override
    public void onApptoBackupScanProgressUpdated(AppsListItem pAppsListItem) {
        BackupSize ++;
        mAppsList.add(pAppsListItem);
        mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " "  + pAppsListItem.getApplicationName());
        mProcessText.setText(mContext.getResources().getString(R.string.scanningapps));
        listAdapter.notifyDataSetChanged();
        if (!cacheSizeDisplaying.equals(Integer.toString(BackupSize))) {
            cacheSizeDisplaying = Integer.toString(BackupSize);
        }
        // The switcher update is posted to the UI thread. The text views above are set directly in
        // the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textSwitcher.setText(cacheSizeDisplaying);
            }
        });
    }

    @Override
    public void onApptoBackupScanCompleted(Boolean pIsSuccess) {
        mProcessText.setText(mContext.getResources().getString(R.string.appscanbebackedup));
        mAppsListToBackup.addAll(mAppsList);
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps) + " ");
        mBackupButton.setVisibility(View.VISIBLE);
        mBackupButton.setText(mContext.getResources().getString(R.string.backupapps) + " " + Integer.toString(BackupSize) + " " + mContext.getResources().getString(R.string.apps));
        mBackupButton.setAnimation(slide_in_bottom);
        BackupSizeSelected = BackupSize;
        if (mAppsList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mBackupButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        expListView.startAnimation(slide_in_listview);
        // Group 0 is the only group created by onApptoBackupScanStarted.
        expListView.expandGroup(0);
    }

    @Override
    public void onApptoBackupScanFileNameChange(String pCurrentPackage) {

    }

    @Override
    public void onCleanStarted() {
        mBackupButton.setVisibility(View.INVISIBLE);
        BackUpCleanSize = BackupSizeSelected;
    }

    @Override
    public void onCleanCompleted(Boolean pIsSuccess) {
        // A failed copy is reported as such, and the screen stays instead of the completion scene.
        int mResult = pIsSuccess ? R.string.backupsuccessfull : R.string.backupfailed;
        // Both texts and the toast use the success or failure string chosen above.
        mProcessText.setText(mContext.getResources().getString(R.string.completebackup));
        mScanLocText.setText(mContext.getResources().getString(mResult) + " ");
        Toast.makeText(mContext, mContext.getResources().getString(mResult) + " /AndroidCleanerAIO/Backup/" ,Toast.LENGTH_LONG).show();
        // The counter is zeroed and shown, and the loading loop stops.
        BackUpCleanSize = 0;
        textSwitcher.setText(Integer.toString(BackUpCleanSize));
        customHandler.removeCallbacks(clockThread);
        if (pIsSuccess) {
            // The scene swap runs on a later handler turn, not inside this callback.
            customHandler.postDelayed(showCompleteScene(), 0);
        }
    }

    /**
     * Returns a runnable that replaces the container with FragmentComplete using slide animations.
     * If commit throws because state was already saved, the current screen stays as it is.
     */
    public Runnable showCompleteScene(){
        return new Runnable() {
            @Override
            public void run() {
                try {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
                            .replace(R.id.container, new FragmentComplete())
                            .commit();
                } catch (IllegalStateException e) {
                    // There's no way to avoid getting this if saveInstanceState has already been called.
                }
            }
        };
    }

    private void stopClock(){
        // Removes only the runnable currently stored in clockThread.
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    public void onPause(){
        super.onPause();
        stopClock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Returns {width, height} in pixels from the default display's metrics.
     */
    private Integer[] getScreenResolution(Context pmContext) {
        WindowManager wm = (WindowManager) pmContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Integer[]{width,height};
    }

    /**
     * Inflates the scan layout and assigns the static views the activity callbacks write to. It
     * also receives checkbox events from the list adapter to keep the selection and its count in
     * step.
     */
    public static class PlaceholderFragment extends Fragment implements BackupApsExpandableListAdapter.OnCheckboxCheckedListener{

        public PlaceholderFragment() {
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.clean, container, false);

            // The loading strip is full screen width and a third as tall, pinned to the bottom. A
            // 1080-pixel-wide screen gives 1080×360.
            RelativeLayout.LayoutParams ImageViewParams = new RelativeLayout.LayoutParams(SCREEN_WIDTH, SCREEN_WIDTH/3);
            ImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mLoadingViewLayout = (LinearLayout)rootView.findViewById(R.id.loadingView);
            mFloatingView = new FloatingView(mContext,SCREEN_WIDTH,SCREEN_WIDTH/3);
            mLoadingViewLayout.addView(mFloatingView);
            mLoadingViewLayout.setLayoutParams(ImageViewParams);
            mLoadingViewLayout.setAnimation(slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            // The stored color string goes through Color.parseColor, which throws
            // IllegalArgumentException on text it cannot parse.
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);
            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);
            // The adapter gets the selection list itself, so checkbox states follow
            // mAppsListToBackup.
            listAdapter = new BackupApsExpandableListAdapter(mContext, listDataHeader, listDataChild,mAppsListToBackup);
            listAdapter.setCheckboxCheckedListener(this);
            expListView.setAdapter(listAdapter);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewbackupapps));

            textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textswitcher);
            // ViewSwitcher asks the factory for both of its child views, so mJunkSpaceText ends up
            // holding the second one.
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

            // A new count slides in from the bottom while the old one slides out the top.
            textSwitcher.setInAnimation(slide_in_bottom);
            textSwitcher.setOutAnimation(slide_out_top);

            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);

            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            mProcessText.setText(mContext.getResources().getString(R.string.tobackup));

            mBackupButton = (Button) rootView.findViewById(R.id.buttoncleanjunk);
            mBackupButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mBackupButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A backup is started only when none is running, with whatever the selection
                    // holds at that moment.
                    if (!mScanBackupAPs.isCleaning()){
                        mScanBackupAPs.BackupApps(mAppsListToBackup);
                    }
                }
            });

            return rootView;
        }

        @Override
        public void onCleanFileListClicked(Boolean isChecked) {
            // Selection changes are ignored while a scan or backup is running.
            if (!mScanBackupAPs.isCleaning() && !mScanBackupAPs.isScanning()){
                // Unchecking clears the selection. Checking selects every scanned app once and sets
                // the count to the scan total.
                if (!isChecked){
                    BackupSizeSelected = 0;
                    mAppsListToBackup.clear();
                }else{
                    BackupSizeSelected = BackupSize;
                    mAppsListToBackup.clear();
                    mAppsListToBackup.addAll(mAppsList);
                }
                // The button label is rebuilt from the count after either branch.
                mBackupButton.setText(mContext.getResources().getString(R.string.backupapps)+" "+ Integer.toString(BackupSizeSelected)+" " +mContext.getResources().getString(R.string.apps));
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBackupClicked(AppsListItem pAppsListItem,long mAppsListItemSize) {
            if (!mScanBackupAPs.isCleaning() && !mScanBackupAPs.isScanning()){
                mAppsListToBackup.add(pAppsListItem);
                BackupSizeSelected +=1;
                mBackupButton.setText(mContext.getResources().getString(R.string.backupapps)+" "+ Integer.toString(BackupSizeSelected)+" " +mContext.getResources().getString(R.string.apps));
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onBackupUnClicked(AppsListItem pAppsListItem,long mAppsListItemSize) {
            if (!mScanBackupAPs.isCleaning() && !mScanBackupAPs.isScanning()){
                mAppsListToBackup.remove(pAppsListItem);
                BackupSizeSelected -=1;
                mBackupButton.setText(mContext.getResources().getString(R.string.backupapps)+" "+ Integer.toString(BackupSizeSelected)+" " +mContext.getResources().getString(R.string.apps));
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onApptoBackupCleanProgressUpdated(AppsListItem pAppsListItem) {
        mAppsList.remove(pAppsListItem);
        listAdapter.notifyDataSetChanged();
        mProcessText.setText(mContext.getResources().getString(R.string.appsremaining));
        mScanLocText.setText(mContext.getResources().getString(R.string.processing) +" "+pAppsListItem.getPackageName());
        textSwitcher.setText(Integer.toString(BackUpCleanSize));
        BackUpCleanSize-=1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE_WRITE
                && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog explains where to grant storage access. Its OK button only
                    // dismisses it.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Access Denied")
                            .setMessage("Allow All in One Cleaner to access your STORAGE to able to save Backed Up files to your device. You can allow access from Settings > Apps > All in One Cleaner > Permissions > Storage")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
        }
    }
}
