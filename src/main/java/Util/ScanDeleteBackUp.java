/*
 * Walks external storage for files named with an .apk or .APK ending, reports each with its size
 * and icon, and deletes a chosen list of them. scanBackUpFiles starts FileScan. Its doInBackground
 * recurses through directories with walkdir and publishes a FileInfo for each match. It also calls
 * the listener directly, from the worker thread, with each folder path and each file size.
 * clearBackup starts TaskDelete, which deletes each listed path that still exists and publishes
 * only the items actually removed. Each flag stays true until the onPostExecute of its task runs.
 */
package Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.solbetia.solbetia.R;

import java.io.File;
import java.util.List;

public class ScanDeleteBackUp {
	private final PackageManager mPackageManager;
	private Context mContext;
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;

	public ScanDeleteBackUp(final PackageManager pm, final Context cxt) {
		mPackageManager = pm;
		mContext = cxt;
	}

	public void scanBackUpFiles() {
		mIsScanning = true;
		new FileScan().execute();
	}

	public void clearBackup(final List<FileInfo> mAppsListFilesToClean) {
		mIsCleaning = true;

		new TaskDelete().execute(mAppsListFilesToClean);
	}

	public boolean ismIsScanning() {
		return mIsScanning;
	}

	public boolean ismIsCleaning() {
		return mIsCleaning;
	}

	public void setOnActionListener(final OnActionListener listener) {
		mOnActionListener = listener;
	}

	/**
	 * Read-only media counts as readable. Any other state, such as unmounted or removed, returns
	 * false.
	 */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public interface OnActionListener {
		void onCleanStarted();

		void onCleanProgressUpdated(FileInfo file);

		void onCleanCompleted(Boolean result);

		void onScanStarted();

		void onScanProgressUpdated(FileInfo file);

		void onScanFileLocChange(String fileloc);

		void onBackupSizeChanged(long Size);

		void onScanCompleted(Boolean result);
	}

	private class FileScan extends AsyncTask<Void, FileInfo, Boolean> {
		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) {
				mOnActionListener.onScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			synchronized (this) {

				// The scan root is the primary external storage directory. The synchronized block
				// locks only this task instance.
				walkdir(Environment.getExternalStorageDirectory());

			}
			return null;

		}

		@Override
		protected void onProgressUpdate(FileInfo... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanCompleted(result);
			}
			mIsScanning = false;

		}

		/**
		 * Depth-first recursion: the listener is told each directory's path before its entries are
		 * examined. listFiles returns null for an unreadable path, and that path is then skipped.
		 */
		public void walkdir(File dir) {

			// Suffix matching is case-sensitive and uses only these two forms, so a name such as
			// app.Apk is not found.
			String apkPattern = ".apk";
			String APKPattern = ".APK";

			if (mOnActionListener != null) {
				mOnActionListener.onScanFileLocChange(dir.getAbsolutePath());
			}
			File listFile[] = dir.listFiles();

			if (listFile != null) {
				for (File file : listFile) {
					if (file.isDirectory()) {
						walkdir(file);

					} else {

						if ((file.getName().endsWith(apkPattern))
								|| (file.getName().endsWith(APKPattern))) {

							publishProgress(new FileInfo(file.getAbsolutePath(),
									file.length(), file.getName(),
									getAPKIcon(file.getAbsolutePath())));

							if (mOnActionListener != null) {
								try {
									// onScanFileLocChange and onBackupSizeChanged run on the
									// background thread, unlike onScanProgressUpdated. A listener
									// that updates views from them has to post back to the UI
									// thread.
									mOnActionListener.onBackupSizeChanged(file
											.length());
								} catch (Exception ex) {

									// If the first call throws, including an exception from the
									// listener itself, it is called once more with 0.
									mOnActionListener.onBackupSizeChanged(0);
								}

							}

						}

					}

				}
			}
		}

		public Drawable getAPKIcon(String filePath) {

			// Parses the archive file itself. The result is null for a damaged or non-APK file,
			// and the launcher icon resource is returned instead.
			android.content.pm.PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(
					filePath, PackageManager.GET_ACTIVITIES);

			Drawable APKIcon;
			if (packageInfo != null) {

				final ApplicationInfo appInfo = packageInfo.applicationInfo;

				// Point the archive's paths at the file so its icon can be loaded
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					appInfo.sourceDir = filePath;
					appInfo.publicSourceDir = filePath;

				}

				APKIcon = appInfo.loadIcon(mPackageManager);
			} else {
				APKIcon = mContext.getResources().getDrawable(
						R.drawable.ic_launcher);
			}
			return APKIcon;
		}

	}

	private class TaskDelete extends
			AsyncTask<List<FileInfo>, FileInfo, Boolean> {

		@Override
		protected void onPreExecute() {
			// Also set by clearBackup before execute. Setting it here keeps the flag true if the
			// task is started another way.
			mIsCleaning = true;
			if (mOnActionListener != null) {
				mOnActionListener.onCleanStarted();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanCompleted(result);
			}
			mIsCleaning = false;
		}

		@Override
		protected Boolean doInBackground(List<FileInfo>... params) {

			synchronized (this) {
				// Only the first list argument is processed. Paths that no longer exist are
				// skipped without notice, and an exception on one file does not stop the loop.
				for (FileInfo toDelete : params[0]) {
					File mBackupApk;
					mBackupApk = new File(toDelete.getFileLocation());
					if (mBackupApk.exists()) {
						try {
							// File.delete() reports failure by returning false rather than
							// throwing, so only a deleted item is published.
							if (mBackupApk.delete()) {
								publishProgress(toDelete);
							}

						} catch (Exception ex) {

						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(FileInfo... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanProgressUpdated(values[0]);

			}
		}

	}

}
