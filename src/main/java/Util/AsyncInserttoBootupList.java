/*
 * Saves the package names of a list of apps as one "/"-joined string through UserData, building
 * the string on an AsyncTask background thread. addclearList sets the cleaning flag and starts
 * InsertDb. onPreExecute and onPostExecute report start and end to the optional listener on the UI
 * thread, and onPostExecute clears the flag again.
 */
package Util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class AsyncInserttoBootupList {
	private OnActionListener mOnActionListener = null;
	private boolean mIsScanning = false;
	private boolean mIsCleaning = false;
	private Context mContext;

	public AsyncInserttoBootupList(Context context) {
		super();
		this.mContext = context;
	}

	public void addclearList(List<AppToSdItems> mAppsList) {
		mIsCleaning = true;
		new InsertDb().execute(mAppsList);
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

	private class InsertDb extends
			AsyncTask<List<AppToSdItems>, AppsListItem, Boolean> {

		@Override
		protected void onPreExecute() {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanStarted();
			}
		}

		@Override
		protected Boolean doInBackground(List<AppToSdItems>... params) {

			synchronized (this) {
				String mApps = "";

				// package names are stored as a "/"-separated list
				for (AppToSdItems mAppToSdItems : params[0]) {
					// Each name gets a trailing "/", so apps "a" and "b" are stored as "a/b/".
					mApps += mAppToSdItems.getmPackageName() + "/";
				}
				UserData.setmBootupApps(mApps);
				// The listener's onCleanCompleted receives this null as its success value.
				return null;
			}

		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (mOnActionListener != null) {
				mOnActionListener.onCleanCompleted(success);
			}
			mIsCleaning = false;
		}

	}

	public interface OnActionListener {
		public void onCleanStarted();

		public void onCleanCompleted(Boolean success);
	}
}
