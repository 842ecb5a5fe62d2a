/*
 * Lists the entries of a backup folder with their sizes and icons, and deletes single files, each
 * job on its own AsyncTask. scanBackUpFiles runs FileScan, which publishes one FileInfo per folder
 * entry. clearFile runs TaskDelete, which publishes the FileInfo only after a successful delete.
 * Both tasks report start, progress and end to the optional listener on the UI thread and reset
 * their busy flag in onPostExecute.
 */
package Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import com.solbetia.solbetia.R;

import java.io.File;

public class AsyncScanDeleteLargeFiles {
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;
	private final PackageManager mPackageManager;
	private Context mContext;

	public AsyncScanDeleteLargeFiles(PackageManager mPackageManager,
			Context mContext) {
		super();
		this.mPackageManager = mPackageManager;
		this.mContext = mContext;
	}

	public void scanBackUpFiles(File mApkBackupFolder) {
		mIsScanning = true;
		new FileScan().execute(mApkBackupFolder);
	}

	public void clearFile(FileInfo mFileToClean) {
		mIsCleaning = true;
		new TaskDelete().execute(mFileToClean);

	}

	public boolean ismIsScanning() {
		return mIsScanning;
	}

	public boolean ismIsCleaning() {
		return mIsCleaning;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.mOnActionListener = onActionListener;
	}

	private class TaskDelete extends
			AsyncTask<FileInfo, FileInfo, Boolean> {

		@Override
		protected void onPreExecute() {
			mIsCleaning = true;
			if (mOnActionListener != null) {

				mOnActionListener.onCleanStarted();
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (mOnActionListener != null) {
				mOnActionListener.onCleanCompleted(success);
			}
			mIsCleaning = false;
		}

		@Override
		protected Boolean doInBackground(FileInfo... params) {
			// The path comes from the FileInfo. A file that no longer exists is skipped without
			// any progress update, and an exception thrown while deleting is swallowed.
			File mFile = new File(params[0].getFileLocation());
			if (mFile.exists()) {

				try {
					// Progress is published only when the file was deleted.
					if (mFile.delete()) {
						publishProgress(params[0]);
					}
				} catch (Exception e) {

				}

			}
			// Returns null in every case, so onCleanCompleted gets null; a caller learns that a
			// file went only through onCleanProgressUpdated.
			return null;
		}

		@Override
		protected void onProgressUpdate(FileInfo... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanProgressUpdated(values[0]);
			}
		}

	}

	private class FileScan extends
			AsyncTask<File, FileInfo, Boolean> {

		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) {
				mOnActionListener.onScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(File... params) {

			File file = params[0];
			// Only the direct entries of the folder are listed, and each becomes one progress
			// update, so a folder holding three backups fires onScanProgressUpdated three times.
			File[] mApks = file.listFiles();

			for (File ff : mApks) {
				synchronized (this) {
					long pSize;

					// dirSize returns the file's own length for a plain file and the recursive
					// total for a folder.
					pSize = dirSize(new File(ff.getAbsolutePath() + "/"));
					// Each FileInfo carries the absolute path, the size in bytes, the file name
					// and an icon read from the archive at that path.
					publishProgress(new FileInfo(
							ff.getAbsolutePath(), pSize, ff.getName(),
							getIcon(ff.getAbsolutePath())));
				}

			}
			return true;
		}

		@Override
		protected void onProgressUpdate(FileInfo... values) {
			if (mOnActionListener != null) {
				mOnActionListener.onScanProgressUpdated(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {

			if (mOnActionListener != null) {
				mOnActionListener.onScanCompleted(success);
			}
			mIsScanning = false;
		}

		/**
		 * Parses package info from the archive at the given path. When parsing succeeds, the app's
		 * icon is loaded from the archive itself; otherwise the launcher drawable is returned
		 * instead.
		 */
		public Drawable getIcon(String zipFileLocation) {
			PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(
					zipFileLocation, PackageManager.GET_ACTIVITIES);

			Drawable icon;
			if (packageInfo != null) {
				final ApplicationInfo appInfo = packageInfo.applicationInfo;
				// the archive's icon can only be loaded once its path is set
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					appInfo.sourceDir = zipFileLocation;
					appInfo.publicSourceDir = zipFileLocation;
				}
				icon = appInfo.loadIcon(mPackageManager);
			} else {
				icon = mContext.getResources().getDrawable(
						R.drawable.ic_launcher);
			}

			return icon;

		}
	}

	/**
	 * Recursively totals file lengths, and a missing directory counts as 0. For example, a
	 * 100-byte file plus a subfolder holding 50 bytes gives 150; a file (a backed-up APK) gives its
	 * own length. The lock is reentrant, so the recursive calls do not block.
	 */
	private static synchronized long dirSize(File dir) {

		long result = 0;
		if (dir.isFile()) {
			return dir.length();
		}
		if (dir.exists()) {
			File f[] = dir.listFiles();
			for (int i = 0; i < f.length; i++) {
				if (f[i].isDirectory()) {
					result += dirSize(f[i]);
				} else {
					result += f[i].length();
				}
			}
			return result;
		} else {
			return 0;
		}

	}

	/**
	 * The scan and clean callbacks this class makes are invoked from onPreExecute,
	 * onProgressUpdate and onPostExecute, so they arrive on the UI thread.
	 */
	public interface OnActionListener {
		public void onScanStarted();

		public void onScanProgressUpdated(FileInfo mFileInfo);

		public void onScanCompleted(Boolean success);

		public void onCleanStarted();

		public void onCleanProgressUpdated(FileInfo mFileInfo);

		public void onCleanCompleted(Boolean success);

		void onBackupSizeChanged(long totalSize);

		void onScanFileLocChange(String mString);

	}
}
