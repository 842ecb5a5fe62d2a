/*
 * Finds apps whose APK can be copied and backs chosen ones up as .apk files on external storage,
 * running each job on its own AsyncTask. scanAppToBackup lists apps whose source path contains
 * "data" and reports them one by one through the progress callback. BackupApps takes a list of
 * such items, looks up each app's APK path again in a fresh package list and copies it with copy.
 * Both tasks drive the single OnActionListener with start, per-item and completion calls on the UI
 * thread. Their flags stay up until the completion callback returns.
 */
package Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import com.solbetia.solbetia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ScanBackupAPs {


    private PackageManager mPackageManager;
    private Context mContext;
    public interface OnActionListener{
        public void onApptoBackupScanStarted();
        public void onApptoBackupScanCompleted(Boolean success);
        public void onApptoBackupScanProgressUpdated(AppsListItem mItem);
        public void onApptoBackupScanFileNameChange(String filepath);
        public void onCleanStarted();
        public void onCleanCompleted(Boolean success);
        public void onApptoBackupCleanProgressUpdated(AppsListItem mItem);
    }

    private OnActionListener mOnActionListener = null;


    /**
     * mIsCleaning tracks the backup task: it is set in BackupApps and cleared in
     * ApkBackup.onPostExecute.
     */
    private boolean mIsScanning = false, mIsCleaning = false;

    public ScanBackupAPs(PackageManager packageManager,Context context){

        mPackageManager = packageManager;
        mContext = context;
    }

    public void scanAppToBackup(){
        mIsScanning = true;
        new ApkScan().execute();
    }

    /**
     * The list is handed to the task as params[0] and iterated on the worker thread, so it must
     * not be modified until onCleanCompleted.
     */
    public void BackupApps(List<AppsListItem> mAppsList){
        mIsCleaning = true;
        new ApkBackup().execute(mAppsList);

    }

    public void setOnActionListener(OnActionListener l){
        mOnActionListener = l;
    }

    public boolean isScanning(){
        return mIsScanning;
    }

    public boolean isCleaning(){
        return mIsCleaning;
    }

    /**
     * True only for the MEDIA_MOUNTED state, so read-only or absent storage returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * Copies in 1024-byte chunks and overwrites any existing dst. A failure closes both streams,
     * deletes the partial dst and reaches the caller.
     */
    public  void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        // read returns -1 at end of stream, which ends the loop, and each pass writes only the len
        // bytes actually read.
        int len;
        try {
            out = new FileOutputStream(dst);
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            in.close();
            if (out != null) {
                out.close();
                dst.delete();
            }
            throw e;
        }
    }

    private class ApkScan extends AsyncTask<Void, AppsListItem, Boolean> {
        private List<ApplicationInfo> mPackages;
        @Override
        protected void onPreExecute() {
            // Only GET_META_DATA here, so unlike ScanAllAppForBoost, packages uninstalled with
            // their data kept are not listed.
            mPackages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            if(mOnActionListener != null)mOnActionListener.onApptoBackupScanStarted();
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            synchronized (this) {
                for (ApplicationInfo mApps : mPackages) {
                    // If a lookup throws NameNotFoundException, the label stays empty and the icon
                    // stays the launcher drawable.
                    String name="";
                    Drawable icon  = mContext.getResources().getDrawable(R.drawable.ic_launcher);

                    try {
                        name = mPackageManager.getApplicationLabel(
                                mPackageManager.getApplicationInfo(
                                        mApps.packageName,
                                        PackageManager.GET_META_DATA)).toString();
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        icon = mPackageManager.getApplicationIcon(mApps.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Substring test on the install path: for example /data/app/... passes and
                    // /system/app/... does not. An app is reported only when that APK file exists,
                    // and its size comes from publicSourceDir.
                    if(mApps.sourceDir.contains("data")) {
                        File mSrc = new File(mApps.sourceDir);
                        if (mApps.packageName != null && mSrc.exists())
                            publishProgress(new AppsListItem(mApps.packageName,name,icon,new File(mApps.publicSourceDir).length()));
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(AppsListItem... values) {
            if(mOnActionListener != null)mOnActionListener.onApptoBackupScanProgressUpdated(values[0]);
        }
        @Override
        protected void onPostExecute(Boolean mResult) {
            if(mOnActionListener != null)mOnActionListener.onApptoBackupScanCompleted(mResult);
            mIsScanning = false;
        }
    }

    private class ApkBackup extends AsyncTask<List<AppsListItem>, AppsListItem, Boolean> {
        private List<ApplicationInfo> mPackages;
        @Override
        protected void onPreExecute() {
            // A fresh package list is fetched on the UI thread so doInBackground can map each
            // chosen item back to its sourceDir.
            mPackages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            if(mOnActionListener != null)mOnActionListener.onCleanStarted();
        }

        @Override
        protected Boolean doInBackground(List<AppsListItem>... params) {
            boolean mResult = true;
            for (AppsListItem mApps : params[0]) {
                synchronized (this) {
                    // When storage is not mounted writable, the item is skipped with no callback
                    // and the result stays true.
                    if(isExternalStorageWritable()){
                        // The file is named after the app label, for example <external
                        // root>/AndroidCleanerAIO/Backup/<label>.apk, a "/" in the label written as
                        // "_". Two apps with the same label write the same file, and the later copy
                        // wins.
                        String dstpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidCleanerAIO/Backup/"+mApps.getApplicationName().replace("/", "_")+".apk";
                        // If mkdirs reports failure, the parent of the Backup folder is created
                        // instead. Should the folder still be missing, copy throws and the result
                        // becomes false.
                        File fdst = new File(dstpath).getParentFile();
                        if (!fdst.exists()) {
                            if(!fdst.mkdirs()) {
                                fdst.getParentFile().mkdirs();
                            }
                        }
                        File mSrc = null;
                        // Linear search over all installed packages for each item. A package name
                        // absent from the list leaves mSrc null, and the item is skipped silently.
                        for(ApplicationInfo mPackage:mPackages){
                            if (mPackage.packageName.compareTo(mApps.getPackageName()) == 0) {
                                  mSrc = new File(mPackage.sourceDir);
                            }
                        }
                        File mDst = new File(dstpath);
                        if(mSrc != null && mSrc.exists()){
                            try {
                                // Progress is published before the copy, so the listener is told
                                // of the app about to be copied, not one already done.
                                publishProgress(mApps);
                                copy(mSrc, mDst);
                            } catch (IOException e) {
                                e.printStackTrace();
                                mResult = false;
                            }
                        }

                    }
                }
            }

            // False when any copy failed.
            return mResult;
        }

        @Override
        protected void onProgressUpdate(AppsListItem... values) {
            if(mOnActionListener != null)mOnActionListener.onApptoBackupCleanProgressUpdated(values[0]);
        }
        @Override
        protected void onPostExecute(Boolean mResult) {
            if(mOnActionListener != null)mOnActionListener.onCleanCompleted(mResult);
            mIsCleaning = false;
        }
    }

}
