package broadcastreceiver;

import Util.UserData;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs when a charger is plugged in or out, and stores that for the battery notification's status
 * line, which ServiceDoBg posts on its next run.
 */
public class ChargerListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UserData.getInstance().init(context);
        UserData.setmChargerConnected(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()));
    }
}
