/*
 * Lists installed non-system apps with their label, icon and APK size. scanAppToUninstall starts
 * ApkScan, which fetches the installed-application list on the UI thread in onPreExecute. On a
 * background thread it then builds and publishes one AppsListItem per app. The listener receives
 * start, each item and completion on the UI thread, and mIsScanning is cleared at the end.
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

public class AsyncScanUninstallApps {
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;
	private PackageManager mPackageManager;
	private Context mContext;

	public AsyncScanUninstallApps(PackageManager mPackageManager,
			Context mContext) {
		super();
		this.mPackageManager = mPackageManager;
		this.mContext = mContext;
	}

	public void scanAppToUninstall() {
		mIsScanning = true;
		new ApkScan().execute();
	}

	public void UninstallApps(List<AppsListItem> mAppsListResidualToClean) {
		mIsCleaning = true;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.mOnActionListener = onActionListener;
	}

	public boolean isScanning() {
		return mIsScanning;
	}

	public boolean isCleaning() {
		return mIsCleaning;
	}

	private class ApkScan extends
			AsyncTask<Void, AppsListItem, Boolean> {
		private List<ApplicationInfo> mPackages;

		@Override
		protected void onPreExecute() {
			// The list is fetched before the background work starts, so doInBackground iterates a
			// ready list; the flags also ask for packages marked as uninstalled.
			mPackages = mPackageManager
					.getInstalledApplications(PackageManager.GET_META_DATA
							| PackageManager.GET_SHARED_LIBRARY_FILES
							| PackageManager.GET_UNINSTALLED_PACKAGES);
			if (mOnActionListener != null) {
				mOnActionListener.onApptoUninstallScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Drawable icon;
			synchronized (this) {
				for (final ApplicationInfo mApps : mPackages) {
					// These defaults are set afresh for every app, so an app whose lookups throw
					// NameNotFoundException is listed with an empty label and the launcher icon.
					String name = "";
					icon = mContext.getResources().getDrawable(
							R.drawable.ic_launcher);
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
					// FLAG_SYSTEM is the lowest bit (value 1), so masking and comparing with 1
					// tests exactly that bit.
					if ((mApps.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
						// system apps are not offered for uninstall
				    } else {
				    	 if (mApps.packageName != null) {
				    		 // The size is the byte length of the APK at publicSourceDir;
				    		 // File.length gives 0 when that file cannot be read.
				    		 publishProgress(new AppsListItem(mApps.packageName, name, icon,
									new File(mApps.publicSourceDir).length()));
				    	 }
				       
				    }

				}

			}
			return true;
		}

		@Override
		protected void onProgressUpdate(AppsListItem... values) {

			if (mOnActionListener != null) {
				mOnActionListener.onApptoUninstallScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (mOnActionListener != null) {
				mOnActionListener.onApptoUninstallScanCompleted(success);
			}
			mIsScanning = false;
		}

	}

	public interface OnActionListener {
		public void onApptoUninstallScanStarted();

		public void onApptoUninstallScanProgressUpdated(AppsListItem mAppsList);

		public void onApptoUninstallScanCompleted(Boolean success);

		public void onCleanStarted();

		public void onCleanCompleted(Boolean success);

		public void onApptoUninstallScanFileNameChange(String mFileName);
	}
}
