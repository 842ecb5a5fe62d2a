/*
 * Counts stored search-history rows in two content providers, Play Store recent suggestions and
 * browser searches, on a background thread. It hands both counts to the listener in one progress
 * event. startScan sets isScanning and runs a new task, and onPostExecute clears the flag.
 */
package Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

public class ScanPrivacySize {

    private OnActionListener mOnActionListener = null;
    private boolean isScanning;
    /**
     * The field is static, so each new instance's context replaces it for every instance.
     */
    private static Context mContext;
    public ScanPrivacySize(Context context){
        mContext=context;
    }
    public void startScan(){
        isScanning=true;
        new ScanPrivacy().execute();
    }

    public void setOnActionListener(OnActionListener onActionListener){
        mOnActionListener=onActionListener;
    }
    public static interface OnActionListener{
        public void onScanProgressUpdated(int[] data);
    }
    public boolean isScanning(){
        return isScanning;
    }
    private class ScanPrivacy extends AsyncTask<Long,int[],Boolean>{
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Long... params) {
            // Both queries run one after the other on the worker thread, and the array is always
            // ordered as market count, then browser count.
            publishProgress(new int[]{getNumbersOfMarketSearch(mContext),getNumberOfBrowserSearches(mContext)});
            return null;
        }

        @Override
        protected void onProgressUpdate(int[]... values) {
            if(mOnActionListener!=null){
                mOnActionListener.onScanProgressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only the flag changes here, and the listener gets no completion call.
            isScanning=false;
        }


        /**
         * Any failure yields 0, including a missing provider, a permission denial, or a null
         * cursor whose getCount throws.
         */
        private int getNumberOfBrowserSearches(Context context)
        {
            int i = 0;
            try
            {
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://browser/searches"), null, null, null, null);
                i = cursor.getCount();
                cursor.close();
                return i;
            }catch (Exception e){
                i = 0;
            }
            return i;
        }
        /**
         * This query is filtered on the date column. Any failure leaves the count at 0.
         */
        private int getNumbersOfMarketSearch(Context context){
            int i=0;
            try {
                String mAuthority = "com.google.android.finsky.RecentSuggestionsProvider";
                Cursor mCursor=context.getContentResolver()
                        .query(Uri.parse("content://" + mAuthority
                                + "/suggestions"),null,"date != ?",new String[]{""},null);
                i=mCursor.getCount();
                mCursor.close();
            }catch (Exception e){
                // provider unavailable; report no searches
            }
            return i;
        }
    }
}
