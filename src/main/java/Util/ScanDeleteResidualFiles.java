/*
 * Finds and deletes leftover per-app folders under Android/data and Android/obb on external
 * storage whose names match no installed package. scanResidual starts TaskScan, which takes the
 * installed application list in onPreExecute. For each orphaned folder it measures the total size
 * with dirSize and publishes an AppsListItem built from the folder's absolute path, name, a folder
 * icon and that size. clearResidual starts TaskDelete, which takes each item's getPackageName()
 * value as a path and removes it recursively with deleteDirectory. Each flag stays true until the
 * onPostExecute of its task runs.
 */
package Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.solbetia.solbetia.R;

import java.io.File;
import java.util.List;
import java.util.Stack;

public class ScanDeleteResidualFiles {
	private PackageManager mPackageManager;
	private Context mContext;
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;

	public ScanDeleteResidualFiles(final PackageManager pm, final Context cxt) {
		mPackageManager = pm;
		mContext = cxt;

	}

	public void scanResidual() {
		mIsScanning = true;
		new TaskScan().execute();
	}

	public void clearResidual(final List<AppsListItem> mAppsListResidualToClean) {

		mIsCleaning = true;

		new TaskDelete().execute(mAppsListResidualToClean);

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
		void onResidualScanStarted();

		void onResidualScanProgressUpdated(AppsListItem app);

		void onResidualScanFileNameChange(String filename);

		void onResidualSizeChanged(long size);

		void onResidualScanCompleted(Boolean result);

		void onCleanStarted();

		void onCleanCompleted(Boolean result);

	}

	/**
	 * Iterative depth-first walk with an explicit stack, so a deep tree does not grow the call
	 * stack. An unreadable directory, where listFiles returns null, adds nothing. Example: a
	 * folder holding a 10-byte a.txt and sub/b.bin of 5 bytes gives 15, since directory entries
	 * add 0.
	 */
	private static long dirSize(File dir) {

		long result = 0;
		Stack<File> dirlist = new Stack<File>();
		dirlist.clear();
		dirlist.push(dir);
		while (!dirlist.isEmpty()) {
			File dirCurrent = dirlist.pop();

			File[] fileList = dirCurrent.listFiles();
			if (fileList == null)
				continue;
			for (File f : fileList) {
				if (f.isDirectory())
					dirlist.push(f);
				else
					result += f.length();
			}
		}
		return result;
	}

	/**
	 * Linear search by exact, case-sensitive name, run once for each folder checked.
	 */
	public boolean isPackageExisted(final String targetPackage,
			final List<ApplicationInfo> packages) {
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage))
				return true;
		}
		return false;
	}

	/**
	 * Children are removed before their parent, because File.delete fails on a non-empty
	 * directory. Failed deletes are ignored, so part of the tree can remain. An argument that is
	 * not a directory is left untouched.
	 */
	public static void deleteDirectory(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();

			for (String element : children) {
				File child = new File(dir, element);

				if (child.isDirectory()) {
					deleteDirectory(child);
					child.delete();
				} else {
					child.delete();
				}
			}

			dir.delete();
		}
	}

	private class TaskScan extends AsyncTask<Void, AppsListItem, Boolean> {
		private List<ApplicationInfo> mPackages;

		@Override
		protected void onPreExecute() {

			// Runs on the calling thread before the background work, so the package list is fixed
			// for the whole scan.
			mPackages = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			if (mOnActionListener != null) {
				mOnActionListener.onResidualScanStarted();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			synchronized (this) {

				File mAndroidDataFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/");
				File mAndroidObbFile = new File(Environment
						.getExternalStorageDirectory() + "/Android/obb/");

				// Folders named after packages that are no longer installed are residual
				if (mAndroidDataFile.exists()) {
					File[] listData = mAndroidDataFile.listFiles();

					// If listFiles returns null or any step throws, the catch abandons the rest of
					// the data folder and the obb folder is still scanned.
					try {
						for (File ff : listData) {

							if (ff.isDirectory()) {
								// Example: Android/data/com.example.gone is reported when no
								// installed package has exactly that name.
								if (!isPackageExisted(ff.getName(), mPackages)) {

									long pSize = dirSize(ff);

									publishProgress(new AppsListItem(ff
											.getAbsolutePath(), ff.getName(),
											mContext.getResources().getDrawable(
													R.drawable.folder),
											pSize));
									// These callbacks run on the worker thread. The item itself
									// reaches the listener later, through onProgressUpdate.
									if (mOnActionListener != null) {
										mOnActionListener
												.onResidualSizeChanged(pSize);
										mOnActionListener
												.onResidualScanFileNameChange(ff
														.getName());
									}

								}
							}

						}
					} catch (Exception e) {

					}

				}

				if (mAndroidObbFile.exists()) {
					File[] listObb = mAndroidObbFile.listFiles();

					try {
						// Same rules as the data folder. An obb folder and a data folder with the
						// same orphaned name are reported as two separate items.
						for (File ff : listObb) {

							if (ff.isDirectory()) {
								if (!isPackageExisted(ff.getName(), mPackages)) {

									long pSize = dirSize(ff);

									publishProgress(new AppsListItem(ff
											.getAbsolutePath(), ff.getName(),
											mContext.getResources().getDrawable(
													R.drawable.folder),
											pSize));
									if (mOnActionListener != null) {
										mOnActionListener
												.onResidualSizeChanged(pSize);
										mOnActionListener
												.onResidualScanFileNameChange(ff
														.getName());
									}
								}

							}

						}

					} catch (Exception e) {

					}

				}

			}
			return null;

		}

		@Override
		protected void onProgressUpdate(AppsListItem... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onResidualScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mOnActionListener != null) {
				mOnActionListener.onResidualScanCompleted(result);
			}
			// The flag is cleared after the listener runs, so isScanning still reads true inside
			// onResidualScanCompleted.
			mIsScanning = false;

		}

	}

	private class TaskDelete extends
			AsyncTask<List<AppsListItem>, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Also set by clearResidual before execute. Setting it here keeps the flag true if the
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
		protected Boolean doInBackground(List<AppsListItem>... params) {
			synchronized (this) {
				// Only the first list argument is used. An exception while deleting one item is
				// swallowed and the loop continues with the next item.
				for (AppsListItem toDelete : params[0]) {
					// A value that names no existing file is skipped. A value that names a plain
					// file passes the exists check, but deleteDirectory leaves it in place.
					File residual = new File(toDelete.getPackageName());
					if (residual.exists()) {
						try {
							deleteDirectory(residual);

						} catch (Exception ex) {

						}
					}
				}
			}
			return null;
		}

	}
}
