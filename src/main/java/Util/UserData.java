/*
 * Keeps the app's saved settings, unlock flags and ad counters in static fields and mirrors each
 * one into one SharedPreferences file named GAME_USERDATA. getInstance hands out a single shared
 * object, and init loads every stored value once, falling back to current device readings from
 * GameManager or to fixed defaults. After that, getters return the in-memory value, and each
 * setter updates the field and then commits the matching key at once. init must run before any
 * setter, because the shared editor is only created there.
 */
package Util;

import Manager.GameManager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value field is static, so static setters and instance setters on any instance update the
 * same state.
 */
public class UserData {

    private static final String BATTERYSAVER_KEY = "batterysaverKey";
    private static final String NOTIFICATION_KEY = "notificationKey";
    private static final String LOWDISK_KEY = "lowspaceKey";
    private static final String THEMECOLOR_KEY = "themecolorKey";
    private static final String DISKNOTI_KEY = "disknotiKey";

    private static final String SCREENOFFKILL_KEY = "screenoffkillKey";
    private static final String PRIVACYCLEANER_KEY = "privacycleanerKey";
    private static final String BROWSERPRIVACY_KEY = "browserprivacyKey";
    private static final String MEMORYBOOST_KEY = "memoryboostKey";
    private static final String JUNKCLEAN_KEY = "junkcleanKey";
    private static final String GAMEBOOST_KEY = "gameboostKey";
    private static final String GAMEMODESETT_KEY = "gamemodesettingsKey";
    private static final String LOWMEMORYNOTIFY_KEY = "lowmemorynotifyKey";
    private static final String BOOSTNEWINSTALLS_KEY = "boostnewinstallsnotifyKey";
    private static final String BOOTUPAPPS_KEY = "bootupappsKey";
    private static final String CHARGERCONNECTED_KEY = "chargerKey";

    private static final String ADSINSTALL_KEY = "adsinstallKey";
    private static final String NUMADSINSTALL_KEY = "numadsinstallKey";

    private static final String SAVINGMODE_KEY = "savingKey";
    private static final String BRIGHTNESS_KEY = "brightnessKey";
    private static final String TIMEOUT_KEY = "timeoutKey";
    private static final String MOBILEDATA_KEY = "mobiledataKey";
    private static final String WIFI_KEY = "wifiKey";
    private static final String BLUETOOTH_KEY = "bluetoothKey";
    private static final String AUTOSYNC_KEY = "autosyncKey";
    private static final String SILENTMODE_KEY = "silentmodeKey";
    private static final String VIBRATIONMODE_KEY = "vibrationKey";

    private static final String UNINSTALLERUNLOCKED_KEY = "uninstallerKey";
    private static final String BACKUP_KEY = "backupKey";
    private static final String HASRATED_KEY = "hasratedKey";
    private static final String HASPURCHASED_KEY = "haspurchasedKey";

    private static final String ADS_IMPRESSION = "adsimpressKey";

    /**
     * Name of the private preferences file. Every key below is stored in this file, so renaming it
     * makes stored values unreachable and init falls back to defaults.
     */
    private static final String PREFS_NAME = "GAME_USERDATA";
    /**
     * Created lazily by getInstance and never reset.
     */
    private static UserData INSTANCE;
    /**
     * Stays null until init succeeds, and init uses that null check to load only once.
     */
    private SharedPreferences mSettings;
    /**
     * Static so the static setters can use it. It is assigned only in init, so calling any setter
     * earlier dereferences null.
     */
    private static SharedPreferences.Editor mEditor;

    /**
     * Until init runs, these hold Java defaults (0, 0.0f, false, null) rather than stored values.
     */
    private static int mSavingMode;
    private static float mBrightness;
    private static int mTimeout;
    private static boolean mMobileData;
    private static boolean mWifi;
    private static boolean mBluetooth;
    private static boolean mAutosync;
    /**
     * Saved under SILENTMODE_KEY, not a key of its own name.
     */
    private static boolean mNormalMode;
    private static boolean mVibration;
    private static String mColor;
    private static String mMemoryBoost;
    private static String mJunkClean;
    private static String mGameBoost;
    private static boolean mHasPurchased;

