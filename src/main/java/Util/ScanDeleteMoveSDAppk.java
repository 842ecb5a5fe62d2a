/*
 * Lists installed packages whose installLocation field equals INSTALL_LOCATION_AUTO. scanAppToSd
 * starts ApkScan, whose onPreExecute fetches all installed packages on the calling thread. Its
 * doInBackground reads each PackageInfo's public fields by reflection. For each match it publishes
 * an AppToSdItems with the APK size, label and icon, and it also calls the listener with the size
 * and package name. onProgressUpdate forwards the items, and onPostExecute reports completion and
 * clears the scanning flag.
 */
package Util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class ScanDeleteMoveSDAppk {

	private PackageManager mPackageManager;
	private Context mContext;
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;

	public ScanDeleteMoveSDAppk(final PackageManager pm, final Context cxt) {
		mPackageManager = pm;
		mContext = cxt;

	}

	public void scanAppToSd() {
		mIsScanning = true;
		new ApkScan().execute();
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
		void onApptoSDScanStarted();

		void onApptoSDScanProgressUpdated(AppToSdItems app);

		void onApptoSDScanFileNameChange(String filename);

		void onApptoSDSizeChanged(long size);

		void onApptoSDScanCompleted(Boolean result);

		void onCleanStarted();

		void onCleanCompleted(Boolean result);

	}

	private class ApkScan extends AsyncTask<Void, AppToSdItems, Boolean> {

		private List<android.content.pm.PackageInfo> mPackages;

		@Override
		protected void onPreExecute() {

			// Flags 0 asks for no optional data. The scan reads only installLocation, packageName
			// and applicationInfo.
			mPackages = mPackageManager.getInstalledPackages(0);
			if (mOnActionListener != null) {
				mOnActionListener.onApptoSDScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			synchronized (this) {
				for (android.content.pm.PackageInfo mApp : mPackages) {

					// installLocation is read by reflection and reported when it is INSTALL_LOCATION_AUTO
					Field[] mFields = mApp.getClass().getFields();

					for (Field mField : mFields) {
						try {
							// Matches against the field's full description, for example "public
							// int android.content.pm.PackageInfo.installLocation". A non-int field
							// with matching text makes getInt throw IllegalArgumentException,
							// which is caught and logged.
							if (mField.toString().contains("installLocation")) {
								if (mField.getInt(mApp) == android.content.pm.PackageInfo.INSTALL_LOCATION_AUTO) {

									try {
										// The lookups throw NameNotFoundException if the package
										// was removed after onPreExecute listed it, and that
										// package is then skipped.
										publishProgress(new AppToSdItems(
												new File(
														mApp.applicationInfo.publicSourceDir)
														.length(),
												mApp.packageName,
												mPackageManager
														.getApplicationLabel(
																mPackageManager
																		.getApplicationInfo(
																				mApp.packageName,
																				PackageManager.GET_META_DATA))
														.toString(),
												mPackageManager
														.getApplicationIcon(mApp.packageName)));
										// These two calls run on the worker thread. The item
										// itself reaches the listener later, through
										// onProgressUpdate on the UI thread.
										if (mOnActionListener != null) {
											mOnActionListener
													.onApptoSDSizeChanged(new File(
															mApp.applicationInfo.publicSourceDir)
															.length());
											mOnActionListener
													.onApptoSDScanFileNameChange(mApp.packageName);
										}

									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}

								}
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

					}
				}
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(AppToSdItems... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onApptoSDScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnActionListener != null) {
				mOnActionListener.onApptoSDScanCompleted(result);
			}
			// The flag is cleared after the completion callback, so isScanning still reads true
			// inside it.
			mIsScanning = false;
		}
	}

}
