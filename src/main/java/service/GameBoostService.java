/*
 * Repeatedly clears background processes while a chosen game, the package stored in UserData, is
 * running, and spares the game itself. Each start checks that no scan is in progress and that the
 * game is running, then starts a scan on a scanner held in a static field so it outlives the
 * service instance. The listener callbacks collect each scanned item into a static list, drop the
 * game from it when the scan ends, and pass the rest to cleanMemory. Every start also re-arms an
 * alarm that starts the service again one minute later and every minute after.
 */
package service;

import Util.MemoryItem;
import Util.RunningProcessesForAndroidMAndAbove;
import Util.ScanKillBackGroundProcesses;
import Util.UserData;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GameBoostService extends IntentService implements ScanKillBackGroundProcesses.OnActionListener {

    /**
     * Static so that a scan begun by one service instance is still seen, through isScanning, by
     * the instance the next alarm creates.
     */
    private static ScanKillBackGroundProcesses mScanKillBackGroundProcesses;
    /**
     * Filled only between onScanStarted and onScanCompleted; onScanProgressUpdated relies on
     * onScanStarted having created it first.
     */
    private static List<MemoryItem> mAppsList;

    public GameBoostService() {
        super("GameBoostService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        //not use
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserData.getInstance().init(this);
        // A scan still running keeps its scanner, so the alarm's next start does not scan beside it.
        if (mScanKillBackGroundProcesses == null || !mScanKillBackGroundProcesses.isScanning()) {
            mScanKillBackGroundProcesses = new ScanKillBackGroundProcesses(getPackageManager(), this);
        }
        mScanKillBackGroundProcesses.setOnActionListener(this);

        // If a scan is already running, or the game is not running, the service stops instead; the
        // alarm below is still re-armed, so polling goes on either way.
        if (!mScanKillBackGroundProcesses.isScanning() && isRunning(this)) {
            mScanKillBackGroundProcesses.scanMemory();
        } else {
            stopSelf();
        }

        Intent myIntent = new Intent(this, GameBoostService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 1, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.MINUTE, 1); // First time

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Calling cancel before setRepeating replaces any earlier schedule;
        // INTERVAL_FIFTEEN_MINUTES / 15 is 900000 / 15 = 60000 ms, one minute. RTC alarms do not
        // wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15, pendingIntent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onScanStarted() {
        mAppsList = new ArrayList<>();
    }

    @Override
    public void onScanProgressUpdated(MemoryItem mMemoryItem) {
        mAppsList.add(mMemoryItem);
    }

    @Override
    public void onScanCompleted(Boolean result) {
        String mPackage = UserData.getInstance().getmGameBoost();
        int index = -1;
        for (MemoryItem mApp : mAppsList) {
            if (mApp.getmPackageName().equals(mPackage)) {
                // index is reassigned on each match, so if several entries carry the game's
                // package, the position indexOf reports for the last match wins and only one entry
                // is removed.
                index = mAppsList.indexOf(mApp);
            }
        }
        if (index != -1) {
            mAppsList.remove(index); //keep the boosted game alive
        }

        // If a clean is already running, this scanned list is not cleaned.
        if (!mScanKillBackGroundProcesses.isCleaning()) {
            mScanKillBackGroundProcesses.cleanMemory(mAppsList);
        }
    }

    @Override
    public void onMemorySizeChanged(long pSize) {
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
    }


    /**
     * Returns true when any listed process matches the game package, compared ignoring case; an
     * empty process list gives false.
     */
    public boolean isRunning(Context mContext) {
        String mGamePackage = UserData.getInstance().getmGameBoost();
        // Above KitKat the system lists only the app's own process, as in ScanKillBackGroundProcesses.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            for (RunningProcessesForAndroidMAndAbove.Process process : RunningProcessesForAndroidMAndAbove.getRunningApps()) {
                if (process.name.equalsIgnoreCase(mGamePackage)) {
                    return true;
                }
            }
            return false;
        }
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo task : tasks) {
            try {
                // Process names that are not installed package names, such as a package's
                // ":"-suffixed secondary processes, throw NameNotFoundException and are skipped.
                String tName = getPackageManager().getPackageInfo(task.processName, PackageManager.GET_ACTIVITIES).packageName;
                if (tName.equalsIgnoreCase(mGamePackage)) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
