/*
 * Reads and changes power-related device settings: brightness, screen timeout, mobile data, Wi-Fi,
 * Bluetooth, master sync and ringer mode. It also provides helpers for colours, dates, memory,
 * screen size and byte formatting. The is* checks read the current state, each set* method changes
 * one setting, and setGreenMode, setBalancedMode and setCustomMode call them in sequence.
 * getBatteryFixNumber counts the same conditions that setGreenMode acts on. No state is kept
 * between calls apart from the single eager instance, which is needed only for the screen-size,
 * byte-formatting and deleteMarketHistory methods.
 */
package Manager;

import Util.UserData;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.SearchRecentSuggestions;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameManager {

    /**
     * Created eagerly when the class loads; getInstance returns this same object every time.
     */
    private static final GameManager INSTANCE = new GameManager();

    public static GameManager getInstance() {

        return INSTANCE;
    }

    /**
     * True only when the active network is connected or connecting and its type is mobile. It
     * reports the current default link, so it returns false while Wi-Fi is the active network even
     * if mobile data is switched on.
     */
    public static boolean isDataEnabled(Context mContext) {
        boolean haveConnection = false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            haveConnection = true;
        }
        // haveConnection guards the getType call below, because activeNetwork may be null when
        // there is no connection.
        if (haveConnection) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }


    /**
     * Same test as isDataEnabled but for a Wi-Fi link; false when there is no active network or
     * another type is active.
     */
    public static boolean isWiFiEnabled(Context mContext) {
        boolean haveConnection = false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            haveConnection = true;
        }
        if (haveConnection) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * False when the device has no Bluetooth adapter (getDefaultAdapter returns null) or when the
     * adapter is switched off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the global auto-sync switch, not the sync setting of each account.
     */
    public static boolean isSyncEnabled() {
        if (ContentResolver.getMasterSyncAutomatically())
            return true;
        else
            return false;
    }

    public static boolean isNormalMode(Context mContext) {

        AudioManager am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        // Only RINGER_MODE_NORMAL gives true; any other value falls through to the final false.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return false;

            case AudioManager.RINGER_MODE_VIBRATE:
                return false;

            case AudioManager.RINGER_MODE_NORMAL:
                return true;
        }
        return false;
    }

    public static boolean isVibrateMode(Context mContext) {
        AudioManager am = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        // Only RINGER_MODE_VIBRATE gives true; silent, normal and unlisted modes give false.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return false;

            case AudioManager.RINGER_MODE_VIBRATE:
                return true;

            case AudioManager.RINGER_MODE_NORMAL:
                return false;
        }

        return false;
    }

    /**
     * If the brightness setting is missing, the stack trace is printed and the result stays 0.
     */
    public static float getBrightness(Context mContext) {
        float curBrightnessValue = 0;
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The value is a float, so this is floating-point division that converts the 0–255 scale
        // to a percentage; for example, 128 gives 128 / 255 * 100 ≈ 50.2.
        curBrightnessValue = curBrightnessValue / 255 * 100;

        return curBrightnessValue;
    }

    /**
     * Returns the raw timeout in milliseconds, or 0 when the setting is absent or the read throws.
     */
    public static int getScreenTimeout(Context mContext) {
        int defTimeOut = 0;
        try {
            defTimeOut = Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 0);
        } catch (Exception e) {

        }
        return defTimeOut;
    }

    /**
     * Dims the screen only when it is brighter than 15 percent; dimmer screens are left alone.
     */
    public static void setBrightnessToDefault(Context mContext) {
        try {
            float curBrightnessValue = android.provider.Settings.System.getInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

            curBrightnessValue = curBrightnessValue / 255 * 100;
            if (curBrightnessValue > 15) {

                // 15 * 2.55 = 38.25, so 38 is written on the 0–255 scale.
                android.provider.Settings.System.putInt(
                        mContext.getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        (int) (15 * 2.55));
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Caps the screen timeout at 15 seconds; any exception, including a refused write, is
     * discarded.
     */
    public static void setScreenTimeOutDefault(Context mContext) {
        try {
            int defTimeOut = Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 0);
            // Integer division truncates to whole seconds, so 15999 ms counts as 15 and is kept,
            // while 30000 ms counts as 30 and is replaced by 15000.
            if (defTimeOut / 1000 > 15) {
                Settings.System.putInt(mContext.getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        15 * 1000);
            }
        } catch (Exception e) {
        }
    }
    /**
     * mVal is a percentage; for example, 50 becomes (int)(50 * 2.55) = 127 on the 0–255 scale.
     */
    public static void setBrightness(Context mContext, float mVal) {
        try {
            android.provider.Settings.System.putInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS,
                    (int) (mVal * 2.55F));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * mVal is in seconds and is stored in milliseconds, so 30 becomes 30000.
     */
    public static void setScreenTimeOut(Context mContext, int mVal) {
        try {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    mVal * 1000);
        } catch (Exception e) {
        }

    }
    /**
     * Uses reflection to read the private mService field of the connectivity manager and call its
     * setMobileDataEnabled(false). If the field or method is absent or access is refused, the
     * exception is swallowed and the data state is unchanged.
     */
    public static void stopMobileData(Context mContext) {
        try {
            ConnectivityManager conman = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> conmanClass = Class.forName(conman.getClass().getName());
            Field connectivityManagerField = conmanClass.getDeclaredField("mService");
            connectivityManagerField.setAccessible(true);
            Object connectivityManager = connectivityManagerField.get(conman);
            Class<?> iConnectivityManagerClass =
                    Class.forName(connectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(connectivityManager, false);
        } catch (Exception e) {
        }
    }
    public static void setWiFiDisable(Context mContext) {
        try {
            // A null service or a refused call throws inside the try and is discarded.
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            wifi.setWifiEnabled(false);
        } catch (Exception e) {
        }

    }
    public static void setBluetoothDisable() {
        try {
            // On a device without Bluetooth the adapter is null; the resulting exception is
            // caught, so the method does nothing.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
        }
    }
    public static void setSyncOff() {
        ContentResolver.setMasterSyncAutomatically(false);
    }
    public static void setSilentModeOn(Context mContext) {
        AudioManager myAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
    /**
     * Makes the same call as setSilentModeOn, so a vibrate ringer becomes fully silent.
     */
    public static void setVibrationoff(Context mContext) {
        AudioManager myAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        myAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
    /**
     * Applies every saving step: caps brightness and timeout, turns off each active link and sync,
     * and silences the ringer. Each is* check reads live state, so once a normal ringer is
     * silenced, the later isVibrateMode check sees silent and skips setVibrationoff.
     */
    public static void setGreenMode(Context mContext) {
        setBrightnessToDefault(mContext);
        setScreenTimeOutDefault(mContext);
        // isDataEnabled is true only when mobile is the active link, so with Wi-Fi active mobile
        // data is not stopped here; only Wi-Fi is turned off below.
        if (isDataEnabled(mContext)) {
            stopMobileData(mContext);
        }
        if (isWiFiEnabled(mContext)) {
            setWiFiDisable(mContext);
        }
        if (isBluetoothEnabled()) {
            setBluetoothDisable();
        }
        if (isSyncEnabled()) {
            setSyncOff();
        }
        if (isNormalMode(mContext)) {
            setSilentModeOn(mContext);
        }
        if (isVibrateMode(mContext)) {
            setVibrationoff(mContext);
        }
    }
    /**
     * Same as setGreenMode except that mobile data and a normal ringer are left as they are; only
     * a vibrate ringer is switched to silent.
     */
    public static void setBalancedMode(Context mContext) {
        setBrightnessToDefault(mContext);
        setScreenTimeOutDefault(mContext);

        if (isWiFiEnabled(mContext)) {
            setWiFiDisable(mContext);
        }
        if (isBluetoothEnabled()) {
            setBluetoothDisable();
        }
        if (isSyncEnabled()) {
            setSyncOff();
        }
        if (isVibrateMode(mContext)) {
            setVibrationoff(mContext);
        }


    }
    /**
     * Applies the stored UserData choices. Brightness (as a percentage) and timeout (in seconds)
     * are always written, and each false flag turns its feature off. A true flag leaves the
     * feature as it is; nothing here turns a feature back on.
     */
    public static void setCustomMode(Context mContext) {
        setBrightness(mContext, UserData.getInstance().getmBrightness());
        setScreenTimeOut(mContext, UserData.getInstance().getmTimeout());
        if (UserData.getInstance().ismMobileData() == false) {
            stopMobileData(mContext);
        }
        if (UserData.getInstance().ismWifi() == false) {
            setWiFiDisable(mContext);
        }
        if (UserData.getInstance().ismBluetooth() == false) {
            setBluetoothDisable();
        }
        if (UserData.getInstance().ismAutosync() == false) {
            setSyncOff();
        }
        // A false normal-mode flag and a false vibration flag both end in the silent ringer.
        if (UserData.getInstance().ismNormalMode() == false) {
            setSilentModeOn(mContext);
        }
        if (UserData.getInstance().ismVibration() == false) {
            setVibrationoff(mContext);
        }
    }




    /**
     * Builds a #rrggbb string in lowercase hex from the red, green and blue channels and drops
     * alpha. Single-digit values are left-padded; for example, red 10 gives "a", which becomes
     * "0a".
     */
    public static String convertToRGB(int color) {
        String red, green, blue;
        red = Integer.toHexString(Color.red(color));
        green = Integer.toHexString(Color.green(color));
        blue = Integer.toHexString(Color.blue(color));

        if (red.length() == 1)
            red = "0" + red;
        if (green.length() == 1)
            green = "0" + green;
        if (blue.length() == 1)
            blue = "0" + blue;

        return "#" + red + green + blue;
    }
    /**
     * Formats the current day with the default time zone as yyyy/MM/dd; dateAfter splits this on
     * '/' and depends on the year, month, day order.
     */
    public static String getDate() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd");
        return ft.format(dNow);
    }
    /**
     * Returns an approximate day difference from mDatePrev, also in yyyy/MM/dd form, to today. For
     * example, a year part 1 higher, a month part 2 lower and a day part 5 higher give 365 - 60 +
     * 5 = 310. It returns 0 for null input or fewer than three parts; non-numeric parts make
     * Integer.valueOf throw NumberFormatException, which propagates. A later mDatePrev gives a
     * negative result.
     */
    public static int dateAfter(String mDatePrev) {
        int days = 0;
        String mCurrdate = getDate();

        if (mDatePrev != null && mCurrdate != null) {
            if (mDatePrev.split("/").length >= 3
                    && mCurrdate.split("/").length >= 3) {

                // Approximate day count: 365 days per year, 30 per month
                days = (Integer.valueOf(mCurrdate.split("/")[0]) - Integer
                        .valueOf(mDatePrev.split("/")[0]))
                        * 365
                        + (Integer.valueOf(mCurrdate.split("/")[1]) - Integer
                        .valueOf(mDatePrev.split("/")[1])) * 30
                        + (Integer.valueOf(mCurrdate.split("/")[2]) - Integer
                        .valueOf(mDatePrev.split("/")[2]));
            }
        }

        return days;
    }
    /**
     * Clears the recent-search suggestion history of the provider registered under AUTHORITY, in
     * query-only mode. Returns true only when clearHistory completes without throwing; a null
     * context, unavailable Play services or any exception gives false.
     */
    public static boolean deleteHistoryMarket(Context mContext) {
        boolean deleted = false;

        if (mContext != null
                && isMarketInstalled(mContext)) {
            try {
                String AUTHORITY = "com.google.android.finsky.RecentSuggestionsProvider";
                int MODE = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES;

                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                        mContext, AUTHORITY, MODE);
                suggestions.clearHistory();
                deleted = true;
            } catch (Exception e) {

            }
        }
        return deleted;
    }

    /**
     * True only when Play services report SUCCESS. The else branch can only assign false, so every
     * other status, recoverable or not, gives false.
     */
    private static boolean isMarketInstalled(Context mContext) {
        boolean mMarketAvailable = false;

        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            // Market is available :
            mMarketAvailable = true;
        } else {

            if (GooglePlayServicesUtil
                    .isUserRecoverableError(GooglePlayServicesUtil
                            .isGooglePlayServicesAvailable(mContext)) == false) {
                mMarketAvailable = false;
            }
        }
        return mMarketAvailable;
    }
    /**
     * Returns the first line of /proc/meminfo, the MemTotal line, such as "MemTotal:  2048000 kB".
     * Returns an empty string if the file cannot be opened, and still the empty string if readLine
     * throws.
     */
    public static String getTotalRAM() {

        RandomAccessFile reader = null;
        String load = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
        } catch (IOException ex) {
            ex.printStackTrace();
            return load;
        }
        try {
            load = reader.readLine();
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return load;
    }
    /**
     * Returns total RAM in bytes. The reader here is opened, read once and closed, and the line
     * that is parsed comes from a second read through getTotalRAM. It returns 0 if the file cannot
     * be opened or the line splits into three tokens or fewer.
     */
    public static long getTotalRAMInLong() {
        RandomAccessFile reader = null;
        long mTotalMemory = 0;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
        } catch (IOException ex) {
            ex.printStackTrace();
            return mTotalMemory;
        }

        try {
            reader.readLine();
            reader.close();
            // Splitting on single spaces keeps the run of padding as empty tokens, so the number
            // is the second-to-last token, just before "kB".
            String mTotalMemoryString[] = getTotalRAM().split(" ");

            if (mTotalMemoryString.length > 2) {
                // Multiplying by 1024L makes the product a long, so large values do not overflow
                // int; for example, 2048000 kB gives 2097152000 bytes.
                mTotalMemory = Integer
                        .parseInt(mTotalMemoryString[(mTotalMemoryString.length - 2)]) * 1024L;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return mTotalMemory;
    }

    /**
     * Counts how many of the conditions that setGreenMode changes are currently true: brightness
     * above 15 percent, timeout over 15 seconds, mobile or Wi-Fi as the active link, Bluetooth on,
     * master sync on, and a normal or vibrate ringer. Each check has its own try, so one failing
     * check does not stop the rest.
     */
    public static int getBatteryFixNumber(Context mContext) {
        int numberFixes = 0;


        try {
            float curBrightnessValue = android.provider.Settings.System.getInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

            curBrightnessValue = curBrightnessValue / 255 * 100;
            if (curBrightnessValue > 15) {
                numberFixes += 1;

            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        try {
            int defTimeOut = Settings.System.getInt(
                    mContext.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 0);
            if (defTimeOut / 1000 > 15) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }

        try {
            if (isDataEnabled(mContext)) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }

        try {
            if (isWiFiEnabled(mContext)) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }

        try {
            if (isBluetoothEnabled()) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }

        try {
            if (isSyncEnabled()) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }

        try {
            if (isNormalMode(mContext)) {
                numberFixes += 1;

            }
        } catch (Exception e) {

        }


        try {
            if (isVibrateMode(mContext)) {
                numberFixes += 1;
            }
        } catch (Exception e) {

        }


        return numberFixes;
    }
    /**
     * Returns the available memory in bytes, as reported in ActivityManager.MemoryInfo.availMem.
     */
    public static long getAvailableMemory(Context mContext) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Shows a cancelable upgrade dialog. "Not Now" is wired as the positive button and "Upgrade"
     * as the negative button, so the button placement follows those roles rather than the labels.
     */
    public static void showPromoAlert(final Context mContext) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                mContext);
// set title
        alertDialogBuilder.setTitle("Upgrade Now");

// set dialog message
        alertDialogBuilder.setMessage("Upgrade app to Unlock Additional Features...")
                .setCancelable(true)
                .setPositiveButton("Not Now",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        }).setNegativeButton("Upgrade",
                new DialogInterface.OnClickListener() {

                    // Opens the store listing through a market: URI first and, if no activity
                    // handles it, through the web URL.
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.upgradeapp")));
                        } catch (ActivityNotFoundException anf) {
                            // This fallback start has no catch of its own, so an
                            // ActivityNotFoundException here propagates out of onClick.
                            mContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.upgradeapp")));
                        }
                        dialog.cancel();
                    }
                });

// create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

// show it
        alertDialog.show();
    }

    /**
     * Scales the width against 240 pixels; for example, 720 gives 3.0.
     */
    public float getScreenRatioWidth(Context mContext) {
        return getScreenResolution(mContext)[0] / 240.0f;
    }

    /**
     * Scales the height against 360 pixels; for example, 1280 gives about 3.56.
     */
    public float getScreenRatioHeight(Context mContext) {
        return getScreenResolution(mContext)[1] / 360.0f;
    }

    /**
     * Scales the height against 1198 pixels; for example, 1280 gives about 1.07.
     */
    public float getScreenRatioHeightText(Context mContext) {
        return getScreenResolution(mContext)[1] / 1198.0f;
    }

    public int getScreenWidth(Context mContext) {
        return getScreenResolution(mContext)[0];
    }

    public int getScreenHeight(Context mContext) {
        return getScreenResolution(mContext)[1];
    }

    /**
     * Reads the default display's metrics; the width and height follow the current orientation.
     */
    private Integer[] getScreenResolution(Context context) {
        // get screen resolution
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return new Integer[]{width, height};
    }
    /**
     * Formats a byte count with two decimals in the largest 1024-based unit that fits. Sizes of
     * zero or less return "0", and the decimal separator follows the default locale.
     */
    public String getNormalizedUnitFromByte(long size) {
        String sizeStr = "";
        try {
            if (size <= 0)
                return "0";

            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // This is the whole-number part of log base 1024; for example, 1536 gives log10(1536)
            // / log10(1024) ≈ 1.06, which truncates to 1, producing "1.50 KB". If it reaches 5,
            // indexing past "TB" throws, and the catch leaves sizeStr empty.
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            String val = String
                    .format("%.2f",
                            ((double) size)
                                    / Math.pow(1024, digitGroups));
            sizeStr = val + " " + units[digitGroups];
        } catch (Exception e) {
        }

        return sizeStr;
    }

    /**
     * Calls deleteHistoryMarket only when Play services are available; that method repeats the
     * same check, and its boolean result is ignored here.
     */
    public void deleteMarketHistory(final Context mContext) {
        if (isMarketInstalled(mContext)) {
            deleteHistoryMarket(mContext);
        }
    }

}
