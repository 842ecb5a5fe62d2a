package service;

import Util.MemoryItem;
import Util.ScanKillBackGroundProcesses;
import Util.UserData;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import broadcastreceiver.ScreenReceiver;

/**
 * Started without extras, it keeps a ScreenReceiver registered for screen-off while it runs (a
 * manifest can't declare that broadcast). Started by that receiver with the SCREEN extra, it scans
 * and kills the background processes while the screen-off kill setting is on.
 */
public class ScreenReceiverService extends Service implements ScanKillBackGroundProcesses.OnActionListener {

    private ScreenReceiver mReceiver;
    private ScanKillBackGroundProcesses mScanKillBackGroundProcesses;
    private List<MemoryItem> mAppsList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserData.getInstance().init(this);
        if (intent != null && intent.hasExtra("SCREEN")) {
            if (UserData.ismScreenOffKill() && (mScanKillBackGroundProcesses == null
                    || (!mScanKillBackGroundProcesses.isScanning() && !mScanKillBackGroundProcesses.isCleaning()))) {
                mScanKillBackGroundProcesses = new ScanKillBackGroundProcesses(getPackageManager(), this);
                mScanKillBackGroundProcesses.setOnActionListener(this);
                mScanKillBackGroundProcesses.scanMemory();
            } else if (mReceiver == null) {
                stopSelf(startId);
            }
        } else if (mReceiver == null) {
            mReceiver = new ScreenReceiver();
            registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onScanStarted() {
        mAppsList = new ArrayList<>();
    }

    @Override
    public void onScanProgressUpdated(MemoryItem memoryItem) {
        mAppsList.add(memoryItem);
    }

    @Override
    public void onScanCompleted(Boolean success) {
        mScanKillBackGroundProcesses.cleanMemory(mAppsList);
    }

    @Override
    public void onCleanStarted() {
    }

    @Override
    public void onCleanProgressUpdated(MemoryItem memoryItem) {
    }

    @Override
    public void onCleanCompleted() {
        // A service that holds the receiver keeps running for the next screen-off.
        if (mReceiver == null) {
            stopSelf();
        }
    }

    @Override
    public void onMemorySizeChanged(long size) {
    }

    @Override
    public void onScanFileNameChange(String name) {
    }
}
