/*
 * Runs one background scan that gathers several storage and memory figures and streams each amount
 * to the listener as it is found. Scan works through these stages in order: leftover Android/data
 * and Android/obb folders of packages that are no longer installed, the memory of running
 * processes, APK files on external storage, app cache sizes through a reflected PackageManager
 * method, and packages whose install location is auto. publishProgress marks percentages between
 * the stages. Each size callback carries one item's amount, not a running total. These callbacks
 * are called from the background thread or the stats observer, unlike start, progress and
 * completion.
 */
package Util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

public class AsyncTaskToUpdateMainActivity {
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private PackageManager mPackageManager;
	private Method mFreeStorageAndNotifyMethod;
	private Method mGetPackageSizeInfoMethod;
	private Context mContext;

	public AsyncTaskToUpdateMainActivity(Context mContext) {
		super();
		this.mPackageManager = mContext.getPackageManager();
		this.mContext = mContext;
		// hidden PackageManager methods, looked up by reflection
		try {
			// If getPackageSizeInfo is missing, the second lookup never runs and both fields stay
			// null; the scan then skips the cache stage.
			this.mGetPackageSizeInfoMethod = mPackageManager.getClass()
					.getMethod("getPackageSizeInfo", String.class,
							IPackageStatsObserver.class);
			this.mFreeStorageAndNotifyMethod = mPackageManager
					.getClass()
					.getMethod("freeStorageAndNotify", long.class,
							IPackageDataObserver.class);
		} catch (final NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void scanApps() {
		mIsScanning = true;
		new Scan().execute();
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.mOnActionListener = onActionListener;
	}

	public boolean isScanning() {
		return mIsScanning;
	}

	private class Scan extends
			AsyncTask<Void, Integer, Boolean> {
		private List<ApplicationInfo> mPackages;
		private List<PackageInfo> mPackagesMovable;

		@Override
		protected void onPreExecute() {
			// Both package lists are fetched on the UI thread before doInBackground; mPackages
			// later also sets the latch count.
			mPackages = mPackageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);
			mPackagesMovable = mPackageManager
					.getInstalledPackages(0);
			if (mOnActionListener != null) {
				mOnActionListener.onScanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			synchronized (this) {
				final ActivityManager activityManager = (ActivityManager) mContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				final List<RunningAppProcessInfo> prosInfo = activityManager
						.getRunningAppProcesses();

				final File mAndroidDataFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/data/");
				final File mAndroidObbFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/Android/obb/");

				// folders of packages that are no longer installed count as residual files
				if (mAndroidDataFile.exists()) {

					final File f[] = mAndroidDataFile.listFiles();
					long pSize;
					try {
						for (final File ff : f) {

							if (ff.isDirectory()) {

								// A folder counts as residual when its name matches no installed
								// package name, e.g. Android/data/com.x after com.x is gone.
								if (!isPackageExisted(ff.getName(), mPackages)) {
									// The whole folder's byte total is reported in one callback.
									pSize = dirSize(ff);

									if (mOnActionListener != null) {
										mOnActionListener
												.onResidualFilesSizeChanged(pSize);
									}
								}

							}
						}
					} catch (Exception e) {

					}

				}

				publishProgress(30);

				if (mAndroidObbFile.exists()) {

					final File f[] = mAndroidObbFile.listFiles();
					long pSize;
					try {
						for (final File ff : f) {

							if (ff.isDirectory()) {

								if (!isPackageExisted(ff.getName(), mPackages)) {
									pSize = dirSize(ff);
									if (mOnActionListener != null) {
										mOnActionListener
												.onResidualFilesSizeChanged(pSize);
									}
								}

							}
						}
					} catch (Exception e) {

					}

				}

				publishProgress(40);
				// Up to KitKat, ActivityManager's process list is used and processes of
				// perceptible, service or visible importance are skipped; newer versions take the
				// list from RunningProcessesForAndroidMAndAbove.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					for (final RunningAppProcessInfo info : prosInfo) {
						if (info.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
								|| info.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE
								|| info.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

						} else {
							try {
								final int[] memory = new int[1];
								memory[0] = info.pid;
								if (mOnActionListener != null) {
									// getTotalPss is in kilobytes, so multiplying by 1024 gives
									// bytes; e.g. 2048 kB is reported as 2,097,152.
									mOnActionListener
											.onUsedMemorySizeChanged(activityManager
													.getProcessMemoryInfo(
															memory)[0]
													.getTotalPss() * 1024);
								}
							} catch (Exception e) {

							}
						}

					}
				} else {

					final List<RunningProcessesForAndroidMAndAbove.Process> processes = RunningProcessesForAndroidMAndAbove
							.getRunningApps();

					for (final RunningProcessesForAndroidMAndAbove.Process process : processes) {
						final int[] memory = new int[1];
						memory[0] = process.pid;

						if (mOnActionListener != null) {
							mOnActionListener.onUsedMemorySizeChanged(activityManager
									.getProcessMemoryInfo(memory)[0]
									.getTotalPss() * 1024);
						}

					}
				}

				publishProgress(60);
				// walkdir recurses through all of external storage and reports the length of each
				// .apk or .APK file.
				walkdir(Environment.getExternalStorageDirectory());

				publishProgress(70);

				// The latch starts with one count per installed app and each observer callback
				// counts down once, so await returns only after every package has reported back.
				final CountDownLatch countDownLatch = new CountDownLatch(
						mPackages.size());
				final Object appsLock = new Object();
				// Without the hidden size method no app cache is counted.
				if (mGetPackageSizeInfoMethod != null) try {
					for (final ApplicationInfo pkg : mPackages) {

						mGetPackageSizeInfoMethod.invoke(mPackageManager,
								pkg.packageName, new IPackageStatsObserver.Stub() {
									@Override
									public void onGetStatsCompleted(PackageStats pStats,
												boolean succeeded)
											throws RemoteException {
										// The observer may run on a thread other than this one, so
										// appsLock keeps its listener calls from overlapping each
										// other.
										synchronized (appsLock) {

											// Only successful results with a nonzero cache add to
											// the junk figure.
											if (succeeded && pStats.cacheSize > 0) {
												if (mOnActionListener != null) {
													mOnActionListener
															.onJunkFilesSizeChanged(pStats.cacheSize);
												}

											}

										}
										// release after the processing

										synchronized (countDownLatch) {
											countDownLatch.countDown();
										}

									}

								});

					}

					// wait all apps scanning done
					countDownLatch.await();

				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (final InterruptedException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

				publishProgress(80);
				for (final PackageInfo mApp : mPackagesMovable) {
					// installLocation is found among the public fields by name. A value equal to
					// INSTALL_LOCATION_AUTO reports that app's APK length as movable size.
					final Field[] mFields = mApp.getClass().getFields();
					for (final Field mField : mFields) {

						try {
							if (mField.toString().contains("installLocation")
									&& mField.getInt(mApp) == PackageInfo.INSTALL_LOCATION_AUTO) {
								if (mOnActionListener != null) {
									mOnActionListener
											.onAppToSDSizeChanged(new File(
													mApp.applicationInfo.publicSourceDir)
													.length());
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
			publishProgress(100);
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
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

	}

	/**
	 * Totals file lengths depth-first with an explicit stack rather than recursion; e.g. a folder
	 * with a 10-byte file and a subfolder holding 5 bytes yields 15. A plain file passed in yields
	 * 0, since its listFiles is null.
	 */
	private static long dirSize(File dir) {

		long result = 0;

		final Stack<File> dirlist = new Stack<>();
		dirlist.clear();

		dirlist.push(dir);

		while (!dirlist.isEmpty()) {
			final File dirCurrent = dirlist.pop();
			final File[] fileList = dirCurrent.listFiles();
			// an unreadable folder lists as null and counts as empty
			if (fileList == null) {
				continue;
			}
			for (final File f : fileList) {
				if (f.isDirectory()) {
					dirlist.push(f);
				} else {
					result += f.length();
				}
			}
		}
		return result;
	}

	/**
	 * Linear scan with an exact, case-sensitive match on packageName.
	 */
	public boolean isPackageExisted(String targetPackage,
			List<ApplicationInfo> packages) {
		for (final ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				return true;
			}

		}
		return false;

	}

	public void walkdir(File dir) {

		// Only these two spellings match, so a name ending in ".Apk" is not counted.
		String apkPattern = ".apk";
		String APKPattern = ".APK";

		final File listFile[] = dir.listFiles();

		if (listFile != null) {

			for (final File element : listFile) {

				if (element.isDirectory()) {
					walkdir(element);
				} else {

					if (element.getName().endsWith(apkPattern)
							|| element.getName().endsWith(APKPattern)) {

						if (mOnActionListener != null) {
							try {
								mOnActionListener.onBackupSizeChanged(element
										.length());
							} catch (Exception e) {
								// If reading the length or the first callback throws, the listener
								// is sent 0 for that file instead.
								mOnActionListener.onBackupSizeChanged(0);
							}

						}
					}
				}
			}
		}

	}

	public interface OnActionListener {
		public void onScanStarted();

		/**
		 * The scan sends the percentages 30, 40, 60, 70, 80 and 100, in that order.
		 */
		public void onScanProgressUpdated(Integer progress);

		public void onScanCompleted(Boolean success);

		public void onBootupAppsSizeChanged(long totalSize);

		public void onAppToSDSizeChanged(long totalSize);

		public void onJunkFilesSizeChanged(long totalSize);

		public void onBackupSizeChanged(long totalSize);

		public void onResidualFilesSizeChanged(long totalSize);

		public void onUsedMemorySizeChanged(long totalSize);

		public void onBatterySizeChanged(int batteryLevel);
	}
}
