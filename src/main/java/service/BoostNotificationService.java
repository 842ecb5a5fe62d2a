/*
 * Posts a "Tap to Boost" notification naming the app whose uid arrives in the start intent, but
 * only when the saved new-install setting allows it. onStartCommand does all the work: it resolves
 * the uid to its first package, then that package to its label, and picks a notification method by
 * platform level. It then hands the intent to IntentService, whose empty handler lets the service
 * stop once the intent is processed.
 */
package service;

import Manager.NotiFicationManager;

import Util.UserData;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public class BoostNotificationService extends IntentService {

    public BoostNotificationService() {
        super("BoostNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //do Nothing
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserData.getInstance().init(this);
        // A missing extra gives uid 0; for a uid with no packages getPackagesForUid returns null,
        // and packname then stays empty.
        int uid = intent.getIntExtra("PACKAGE_UID", 0); //Application uid

        String[] packages = getPackageManager().getPackagesForUid(uid); //Package names in uid
        String packname = "";
        String app_name = " ";

        if (packages != null && packages.length > 0) {
            packname = packages[0];
        }

        // An empty or unknown package name throws NameNotFoundException, which leaves app_name as
        // a single space in the notification text.
        try {
            app_name = String.valueOf(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(packname, PackageManager.GET_META_DATA)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (UserData.ismBoostNewInstallsNotify()) {
            // Levels above JELLY_BEAN (API 16) use the Adv method; API 16 and lower use the Old
            // method.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                NotiFicationManager.getInstance().createNewInstallNotificationAdv("Boost APP", "Tap to Boost [ " + app_name + " ]", this, 360);
            } else {
                NotiFicationManager.getInstance().createNewInstallNotificationOld(this, "Tap to Boost [ " + app_name + " ]");
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
