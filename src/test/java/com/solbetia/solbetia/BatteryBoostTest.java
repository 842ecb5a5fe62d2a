/*
 * Checks the battery screen opened from the dashboard's seventh row: its battery level and fix
 * count for a set device state, the green saving mode, and saving custom settings. It reads
 * results back from system settings, the Wi-Fi and audio managers, the GAME_USERDATA preferences
 * and the colour of the selected mode's button.
 */
package com.solbetia.solbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import Util.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The battery screen, opened from the dashboard's battery row: fixes, saving modes, custom settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.class)
public class BatteryBoostTest {

    @Test
    public void countsFixesAppliesGreenModeAndSavesTheCustomSettings() throws Exception {
        DeviceStandIn.prepare();
        Context context = DeviceStandIn.context();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Wi-Fi on and connected, ringer normal, Bluetooth off and sync off, added to prepare's
        // brightness of 200 and 60 s timeout.
        wifi.setWifiEnabled(true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);

        MainActivity dashboard = DeviceStandIn.dashboard();
        ((LinearLayout) dashboard.findViewById(R.id.Main)).getChildAt(6).performClick();
        BatteryBoost activity = DeviceStandIn.open(dashboard, BatteryBoost.class);
        DeviceStandIn.runUntil(() -> activity.findViewById(R.id.fixnumber) != null);
        // 80 % comes from the battery broadcast that prepare sends.
        assertEquals("80%", ((TextView) activity.findViewById(R.id.batterylevel)).getText().toString());
        // brightness, timeout, Wi-Fi and the normal ringer
        assertTrue(((TextView) activity.findViewById(R.id.fixnumber)).getText().toString().startsWith("4 "));

        // Green mode sets brightness 38 of 255, a 15 s timeout, Wi-Fi off, a silent ringer, saving
        // key 0, and paints its button in the user's colour.
        activity.findViewById(R.id.greenmode).performClick();
        assertEquals(38, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(15000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, activity.getSharedPreferences("GAME_USERDATA", 0).getInt("savingKey", -1));
        assertEquals(Color.parseColor(UserData.getInstance().getmColor()),
                ((ColorDrawable) activity.findViewById(R.id.greenmode).getBackground()).getColor());

        // Wi-Fi and ringer are restored so the effect of saving custom settings can be seen.
        wifi.setWifiEnabled(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        activity.findViewById(R.id.normalmode).performClick();
        ((SeekBar) activity.findViewById(R.id.brightness)).setProgress(50);
        // The label shows the seek bar's percentage, while the value stored in settings is a 0–255
        // brightness.
        assertEquals("Brightness: 50%", ((TextView) activity.findViewById(R.id.brightnesstext)).getText().toString());
        activity.findViewById(R.id.savecustom).performClick();
        // 50 % of 255 is 127.5, stored as 127.
        assertEquals(127, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // After the custom save the ringer is silent while Wi-Fi stays on.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        // Saving custom settings records saving mode 2 and highlights the custom button.
        assertEquals(2, UserData.getInstance().getSavingMode());
        assertEquals(Color.parseColor(UserData.getInstance().getmColor()),
                ((ColorDrawable) activity.findViewById(R.id.custommode).getBackground()).getColor());
    }
}
