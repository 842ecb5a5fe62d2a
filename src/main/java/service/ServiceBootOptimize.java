/*
 * Kills the background processes of every package listed in the saved boot-up apps string, once
 * per start, then lets IntentService finish and stop the service.
 */
package service;

import Util.UserData;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class ServiceBootOptimize extends IntentService {

    public ServiceBootOptimize() {
        super("ServiceBootOptimize");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //do Nothing
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserData.getInstance().init(this);
        String mBootUpApps = UserData.getmBootupApps();
        // Entries are separated by "/"; an empty saved string splits into one empty entry, which
        // is passed on like any other.
        String[] apps = mBootUpApps.split("/");
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        Object appsLock = new Object();
        for (String app : apps) {
            synchronized (appsLock) {
                // A failure for one package is logged, and the loop goes on to the next package.
                try {
                    activityManager.killBackgroundProcesses(app);
                } catch (Exception e) {
                    Log.d("Back", e.toString());
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
