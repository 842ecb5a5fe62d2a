/*
 * Finds installed non-system apps that register a receiver for the boot-completed broadcast and
 * reports each one to a listener. scanBootupFiles sets the scanning flag and starts AppScan. Its
 * onPreExecute queries the package manager for boot receivers and installed applications on the
 * thread that called execute. Its doInBackground matches the two lists and publishes one
 * AppToSdItems per app, which onProgressUpdate forwards to the listener. Every callback checks for
 * a null listener first, so the listener may be set before or during a scan.
 */
package Util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanBootupFiles {
	private PackageManager mPackageManager;
	private Context mContext;
	private OnActionListener mOnActionListener = null;
	/**
	 * True from scanBootupFiles until the scan task's onPostExecute runs.
	 */
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;

	public ScanBootupFiles(final PackageManager pm, final Context cxt) {
		mPackageManager = pm;
		mContext = cxt;

	}

	public void scanBootupFiles() {
		mIsScanning = true;
		new AppScan().execute();
	}

	public void clearAppToSd(
			final List<AppsListItem> mAppsListResidualToClean) {

		mIsCleaning = true;
	}

	public void setOnActionListener(final OnActionListener listener) {
		mOnActionListener = listener;
	}

	public boolean isScanning() {
		return mIsScanning;
	}

	public boolean isCleaning() {
		return mIsCleaning;
	}

	public interface OnActionListener {
		void onScanBootupScanStarted();

		void onScanBootupScanProgressUpdated(AppToSdItems app);

		void onScanBootupScanFileNameChange(String filename);

		void onScanBootupSizeChanged(long size);

		void onScanBootupScanCompleted(Boolean result);

		void onCleanStarted();

		void onCleanCompleted(Boolean result);

	}

	private class AppScan extends AsyncTask<Void, AppToSdItems, Boolean> {
		/**
		 * Candidate package names. A name is removed once it has been reported, so the list also
		 * keeps an app from being reported twice.
		 */
		private List<String> mInstalledPackagenames = new ArrayList<String>();

		private List<ResolveInfo> mReceivers;
		private List<ApplicationInfo> mPackagesInstalled;

		@Override
		protected void onPreExecute() {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_BOOT_COMPLETED);
			// GET_RESOLVED_FILTER fills ResolveInfo.filter, which doInBackground reads to check
			// the action. Without the flag, filter stays null and every receiver is skipped.
			mReceivers = mPackageManager.queryBroadcastReceivers(intent,
					PackageManager.GET_RESOLVED_FILTER);
			mPackagesInstalled = mPackageManager.getInstalledApplications(
					PackageManager.GET_META_DATA
							| PackageManager.GET_SHARED_LIBRARY_FILES
							| PackageManager.GET_UNINSTALLED_PACKAGES);
			if (mOnActionListener != null) {
				mOnActionListener.onScanBootupScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			synchronized (this) {

				// Collect non-system packages, excluding this app itself
				for (ApplicationInfo mApps : mPackagesInstalled) {

					// FLAG_SYSTEM has the bit value 1, so this keeps packages whose system bit is
					// clear.
					if (((mApps.flags & ApplicationInfo.FLAG_SYSTEM) != 1)) {
						mInstalledPackagenames.add(mApps.packageName);
						// The removal runs after every add, so the excluded name stays out
						// whatever its position in the list. Removing a name that is absent
						// changes nothing.
						mInstalledPackagenames.remove("com.solbetia.solbetia");
					}

				}

				for (ResolveInfo mReceiver : mReceivers) {
					ActivityInfo activityInfo = mReceiver.activityInfo;
					IntentFilter intentFilter = mReceiver.filter;
					if (intentFilter != null) {
						if (intentFilter.hasAction(Intent.ACTION_BOOT_COMPLETED)) {
							// Receivers from system or excluded packages, and from apps already
							// reported, fail this test.
							if (mInstalledPackagenames
									.contains(activityInfo.packageName)) {
								try {
									// The size is the byte length of the app's public APK file.
									// The label and icon come from separate lookups. If any lookup
									// throws NameNotFoundException, the app is skipped and stays
									// in the candidate list, so a later receiver of the same
									// package tries again.
									publishProgress(new AppToSdItems(new File(
											mPackageManager.getPackageInfo(
													activityInfo.packageName,
													PackageManager.GET_META_DATA).applicationInfo.publicSourceDir)
											.length(), activityInfo.packageName,
											mPackageManager
													.getApplicationLabel(
															mPackageManager
																	.getApplicationInfo(
																			activityInfo.packageName,
																			PackageManager.GET_META_DATA))
													.toString(),
											mPackageManager
													.getApplicationIcon(activityInfo.packageName)));
									// An app with several boot receivers is listed once.
									mInstalledPackagenames.remove(activityInfo.packageName);

								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}

							}

						}

					}

				}

			}

			return true;
		}

		@Override
		protected void onProgressUpdate(AppToSdItems... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanBootupScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanBootupScanCompleted(result);
			}
			// The flag is cleared after the listener runs, so isScanning still reads true inside
			// onScanBootupScanCompleted.
			mIsScanning = false;
		}
	}

}
