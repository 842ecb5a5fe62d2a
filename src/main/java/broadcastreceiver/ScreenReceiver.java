/*
 * When the screen turns off and the stored screen-off-kill option is on, starts
 * ScreenReceiverService with a marker extra; every other action only loads settings.
 */
package broadcastreceiver;

import Util.UserData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import service.ScreenReceiverService;

public class ScreenReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        UserData.getInstance().init(context);
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && UserData.ismScreenOffKill()) {
            Intent i = new Intent(context, ScreenReceiverService.class);
            // The SCREEN extra separates this start from the boot-time start in BootupListener,
            // which sends no extras.
            i.putExtra("SCREEN","SCREEN");
            context.startService(i);
            Log.d("Receive", "onReceive");
        }
    }
}
