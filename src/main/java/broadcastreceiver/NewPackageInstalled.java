/*
 * Forwards each received broadcast to BoostNotificationService, copying the intent's EXTRA_UID
 * integer into a PACKAGE_UID extra.
 */
package broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import service.BoostNotificationService;

public class NewPackageInstalled extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intentServ = new Intent(context, BoostNotificationService.class);
        // Bundle.getInt gives 0 when EXTRA_UID is absent, so the service then receives 0.
        intentServ.putExtra("PACKAGE_UID",intent.getExtras().getInt(Intent.EXTRA_UID));
        context.startService(intentServ);
    }

}
