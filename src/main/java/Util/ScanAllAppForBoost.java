/*
 * Lists installed applications on a background AsyncTask and reports each one to a single
 * OnActionListener as an AppsListItem carrying package name, label, icon and the size of its
 * public APK file. scanApps starts the task and raises the scanning flag, which stays up until the
 * completion callback has run. Non-system apps arrive through the progress callback on the UI
 * thread. System apps go straight to onApptoSDScanOtherApps from the worker thread.
 */
package Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solbetia.solbetia.R;

import java.io.File;
import java.util.List;

public class ScanAllAppForBoost {


    private PackageManager mPackageManager;
    private Context mContext;
    public interface OnActionListener{
        public void onApptoSDScanStarted();
        public void onApptoSDScanCompleted(Boolean success);
        public void onApptoSDScanOtherApps(AppsListItem mItem);
        public void onApptoSDScanProgressUpdated(AppsListItem mItem);
        public void onApptoSDScanFileNameChange(String filepath);
        public void onApptoSDSizeChanged(long Size);


        public void onCleanStarted();
        public void onCleanCompleted(Boolean success);
    }

    private OnActionListener mOnActionListener = null;


    /**
     * Read through isScanning and isCleaning. Scanning is cleared in onPostExecute after the
     * completion callback, so isScanning still returns true inside onApptoSDScanCompleted.
     */
    private boolean mIsScanning = false, mIsCleaning = false;

    public ScanAllAppForBoost(PackageManager packageManager,Context context){

        mPackageManager = packageManager;
        mContext = context;
    }

    /**
     * Each call starts a new task, because mIsScanning is set here but not checked first.
     */
    public void scanApps(){
        mIsScanning = true;
        new ApkScan().execute();
    }

    public void clearAppToSd(List<AppsListItem> mAppsListResidualToClean){
        mIsCleaning = true;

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

    private class ApkScan extends AsyncTask<Void, AppsListItem, Boolean> {
        private List<ApplicationInfo> mPackages;
        @Override
        protected void onPreExecute() {
            // Besides metadata and shared library files, these flags make the list include
            // packages that were uninstalled but kept their data.
            int flag = PackageManager.GET_META_DATA |
                    PackageManager.GET_SHARED_LIBRARY_FILES |
                    PackageManager.GET_UNINSTALLED_PACKAGES;
            // The package list is fetched here, on the UI thread, before doInBackground iterates
            // over it.
            mPackages = mPackageManager.getInstalledApplications(flag);
            if(mOnActionListener != null)mOnActionListener.onApptoSDScanStarted();
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            synchronized (this) {
                for (ApplicationInfo mApps : mPackages) {
                    // If the label or icon lookup throws NameNotFoundException, the name stays
                    // empty and the icon stays the launcher drawable, and the item is still
                    // reported.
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
                    // FLAG_SYSTEM is bit 1, so this test splits system from non-system apps. The
                    // APK size is read with File.length, which yields 0 for a missing file.
                    if((mApps.flags&ApplicationInfo.FLAG_SYSTEM)!=1) {
                        if (mApps.packageName != null)
                            publishProgress(new AppsListItem(mApps.packageName,name,icon,new File(mApps.publicSourceDir).length()));
                    }else {
                        // Called directly from doInBackground, so this listener method runs off
                        // the UI thread.
                        if(mOnActionListener != null && mApps.packageName  != null)mOnActionListener.onApptoSDScanOtherApps(new AppsListItem(mApps.packageName,name,icon,new File(mApps.publicSourceDir).length()));
                    }
                }
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(AppsListItem... values) {
            if(mOnActionListener != null)mOnActionListener.onApptoSDScanProgressUpdated(values[0]);
        }
        @Override
        protected void onPostExecute(Boolean mResult) {
            if(mOnActionListener != null)mOnActionListener.onApptoSDScanCompleted(mResult);
            mIsScanning = false;
        }
    }

}