    private static boolean mNotification;
    private static boolean mLowspace;
    private static boolean mScreenOffKill;
    private static boolean mPrivacyCleaner;
    private static boolean mBatterySaver;
    private static boolean mDiskSpaceNoti;
    private static boolean mBrowserPrivacy;
    private static boolean mGameModeSettings;
    private static boolean mLowMemoryNotify;
    private static boolean mBoostNewInstallsNotify;
    private static boolean mUninstallerUnlocked;
    private static boolean mBackupUnlocked;
    private static boolean mHasRated;
    private static String mBootupApps;
    private static boolean mChargerConnected;

    /**
     * Slash-separated list of "name#time" entries that grows through setmAdsInstallPackageName.
     */
    private static String mAdsInstallPackageName;
    private static int mAdsInstallNumber;

    /**
     * Saved under the ADS_IMPRESSION key.
     */
    private static int mTimeOpened;

    /**
     * Package-private, so code outside the Util package can only obtain the shared instance
     * through getInstance.
     */
    UserData() {

    }

    /**
     * Synchronized so two threads racing on first use cannot each create an instance. Later calls
     * return the same object.
     */
    public static synchronized UserData getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserData();
        }
        return INSTANCE;
    }

    /**
     * Initialize the data when the app is opened to store the original setting
     * such as brightness, screen timeout...
     */
    public synchronized void init(Context pContext) {
        // Guards against reloading. Later calls with another Context reuse the first preferences
        // object and keep the in-memory values.
        if (mSettings == null) {
            mSettings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // One editor is kept and reused by every setter instead of opening a new one per
            // write.
            mEditor = mSettings.edit();

            // A missing key gives saving mode 2. Once setSavingMode has run, the stored number
            // wins.
            mSavingMode = mSettings.getInt(SAVINGMODE_KEY, 2);
            // Java evaluates the fallback argument before the lookup, so GameManager reads the
            // device brightness on every first init even when a stored value exists. The reading
            // is only used when the key is absent.
            mBrightness = mSettings.getFloat(BRIGHTNESS_KEY, GameManager.getBrightness(pContext));
            // The device timeout is divided by 1000 before use, so a reading of 30000 becomes 30.
            // setmTimeout stores whatever unit its caller passes.
            mTimeout = mSettings.getInt(TIMEOUT_KEY, GameManager.getScreenTimeout(pContext) / 1000);
            mMobileData = mSettings.getBoolean(MOBILEDATA_KEY, GameManager.isDataEnabled(pContext));
            mWifi = mSettings.getBoolean(WIFI_KEY, GameManager.isWiFiEnabled(pContext));
            mBluetooth = mSettings.getBoolean(BLUETOOTH_KEY, GameManager.isBluetoothEnabled());
            mAutosync = mSettings.getBoolean(AUTOSYNC_KEY, GameManager.isSyncEnabled());
            // The fallback comes from GameManager.isNormalMode, but the value is stored under the
            // silent-mode key.
            mNormalMode = mSettings.getBoolean(SILENTMODE_KEY, GameManager.isNormalMode(pContext));
            mVibration = mSettings.getBoolean(VIBRATIONMODE_KEY, GameManager.isVibrateMode(pContext));
            // Default theme colour is the hex text "#2c5aa8", kept as a string so callers parse it
            // themselves.
            mColor = mSettings.getString(THEMECOLOR_KEY, "#2c5aa8");
            // With no stored value, both timestamps start as the text GameManager.getDate()
            // returns when init runs. They are not saved until the matching setter is called.
            mMemoryBoost = mSettings.getString(MEMORYBOOST_KEY, GameManager.getDate());
            mJunkClean = mSettings.getString(JUNKCLEAN_KEY, GameManager.getDate());
            // The default is the four-letter text "null", not a null reference. A caller testing
            // for Java null will not detect the unset case.
            mGameBoost = mSettings.getString(GAMEBOOST_KEY, "null");
            mHasPurchased = mSettings.getBoolean(HASPURCHASED_KEY, false);

            mNotification = mSettings.getBoolean(NOTIFICATION_KEY, true);
            mLowspace = mSettings.getBoolean(LOWDISK_KEY, true);
            mScreenOffKill = mSettings.getBoolean(SCREENOFFKILL_KEY, false);
            mPrivacyCleaner = mSettings.getBoolean(PRIVACYCLEANER_KEY, false);
            mBatterySaver = mSettings.getBoolean(BATTERYSAVER_KEY, false);
            mDiskSpaceNoti = mSettings.getBoolean(DISKNOTI_KEY, false);
            mBrowserPrivacy = mSettings.getBoolean(BROWSERPRIVACY_KEY, false);
            mGameModeSettings = mSettings.getBoolean(GAMEMODESETT_KEY, false);
            mLowMemoryNotify = mSettings.getBoolean(LOWMEMORYNOTIFY_KEY, true);
            mBoostNewInstallsNotify = mSettings.getBoolean(BOOSTNEWINSTALLS_KEY, true);

            mUninstallerUnlocked = mSettings.getBoolean(UNINSTALLERUNLOCKED_KEY, false);
            mBackupUnlocked = mSettings.getBoolean(BACKUP_KEY, false);
            mHasRated = mSettings.getBoolean(HASRATED_KEY,false);

            // Starts empty so the first append in setmAdsInstallPackageName produces a string with
            // a single leading slash.
            mAdsInstallPackageName = mSettings.getString(ADSINSTALL_KEY, "");
            mAdsInstallNumber = mSettings.getInt(NUMADSINSTALL_KEY, 0);
            mBootupApps = mSettings.getString(BOOTUPAPPS_KEY, "");
            mChargerConnected = mSettings.getBoolean(CHARGERCONNECTED_KEY, false);

            // The counter read for getmTimeOpened comes from the ADS_IMPRESSION key.
            mTimeOpened = mSettings.getInt(ADS_IMPRESSION, 0);
        }
    }

    // Getters and setters section
    public synchronized int getSavingMode() {
        return mSavingMode;
    }

    /**
     * The parameter shadows the static field, so the assignment below needs the this qualifier.
     * Writing it through this still changes the one static value every caller sees.
     */
    public synchronized void setSavingMode(int mSavingMode) {
        this.mSavingMode = mSavingMode;
        mEditor.putInt(SAVINGMODE_KEY, mSavingMode);
        // commit writes to disk synchronously before returning, so a later read in the same
        // process, or a restart right after, sees the new value. Its boolean result is not
        // checked.
        mEditor.commit();
    }

    public float getmBrightness() {
        return mBrightness;
    }

    /**
     * Unsynchronized, unlike setSavingMode. Two concurrent writers can leave the field and the
     * stored key holding different values.
     */
    public void setmBrightness(float mBrightness) {
        this.mBrightness = mBrightness;
        mEditor.putFloat(BRIGHTNESS_KEY, mBrightness);
        mEditor.commit();
    }

    public int getmTimeout() {
        return mTimeout;
    }

    /**
     * The value is stored as given, with no check for zero or negative input.
     */
    public void setmTimeout(int mTimeout) {
        this.mTimeout = mTimeout;
        mEditor.putInt(TIMEOUT_KEY, mTimeout);
        mEditor.commit();
    }

    public boolean ismMobileData() {
        return mMobileData;
    }

    public void setmMobileData(boolean mMobileData) {
        this.mMobileData = mMobileData;
        mEditor.putBoolean(MOBILEDATA_KEY, mMobileData);
        mEditor.commit();
    }

    public boolean ismWifi() {
        return mWifi;
    }

    public void setmWifi(boolean mWifi) {
        this.mWifi = mWifi;
        mEditor.putBoolean(WIFI_KEY, mWifi);
        mEditor.commit();
    }

    public boolean ismBluetooth() {
        return mBluetooth;
    }

    public void setmBluetooth(boolean mBluetooth) {
        this.mBluetooth = mBluetooth;
        mEditor.putBoolean(BLUETOOTH_KEY, mBluetooth);
        mEditor.commit();
    }

    public boolean ismAutosync() {
        return mAutosync;
    }

    public void setmAutosync(boolean mAutosync) {
        this.mAutosync = mAutosync;
        mEditor.putBoolean(AUTOSYNC_KEY, mAutosync);
        mEditor.commit();
    }

    public boolean ismNormalMode() {
        return mNormalMode;
    }

    /**
     * Writes to SILENTMODE_KEY to match the key init reads. Changing only one of the two places
     * would break the round trip.
     */
    public void setmNormalMode(boolean mNormalMode) {
        this.mNormalMode = mNormalMode;
        mEditor.putBoolean(SILENTMODE_KEY, mNormalMode);
        mEditor.commit();
    }

    public boolean ismVibration() {
        return mVibration;
    }

    public void setmVibration(boolean mVibration) {
        this.mVibration = mVibration;
        mEditor.putBoolean(VIBRATIONMODE_KEY, mVibration);
        mEditor.commit();
    }

    public String getmColor() {
        return mColor;
    }

    /**
     * No format check is made. Whatever string is passed becomes the colour init returns on the
     * next launch.
     */
    public void setmColor(String mColor) {
        this.mColor = mColor;
        mEditor.putString(THEMECOLOR_KEY, mColor);
        mEditor.commit();
    }

    public String getmMemoryBoost() {
        return mMemoryBoost;
    }

    public void setmMemoryBoost(String mMemoryBoost) {
        this.mMemoryBoost = mMemoryBoost;
        mEditor.putString(MEMORYBOOST_KEY, mMemoryBoost);
        mEditor.commit();
    }

    public String getmJunkClean() {
        return mJunkClean;
    }

    public void setmJunkClean(String mJunkClean) {
        this.mJunkClean = mJunkClean;
        mEditor.putString(JUNKCLEAN_KEY, mJunkClean);
        mEditor.commit();
    }

    public String getmGameBoost() {
        return mGameBoost;
    }

    /**
     * Passing the text "null" restores the same state init uses as its default.
     */
    public void setmGameBoost(String mGameBoost) {
        this.mGameBoost = mGameBoost;
        mEditor.putString(GAMEBOOST_KEY, mGameBoost);
        mEditor.commit();
    }

    public static boolean ismNotification() {
        return mNotification;
    }

    /**
     * Static, like the setters that follow, so it can be called without getInstance. mEditor must
     * already be set by init.
     */
    public static void setmNotification(boolean mNotification) {
        UserData.mNotification = mNotification;
        mEditor.putBoolean(NOTIFICATION_KEY, mNotification);
        mEditor.commit();
    }

    public static boolean ismLowspace() {
        return mLowspace;
    }

    public static void setmLowspace(boolean mLowspace) {
        UserData.mLowspace = mLowspace;
        mEditor.putBoolean(LOWDISK_KEY, mLowspace);
        mEditor.commit();
    }

    public static boolean ismScreenOffKill() {
        return mScreenOffKill;
    }

    public static void setmScreenOffKill(boolean mScreenOffKill) {
        UserData.mScreenOffKill = mScreenOffKill;
        mEditor.putBoolean(SCREENOFFKILL_KEY, mScreenOffKill);
        mEditor.commit();
    }

    public static boolean ismPrivacyCleaner() {
        return mPrivacyCleaner;
    }

    public static void setmPrivacyCleaner(boolean mPrivacyCleaner) {
        UserData.mPrivacyCleaner = mPrivacyCleaner;
        mEditor.putBoolean(PRIVACYCLEANER_KEY, mPrivacyCleaner);
        mEditor.commit();
    }

    public static boolean ismBatterySaver() {
        return mBatterySaver;
    }

    public static void setmBatterySaver(boolean mBatterySaver) {
        UserData.mBatterySaver = mBatterySaver;
        mEditor.putBoolean(BATTERYSAVER_KEY, mBatterySaver);
        mEditor.commit();
    }

    public static boolean ismDiskSpaceNoti() {
        return mDiskSpaceNoti;
    }

    public static void setmDiskSpaceNoti(boolean mDiskSpaceNoti) {
        UserData.mDiskSpaceNoti = mDiskSpaceNoti;
        mEditor.putBoolean(DISKNOTI_KEY, mDiskSpaceNoti);
        mEditor.commit();
    }

    public static boolean ismBrowserPrivacy() {
        return mBrowserPrivacy;
    }

    public static void setmBrowserPrivacy(boolean mBrowserPrivacy) {
        UserData.mBrowserPrivacy = mBrowserPrivacy;
        mEditor.putBoolean(BROWSERPRIVACY_KEY, mBrowserPrivacy);
        mEditor.commit();
    }

    public static boolean ismGameModeSettings() {
        return mGameModeSettings;
    }

    public static void setmGameModeSettings(boolean mGameModeSettings) {
        UserData.mGameModeSettings = mGameModeSettings;
        mEditor.putBoolean(GAMEMODESETT_KEY, mGameModeSettings);
        mEditor.commit();
    }

    public static boolean ismLowMemoryNotify() {
        return mLowMemoryNotify;
    }

    public static void setmLowMemoryNotify(boolean mLowMemoryNotify) {
        UserData.mLowMemoryNotify = mLowMemoryNotify;
        mEditor.putBoolean(LOWMEMORYNOTIFY_KEY, mLowMemoryNotify);
        mEditor.commit();
    }

    public static boolean ismBoostNewInstallsNotify() {
        return mBoostNewInstallsNotify;
    }

    public static void setmBoostNewInstallsNotify(boolean mBoostNewInstallsNotify) {
        UserData.mBoostNewInstallsNotify = mBoostNewInstallsNotify;
        mEditor.putBoolean(BOOSTNEWINSTALLS_KEY, mBoostNewInstallsNotify);
        mEditor.commit();
    }

    public static String getmBootupApps() {
        return mBootupApps;
    }

    /**
     * The whole string is replaced, not appended. Any list encoding inside it is left to callers.
     */
    public static void setmBootupApps(String mBootupApps) {
        UserData.mBootupApps = mBootupApps;
        mEditor.putString(BOOTUPAPPS_KEY, mBootupApps);
        mEditor.commit();
    }

    public static boolean ismChargerConnected() {
        return mChargerConnected;
    }

    public static void setmChargerConnected(boolean mChargerConnected) {
        UserData.mChargerConnected = mChargerConnected;
        mEditor.putBoolean(CHARGERCONNECTED_KEY, mChargerConnected);
        mEditor.commit();
    }

    //purchase related variable
    public static boolean ismUninstallerUnlocked() {
        return mUninstallerUnlocked;
    }

    /**
     * Unlock flags only ever change through these setters. Nothing in this class resets them
     * except a call with false.
     */
    public static void setmUninstallerUnlocked(boolean mUninstallerUnlocked) {
        UserData.mUninstallerUnlocked = mUninstallerUnlocked;
        mEditor.putBoolean(UNINSTALLERUNLOCKED_KEY, mUninstallerUnlocked);
        mEditor.commit();
    }

    public static boolean ismBackupUnlocked() {
        return mBackupUnlocked;
    }

    public static void setmBackupUnlocked(boolean mBackupUnlocked) {
        UserData.mBackupUnlocked = mBackupUnlocked;
        mEditor.putBoolean(BACKUP_KEY, mBackupUnlocked);
        mEditor.commit();
    }

    //ads related variable;
    public static String getmAdsInstallPackageName() {
        return mAdsInstallPackageName;
    }

    /**
     * Appends rather than replaces. Starting from "", a call with ("com.a", "10") gives
     * "/com.a#10", and a second call with ("com.b", "20") gives "/com.a#10/com.b#20". The whole
     * accumulated string is then rewritten to the key.
     */
    public static void setmAdsInstallPackageName(String mAdsInstallPackageName, String mTime) {
        // A name or time containing "/" or "#" will blur the entry boundaries for anyone splitting
        // this string later.
        UserData.mAdsInstallPackageName += "/"+mAdsInstallPackageName+"#"+mTime;
        mEditor.putString(ADSINSTALL_KEY, UserData.mAdsInstallPackageName);
        mEditor.commit();
    }

    public static int getmAdsInstallNumber() {
        return mAdsInstallNumber;
    }

    /**
     * Takes no argument and only adds one: a stored 0 becomes 1, then 2, and so on. The count has
     * no upper bound check, and no method here resets it.
     */
    public static void setmAdsInstallNumber() {
        UserData.mAdsInstallNumber++;
        mEditor.putInt(NUMADSINSTALL_KEY, UserData.mAdsInstallNumber);
        mEditor.commit();
    }

    public static boolean ismHasRated() {
        return mHasRated;
    }

    /**
     * Reads back the static field, which was just assigned, so the stored value always matches
     * what the getter returns.
     */
    public static void setmHasRated(boolean mHasRated) {
        UserData.mHasRated = mHasRated;
        mEditor.putBoolean(HASRATED_KEY,UserData.mHasRated);
        mEditor.commit();
    }

    //ads impression
    public static void setmTimeOpened(int mTimeOpened) {
        UserData.mTimeOpened = mTimeOpened;
        mEditor.putInt(ADS_IMPRESSION,UserData.mTimeOpened);
        mEditor.commit();
    }

    public static int getmTimeOpened() {
        return mTimeOpened;
    }

    public static boolean ismHasPurchased() {
        return mHasPurchased;
    }

    /**
     * Shares the static editor, so this can be called without an instance once init has run.
     */
    public static void setmHasPurchased(boolean mHasPurchased) {
        UserData.mHasPurchased = mHasPurchased;
        mEditor.putBoolean(HASPURCHASED_KEY,UserData.mHasPurchased);
        mEditor.commit();
    }

}
