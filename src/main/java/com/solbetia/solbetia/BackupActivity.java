/*
 * Runs the backup-file scan and delete screen. onCreate starts or reattaches a ScanDeleteBackUp,
 * whose callbacks fill one group of files and keep a running byte total. When the scan completes,
 * they select everything and reveal the clean button. The fragment wires views into the static
 * fields and takes the adapter's check-box taps, editing the selected list and byte count. The
 * clean button passes that list to the scanner, whose per-file callbacks remove rows and count
 * down. Because all state is static, a recreated screen keeps the lists and totals that a running
 * scanner still writes to.
 */
package com.solbetia.solbetia;

import ListAdapters.FileInfoExpandableListAdapter;

import Manager.GameManager;

import Util.FileInfo;
import Util.ScanDeleteBackUp;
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
 * Clean backups screen: lists the .apk files on external storage and deletes the checked ones.
 * Screen state lives in static fields shared with the static PlaceholderFragment, as in the other
 * scan screens.
 */
public class BackupActivity extends AppCompatActivity implements ScanDeleteBackUp.OnActionListener {

    private static Animation slide_in_bottom;
    private static Animation slide_in_listview;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    private static FileInfoExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    private static List<String> listDataHeader;
    private static HashMap<String, List<FileInfo>> listDataChild;
    private static List<FileInfo> mBackupList;
    private static List<FileInfo> mBackupListToClean;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    private static ScanDeleteBackUp mScanDeleteBackUp;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    /**
     * Shared by clockThread, onPause and onCleanCompleted, so the clock callback they add and
     * remove is always on the same handler.
     */
    static final Handler customHandler = new Handler();
    /**
     * Bytes of every file found in the current scan; reset to zero by onScanStarted.
     */
    private static long mBackupSize = 0;
    /**
     * Bytes currently checked; the scan-complete, group, select, deselect and delete callbacks
     * keep it in step with mBackupListToClean.
     */
    private static long mBackupSizeSelected = 0;
    /**
     * Keeps the callback returned by ScanScreen.startClock so that onPause and onCleanCompleted
     * can remove it from customHandler.
     */
    private static Runnable clockThread = null;

    public static void clockThread() {
        clockThread = ScanScreen.startClock(customHandler, mFloatingView, clockThread);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // The fragment's floating view is sized from this width, so it must be set before the
        // fragment's view is built.
        SCREEN_WIDTH = ScanScreen.getScreenResolution(mContext)[0];
        UserData.getInstance().init(mContext);
        UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // Must exist before the fragment builds its adapter, because the adapter keeps this list
        // as its selected list.
        mBackupListToClean = new ArrayList<FileInfo>();
        slide_in_bottom = AnimationUtils.loadAnimation(this, R.anim.textinanimation);
        slide_out_top = AnimationUtils.loadAnimation(this, R.anim.textoutanimation);
        slide_in_listview = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        slide_in_bottom_load = AnimationUtils.loadAnimation(this, R.anim.slideinlistviewanimation);
        // A scan still running keeps its scanner, so a recreated screen does not start a second one.
        if (mScanDeleteBackUp == null || !mScanDeleteBackUp.ismIsScanning() && !mScanDeleteBackUp.ismIsCleaning()) {
            mScanDeleteBackUp = new ScanDeleteBackUp(getPackageManager(), this);
        }
        // Re-registers with the current instance, so a scanner kept from an earlier screen reports
        // here.
        mScanDeleteBackUp.setOnActionListener(this);
        // Only a new or idle scanner is started; a busy one keeps running and reporting.
        if (!mScanDeleteBackUp.ismIsScanning() && !mScanDeleteBackUp.ismIsCleaning()) {
            mScanDeleteBackUp.scanBackUpFiles();
        }
    }

