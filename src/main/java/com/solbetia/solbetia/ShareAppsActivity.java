/*
 * Opening the screen makes sure the backup folder exists and starts a scan of it. Each APK found
 * goes into mAppsList, which is also the only child list of the list's single group, so the
 * adapter, the counter and the listeners all read one shared list. The fragment's onCreateView
 * stores its views in the static fields that the scan and delete callbacks update. A tap sends the
 * chosen file to a share chooser. A long press hands it to the scanner to delete, and the delete
 * progress callback then drops it from the list. The redraw loop runs only between onResume and
 * onPause.
 */
package com.solbetia.solbetia;

import ListAdapters.FileInfoExpandableListAdapter;

import Util.AsyncScanDeleteLargeFiles;
import Util.FileInfo;
import Util.UserData;

import Views.FloatingView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Share apps screen: lists the APKs that the backup screen saved to AndroidCleanerAIO/Backup; a tap
 * shares one, a long press deletes it.
 */
public class ShareAppsActivity extends AppCompatActivity implements AsyncScanDeleteLargeFiles.OnActionListener {

    private static Animation slide_in_bottom;
    private static Animation slide_in_listview;
    private static Animation slide_out_top;
    private static Animation slide_in_bottom_load;
    private static LinearLayout mLoadingViewLayout;
    private static LinearLayout mEmptyViewLayout;
    private static LinearLayout mMainListViewLayout;
    private static FileInfoExpandableListAdapter listAdapter;
    private static ExpandableListView expListView;
    /**
     * Holds one header only, made in onScanStarted; listDataChild maps it to mAppsList, so group
     * 0's children are that list.
     */
    private static List<String> listDataHeader;
    private static HashMap<String, List<FileInfo>> listDataChild;
    /**
     * Grown by scan progress and shrunk by delete progress; the long-press listener indexes it
     * directly by child position.
     */
    private static List<FileInfo> mAppsList;
    private static TextView mScanLocText;
    private static TextView mProcessText;
    private static Button mCleanButton;
    private static TextSwitcher textSwitcher;
    private static Context mContext;
    /**
     * Static, so a scan still running outlives a recreated activity and reports to the new
     * instance once the listener is set again.
     */
    private static AsyncScanDeleteLargeFiles mAsyncScanDeleteLargeFiles;
    private static FloatingView mFloatingView;
    private static Integer SCREEN_WIDTH;
    static final Handler customHandler = new Handler();
    private static Runnable clockThread = null;

    public static void clockThread() {
        // Reads mFloatingView, which only the fragment's onCreateView assigns.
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
        // On recreation the fragment manager restores the fragment, so adding one here would place
        // a second copy in the container.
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
        if (mAsyncScanDeleteLargeFiles == null || !mAsyncScanDeleteLargeFiles.ismIsScanning()) {
            mAsyncScanDeleteLargeFiles = new AsyncScanDeleteLargeFiles(getPackageManager(), this);
        }
        // Set even on a kept scanner, so its callbacks reach this instance.
        mAsyncScanDeleteLargeFiles.setOnActionListener(this);
        // The scan lists this folder, so it is made when no backup was saved yet.
        File mBackupFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidCleanerAIO/Backup/");
        mBackupFolder.mkdirs();
        // A kept scanner that is still scanning is left to finish; a new one scans the folder made
        // above.
        if (!mAsyncScanDeleteLargeFiles.ismIsScanning()) {
            mAsyncScanDeleteLargeFiles.scanBackUpFiles(mBackupFolder);
        }
    }

    @Override
    public void onScanStarted() {
        // New lists for each scan, so a rescan does not keep files from the last one.
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<FileInfo>>();
        mAppsList = new ArrayList<FileInfo>();
        listDataHeader.add(mContext.getResources().getString(R.string.backupfiles));
        // The map holds the same list object as mAppsList, not a copy, so adds and removes on
        // mAppsList change group 0 directly.
        listDataChild.put(listDataHeader.get(0), mAppsList);
    }

    @Override
    public void onScanProgressUpdated(FileInfo mFileInfo) {
        mAppsList.add(mFileInfo);
        // The adapter is told after each add, and the counter shows the new count, so the third
        // file found shows 3.
        listAdapter.notifyDataSetChanged();
        textSwitcher.setText(Integer.toString(mAppsList.size()));
    }

