/*
 * Runs one scan-and-clean pass over background processes on demand and reports the memory freed.
 * onStartCommand starts a scan on a static scanner unless one is already running. The callbacks
 * gather the scanned items and add up the reported sizes in mTotalMemory. Once scanning ends they
 * hand the whole list to cleanMemory, and when the clean completes they show the total in a toast
 * and stop the service.
 */
package service;

import Manager.GameManager;

import Util.MemoryItem;
import Util.ScanKillBackGroundProcesses;
import Util.UserData;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MemoryBoostService extends IntentService implements ScanKillBackGroundProcesses.OnActionListener {
    private static ScanKillBackGroundProcesses mScanKillBackGroundProcesses;
    private static List<MemoryItem> mAppsList;
    /**
     * Reset to 0 at each scan start and increased by every onMemorySizeChanged, so the final toast
     * covers a single scan.
     */
    private static long mTotalMemory = 0;
    /**
     * Static so the completion toast can use the last started instance after onStartCommand
     * returns.
     */
    private static Context mContext;

    public MemoryBoostService() {
        super("MemoryBoostService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        //not use
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = this;
        UserData.getInstance().init(this);
        // A scan still running keeps its scanner, so a second start does not scan beside it.
        if (mScanKillBackGroundProcesses == null || !mScanKillBackGroundProcesses.isScanning()) {
            mScanKillBackGroundProcesses = new ScanKillBackGroundProcesses(getPackageManager(), this);
        }
        mScanKillBackGroundProcesses.setOnActionListener(this);
        if (!mScanKillBackGroundProcesses.isScanning()) {
            mScanKillBackGroundProcesses.scanMemory();
        }
        // Shown on every start, including when an earlier scan is still running and no new scan
        // begins.
        Toast.makeText(mContext, "Boosting", Toast.LENGTH_LONG).show();

        // The intent is not queued to IntentService, which would stop the service as soon as its
        // empty handler returned; onCleanCompleted stops it.
        return START_NOT_STICKY;
    }


    @Override
    public void onScanStarted() {
        mAppsList = new ArrayList<>();
        mTotalMemory = 0;
    }


    @Override
    public void onScanProgressUpdated(MemoryItem mMemoryItem) {
        mAppsList.add(mMemoryItem);
    }


    @Override
    public void onScanCompleted(Boolean result) {
        // The full scanned list is cleaned; unlike GameBoostService, nothing is spared.
        if (!mScanKillBackGroundProcesses.isCleaning()) {
            mScanKillBackGroundProcesses.cleanMemory(mAppsList);
        }
    }


    @Override
    public void onMemorySizeChanged(long pSize) {
        mTotalMemory += pSize;
    }

    @Override
    public void onScanFileNameChange(String pCurrentPackage) {

    }


    @Override
    public void onCleanStarted() {

    }


    @Override
    public void onCleanProgressUpdated(MemoryItem mMemoryItem) {

    }


    @Override
    public void onCleanCompleted() {
        Toast.makeText(mContext, "Memory Cleaned: " + GameManager.getInstance().getNormalizedUnitFromByte(mTotalMemory), Toast.LENGTH_LONG).show();
        stopSelf();
    }

}