    @Override
    public void onScanStarted() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<FileInfo>>();
        mBackupList = new ArrayList<FileInfo>();
        mBackupListToClean.clear();
        listDataHeader.add(mContext.getResources().getString(R.string.backupfiles));
        // The single group's item list is mBackupList itself, so appending to mBackupList adds
        // rows to that group.
        listDataChild.put(listDataHeader.get(0), mBackupList);
        mBackupSize = 0;
        mBackupSizeSelected = 0;
    }

    @Override
    public void onScanProgressUpdated(FileInfo file) {
        // Adds a row, because the map holds this same list; notifyDataSetChanged then redraws it.
        mBackupList.add(file);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called on the worker thread, so the view update goes through runOnUiThread.
     */
    @Override
    public void onScanFileLocChange(final String filename) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScanLocText.setText(mContext.getResources().getString(R.string.scanningprog) + " " + filename);
            }
        });
    }

    /**
     * Called on the worker thread with one file's size; the counter shows the running total.
     */
    @Override
    public void onBackupSizeChanged(long size) {
        // Added and formatted before posting, so the Runnable shows a fixed string. For sizes of
        // 2000 then 3000 bytes, it shows the text for 2000 and then for 5000.
        mBackupSize += size;
        final String total = GameManager.getInstance().getNormalizedUnitFromByte(mBackupSize);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textSwitcher.setText(total);
            }
        });
    }

    @Override
    public void onScanCompleted(Boolean result) {
        // Every file found starts out checked.
        mBackupListToClean.addAll(mBackupList);
        // Matches the full selection just made, so the button shows the size of the whole scan.
        mBackupSizeSelected = mBackupSize;
        mProcessText.setText(mContext.getResources().getString(R.string.backupfiles));
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mBackupList.size()) + " " + mContext.getResources().getString(R.string.backupfiles));
        mCleanButton.setVisibility(View.VISIBLE);
        setButtonText();
        mCleanButton.setAnimation(slide_in_bottom);
        // When nothing was found, the list and button are replaced by the empty view, overriding
        // the visibility set above.
        if (mBackupList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mCleanButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        expListView.startAnimation(slide_in_listview);
        // Group 0 is the one group added in onScanStarted.
        expListView.expandGroup(0);
    }

    @Override
    public void onCleanStarted() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        mCleanButton.setVisibility(View.INVISIBLE);
        mProcessText.setText(mContext.getResources().getString(R.string.cleaning));
    }

    @Override
    public void onCleanProgressUpdated(FileInfo file) {
        // The counter counts down the files still to delete.
        mBackupList.remove(file);
        listAdapter.notifyDataSetChanged();
        // Counts the selected total down by each deleted file's size; with 5000 bytes selected,
        // deleting a 2000-byte file shows 3000.
        mBackupSizeSelected -= file.getFileSize();
        mScanLocText.setText(mContext.getResources().getString(R.string.processing) + " " + file.getFileName());
        textSwitcher.setText(GameManager.getInstance().getNormalizedUnitFromByte(mBackupSizeSelected));
    }

    @Override
    public void onCleanCompleted(Boolean result) {
        textSwitcher.setText(mContext.getResources().getString(R.string.complete));
        // Stops the clock before the completion scene is posted. A delay of 0 still runs the scene
        // on a later pass of the handler's queue rather than inline.
        customHandler.removeCallbacks(clockThread);
        customHandler.postDelayed(ScanScreen.showCompleteScene(this), 0);
    }

    private static void setButtonText() {
        // Button label plus the selected byte count; every change to mBackupSizeSelected made from
        // a tap or a completed scan calls this to keep the label current.
        mCleanButton.setText(mContext.getResources().getString(R.string.cleanprivacy) + " " + GameManager.getInstance().getNormalizedUnitFromByte(mBackupSizeSelected));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the clock while the screen is paused; onResume restarts it through clockThread.
        customHandler.removeCallbacks(clockThread);
    }

    @Override
    protected void onResume() {
        super.onResume();
        clockThread();
    }

    public static class PlaceholderFragment extends Fragment implements FileInfoExpandableListAdapter.OnCheckboxCheckedListener {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.clean, container, false);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            // Uses SCREEN_WIDTH and slide_in_bottom_load, both set in onCreate before this view is
            // built.
            mFloatingView = ScanScreen.addFloatingView(mLoadingViewLayout, SCREEN_WIDTH, slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);
            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);
            // Given the static lists as they are now, so later edits to those same list objects
            // show after notifyDataSetChanged.
            listAdapter = new FileInfoExpandableListAdapter(mContext, listDataHeader, listDataChild, mBackupListToClean);
            listAdapter.setCheckboxCheckedListener(this);
            expListView.setAdapter(listAdapter);

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.viewcleanbackup));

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
                    // Ignored while scanning or cleaning; otherwise the scanner receives the live
                    // selected list.
                    if (!mScanDeleteBackUp.ismIsCleaning() && !mScanDeleteBackUp.ismIsScanning()) {
                        mScanDeleteBackUp.clearBackup(mBackupListToClean);
                    }
                }
            });
            return rootView;
        }

        @Override
        public void onCleanFileListClicked(Boolean isChecked) {
            // Group tap, all or nothing: checked copies every file and the full scan size,
            // unchecked leaves an empty list and zero bytes. The tap is ignored while the scanner
            // is busy.
            if (!mScanDeleteBackUp.ismIsCleaning() && !mScanDeleteBackUp.ismIsScanning()) {
                mBackupListToClean.clear();
                mBackupSizeSelected = 0;
                if (isChecked) {
                    mBackupListToClean.addAll(mBackupList);
                    mBackupSizeSelected = mBackupSize;
                }
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileClicked(FileInfo item, long size) {
            if (!mScanDeleteBackUp.ismIsCleaning() && !mScanDeleteBackUp.ismIsScanning()) {
                // Adds the size reported by the adapter; with 3000 bytes selected, checking a
                // 1500-byte file shows 4500 on the button.
                mBackupListToClean.add(item);
                mBackupSizeSelected += size;
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFileUnClicked(FileInfo item, long size) {
            if (!mScanDeleteBackUp.ismIsCleaning() && !mScanDeleteBackUp.ismIsScanning()) {
                // remove drops the first equal entry, and the file's size comes off the selected
                // total.
                mBackupListToClean.remove(item);
                mBackupSizeSelected -= size;
                setButtonText();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