    @Override
    public void onScanCompleted(Boolean success) {
        mProcessText.setText(mContext.getResources().getString(R.string.tapshare));
        mScanLocText.setText(mContext.getResources().getString(R.string.scanned) + " " + Integer.toString(mAppsList.size()) + " " + mContext.getResources().getString(R.string.apps));
        // showList expands group 0, which onScanStarted created.
        showList();
    }

    @Override
    public void onCleanStarted() {
    }

    @Override
    public void onCleanProgressUpdated(FileInfo mFileInfo) {
        // The deleted file is dropped from the shared list, so with five files both the list and
        // the counter fall to 4.
        mAppsList.remove(mFileInfo);
        listAdapter.notifyDataSetChanged();
        textSwitcher.setText(Integer.toString(mAppsList.size()));
    }

    @Override
    public void onCleanCompleted(Boolean success) {
    }

    @Override
    public void onBackupSizeChanged(long totalSize) {
    }

    @Override
    public void onScanFileLocChange(String mString) {
    }

    private static void shareFile(FileInfo mFileInfo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The APK MIME type lets the chooser offer apps that accept package files; the file goes
        // in EXTRA_STREAM as a file URI.
        shareIntent.setType("application/vnd.android.package-archive");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFileInfo.getFileLocation())));
        mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.shareapps)));
    }

    private static void showList() {
        mLoadingViewLayout.setVisibility(View.GONE);
        expListView.setVisibility(View.VISIBLE);
        // Group 0 is expanded so the files show without a tap.
        expListView.startAnimation(slide_in_listview);
        expListView.expandGroup(0);
        // With no files, the list area and the button give way to the empty view.
        if (mAppsList.isEmpty()) {
            mMainListViewLayout.setVisibility(View.GONE);
            mCleanButton.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.VISIBLE);
        }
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
            View rootView = inflater.inflate(R.layout.clean, container, false);

            mLoadingViewLayout = (LinearLayout) rootView.findViewById(R.id.loadingView);
            mFloatingView = ScanScreen.addFloatingView(mLoadingViewLayout, SCREEN_WIDTH, slide_in_bottom_load);

            LinearLayout mViewHeader = (LinearLayout) rootView.findViewById(R.id.junkspaceMain);
            mViewHeader.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));

            mMainListViewLayout = (LinearLayout) rootView.findViewById(R.id.listLayout);
            mEmptyViewLayout = (LinearLayout) rootView.findViewById(R.id.emptyView);
            expListView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
            expListView.setFooterDividersEnabled(true);
            // The adapter gets the header list and the map as they are at this point.
            listAdapter = new FileInfoExpandableListAdapter(mContext, listDataHeader, listDataChild, null);
            expListView.setAdapter(listAdapter);

            expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // Goes through the header and the map, which lead to mAppsList; returning true
                    // consumes the tap.
                    shareFile(listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition));
                    return true;
                }
            });
            expListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The flat row position is turned into a packed group and child position. With
                    // no header views and group 0 expanded, flat position 2 is child 1, the second
                    // file.
                    long packedPosition = expListView.getExpandableListPosition(position);
                    // Group rows, and any press while a delete is already running, return false
                    // and leave the long press unconsumed.
                    if (ExpandableListView.getPackedPositionType(packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD
                            || mAsyncScanDeleteLargeFiles.ismIsCleaning()) {
                        return false;
                    }
                    // The child index points straight into mAppsList because that is group 0's
                    // only child list; the delete callback removes the file afterwards.
                    mAsyncScanDeleteLargeFiles.clearFile(mAppsList.get(ExpandableListView.getPackedPositionChild(packedPosition)));
                    return true;
                }
            });

            TextView mTypeText = (TextView) rootView.findViewById(R.id.cleantype);
            mTypeText.setText(mContext.getResources().getString(R.string.shareapps));

            textSwitcher = (TextSwitcher) rootView.findViewById(R.id.textswitcher);
            ScanScreen.setUpCounter(textSwitcher, slide_in_bottom, slide_out_top);

            mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
            mScanLocText.setTextSize(16);
            mProcessText = (TextView) rootView.findViewById(R.id.toclean);
            // Shows the scanning text until onScanCompleted replaces it with the share hint.
            mProcessText.setText(mContext.getResources().getString(R.string.scanning));

            mCleanButton = (Button) rootView.findViewById(R.id.buttoncleanjunk);
            // The button only gets the theme colour here; showList hides it when no file is found.
            mCleanButton.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
            return rootView;
        }
    }
}
