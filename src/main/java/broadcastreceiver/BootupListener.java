/*
 * Runs on any broadcast it is registered for, but only a boot-completed action starts services:
 * three always, and ScreenReceiverService as well when the stored screen-off-kill option is on.
 */
package broadcastreceiver;

import Util.UserData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import service.MemoryBoostService;
import service.ScreenReceiverService;
import service.ServiceBootOptimize;
import service.ServiceDoBg;

public class BootupListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings must be loaded before ismScreenOffKill is read below. Any other action stops
        // after this step.
        UserData.getInstance().init(context);
        // The action is matched ignoring case.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceIntent = new Intent(context, ServiceDoBg.class);
            context.startService(serviceIntent);
            Intent serviceBootIntent = new Intent(context, ServiceBootOptimize.class);
            context.startService(serviceBootIntent);
            Intent serviceMemoryBoostIntent = new Intent(context, MemoryBoostService.class);
            context.startService(serviceMemoryBoostIntent);
            if(UserData.ismScreenOffKill()) {
                Intent i = new Intent(context, ScreenReceiverService.class);
                context.startService(i);
            }
        }
    }
}
