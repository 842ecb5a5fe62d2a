/*
 * Lists running app processes with their memory use, then kills the background processes of chosen
 * packages, reporting each step to one optional listener. scanMemory and cleanMemory each start a
 * new AsyncTask: doInBackground queries ActivityManager and PackageManager off the main thread,
 * while onPreExecute, onProgressUpdate and onPostExecute forward to the listener on the main
 * thread. mIsScanning and mIsCleaning are set when a task starts and cleared only in that task's
 * onPostExecute, so callers can poll isScanning and isCleaning. Each listener call is skipped when
 * no listener is set.
 */
package Util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class ScanKillBackGroundProcesses {
    private OnActionListener mOnActionListener = null;
    private PackageManager mPackageManager;
    /**
     * These flags stay true from the start call until the matching onPostExecute runs on the main
     * thread.
     */
    private boolean mIsScanning = false;
    private boolean mIsCleaning = false;
    private Context mContext;
    public ScanKillBackGroundProcesses(PackageManager packageManager,Context context){
        this.mPackageManager = packageManager;
        this.mContext=context;
    }
    /**
     * A fresh task is built on each call because an AsyncTask instance can execute only once.
     */
    public void scanMemory(){
        mIsScanning = true;
        new ScanMemoryUse().execute();
    }
    /**
     * The list is read on the worker thread, and only each item's package name is used.
     */
    public void cleanMemory(List<MemoryItem> tasks){
        mIsCleaning = true;
        new KillProcess().execute(tasks);
    }
    public void setOnActionListener(OnActionListener onActionListener){
        mOnActionListener=onActionListener;
    }
    /**
     * The AsyncTask callbacks invoke these on the main thread. For each scanned process the three
     * scan-progress methods fire together, in the order shown in onProgressUpdate.
     */
    public static interface OnActionListener{
        public void onScanStarted();
        public void onScanProgressUpdated(MemoryItem memoryItem);
        public void onScanCompleted(Boolean success);
        public void onCleanStarted();
        public void onCleanProgressUpdated(MemoryItem memoryItem);
        public void onCleanCompleted();
        public void onMemorySizeChanged(long size);
        public void onScanFileNameChange(String name);
    }

    public boolean isScanning(){
        return mIsScanning;
    }
    public boolean isCleaning(){
        return mIsCleaning;
    }
    private class KillProcess extends AsyncTask<List<MemoryItem>,MemoryItem,Boolean>{
        @Override
        protected void onPreExecute() {
            if(mOnActionListener != null){
                mOnActionListener.onCleanStarted();
            }
        }

        @Override
        protected Boolean doInBackground(List<MemoryItem>... params) {
            synchronized (this){
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                final Object appsLock = new Object();
                // Only the first list passed to execute is used. Packages are killed one at a
                // time, and progress is published only when the kill call returns. Any exception,
                // such as a SecurityException when the kill permission is absent, is logged and
                // the loop moves on to the next item.
                for (MemoryItem mProcess : params[0]) {
                    synchronized(appsLock) {
                        try {
                            activityManager.killBackgroundProcesses(mProcess.getmPackageName());
                            publishProgress(mProcess);
                        } catch (Exception e) {
                            Log.d("Back",e.toString());
                        }
                    }

                }
                // onPostExecute ignores this result and always reports completion.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(MemoryItem... values) {
            if(mOnActionListener != null){
                mOnActionListener.onCleanProgressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mOnActionListener != null){
                mOnActionListener.onCleanCompleted();
            }
            mIsCleaning = false;
        }
    }
    private class ScanMemoryUse extends AsyncTask<Void,MemoryItem,Boolean>{
        @Override
        protected void onPreExecute() {
            if(mOnActionListener != null){
                mOnActionListener.onScanStarted();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            synchronized (this) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // API 19 and below read the process list from ActivityManager. Later releases get
                // pids and names from RunningProcessesForAndroidMAndAbove instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    List<ActivityManager.RunningAppProcessInfo> prosInfo = activityManager
                            .getRunningAppProcesses();

                    for (ActivityManager.RunningAppProcessInfo info : prosInfo) {
                        // Perceptible, service and visible processes are left out. Every other
                        // importance level, foreground included, is reported.
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
                                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            continue;
                        }
                        try {
                            int[] memory = new int[]{info.pid};
                            // getTotalPss is in kilobytes, so 2048 becomes 2,097,152 bytes. The
                            // process name is looked up as a package name. A name that is not a
                            // package, such as one with a ":suffix", throws and is caught, so that
                            // process is dropped.
                            publishProgress(new MemoryItem(activityManager.getProcessMemoryInfo(memory)[0].getTotalPss() * 1024, mPackageManager.getPackageInfo(info.processName,PackageManager.GET_ACTIVITIES).packageName, mPackageManager.getApplicationLabel(mPackageManager.getApplicationInfo(info.processName, PackageManager.GET_META_DATA)).toString(), mPackageManager.getApplicationIcon(info.processName)));
                        } catch (Exception e) {
                            // processes without an installed package are skipped
                        }
                    }
                } else {
                    List<RunningProcessesForAndroidMAndAbove.Process> processes = RunningProcessesForAndroidMAndAbove.getRunningApps();
                    for(RunningProcessesForAndroidMAndAbove.Process process : processes){
                        int[] memory = new int[]{process.pid};
                        try {
                            // Here the process name is used directly as the package name for the
                            // label and icon lookups.
                            publishProgress(new MemoryItem(activityManager.getProcessMemoryInfo(memory)[0].getTotalPss()*1024,
                                    process.name,
                                    mPackageManager.getApplicationLabel(mPackageManager
                                            .getApplicationInfo(process.name, PackageManager.GET_META_DATA))
                                            .toString(), mPackageManager.getApplicationIcon(process.name)));
                        } catch (PackageManager.NameNotFoundException e) {
                            // Only a missing package is caught here. The item is skipped and
                            // scanning continues.
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The scan reports success even when no process was published.
            return true;
        }

        @Override
        protected void onProgressUpdate(MemoryItem... values) {
            if(mOnActionListener != null){
                mOnActionListener.onScanProgressUpdated(values[0]);
                // This size is the byte value computed in doInBackground.
                mOnActionListener.onMemorySizeChanged(values[0].getmMemorySize());
                mOnActionListener.onScanFileNameChange(values[0].getmPackageName());
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(mOnActionListener != null){
                mOnActionListener.onScanCompleted(result);
            }
            mIsScanning = false;
        }
    }

}
