/*
 * Holds an editable copy of device settings (brightness, screen timeout, mobile data, Wi-Fi,
 * Bluetooth, auto-sync, ringer and vibration) loaded from the UserData singleton at construction.
 * Callers change the flags and values through the setters and can push brightness and timeout to a
 * registered listener with notifyTextViews. They then call writeSettings, which applies the
 * settings through GameManager and saves every value back into UserData. Until writeSettings runs,
 * nothing changes on the device or in storage.
 */
package Util;

import Manager.GameManager;

import android.content.Context;

import com.solbetia.solbetia.R;

public class CustomSettingsSaving {

    private Context mContext;
    private boolean isMobileData = false;
    private boolean isWifiEnabled = false;
    private boolean isBluetoothEnabled = false;
    private boolean isAutoSyncEnabled = false;
    private boolean isNormalMode = false;
    private boolean isVibrationMode = false;

    /**
     * Starting values only; initSettings overwrites both from UserData in the constructor.
     */
    private float brightnessinPercentage = 15;
    private int timeoutinSec = 15;

    private int buttonOnResid;
    private int buttonOffResid;
    private OnSettingsListener mOnSettingsListener;

    public CustomSettingsSaving(Context context) {
        mContext = context;
        initSettings();
        buttonOnResid = R.drawable.buttonon;
        buttonOffResid = R.drawable.buttonoff;
    }

    /**
     * Flags are only raised here, never cleared, so each stays at its false default unless
     * UserData reports it on; brightness and timeout are copied unconditionally.
     */
    private void initSettings() {
        // load saved settings
        brightnessinPercentage = UserData.getInstance().getmBrightness();
        timeoutinSec = UserData.getInstance().getmTimeout();
        if(UserData.getInstance().ismMobileData()) isMobileData = true;
        if(UserData.getInstance().ismWifi()) isWifiEnabled = true;
        if(UserData.getInstance().ismBluetooth()) isBluetoothEnabled = true;
        if(UserData.getInstance().ismAutosync()) isAutoSyncEnabled = true;
        if(UserData.getInstance().ismVibration()) isVibrationMode = true;
        if(UserData.getInstance().ismNormalMode()) isNormalMode = true;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isMobileData() {
        return isMobileData;
    }

    public void setMobileData(boolean isMobileData) {
        this.isMobileData = isMobileData;
    }

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }

    public void setWifiEnabled(boolean isWifiEnabled) {
        this.isWifiEnabled = isWifiEnabled;
    }

    public boolean isBluetoothEnabled() {
        return isBluetoothEnabled;
    }

    public void setBluetoothEnabled(boolean isBluetoothEnabled) {
        this.isBluetoothEnabled = isBluetoothEnabled;
    }

    public boolean isAutoSyncEnabled() {
        return isAutoSyncEnabled;
    }

    public void setAutoSyncEnabled(boolean isAutoSyncEnabled) {
        this.isAutoSyncEnabled = isAutoSyncEnabled;
    }

    public boolean isNormalMode() {
        return isNormalMode;
    }

    public void setNormalMode(boolean isNormalMode) {
        this.isNormalMode = isNormalMode;
    }

    public boolean isVibrationMode() {
        return isVibrationMode;
    }

    public void setVibrationMode(boolean isVibrationMode) {
        this.isVibrationMode = isVibrationMode;
    }

    public float getBrightnessinPercentage() {
        return brightnessinPercentage;
    }

    public void setBrightnessinPercentage(float brightnessinPercentage) {
        this.brightnessinPercentage = brightnessinPercentage;
    }

    public int getTimeoutinSec() {
        return timeoutinSec;
    }

    public void setTimeoutinSec(int timeoutinSec) {
        this.timeoutinSec = timeoutinSec;
    }

    /**
     * Maps a flag to the toggle image for it: true gives the buttonon drawable id, false the
     * buttonoff one.
     */
    public int getDrawableResId(boolean flag){
        return flag?buttonOnResid:buttonOffResid;
    }

    /**
     * A later call replaces the stored listener, and passing null makes notifyTextViews do
     * nothing.
     */
    public void setSettingsValueSetListener(OnSettingsListener l) {
        mOnSettingsListener = l;
    }

    /**
     * Reports the current brightness and timeout to the listener; with no listener set this does
     * nothing.
     */
    public void notifyTextViews() {
        if (null != mOnSettingsListener)
            mOnSettingsListener.onSettingsValueSet(brightnessinPercentage, timeoutinSec);
    }


    public interface OnSettingsListener {
        /**
         * in percentage
         * @param mBrightness
         * @param mTimeout
         */
        public void onSettingsValueSet(float mBrightness, int mTimeout);
    }

    /**
     * Device changes go one way only: a false flag switches that feature off (or turns silent mode
     * on when isNormalMode is false), while a true flag leaves the device as it is. Brightness and
     * timeout are always applied. All eight values are then persisted to UserData, so the next
     * instance starts from them.
     */
    public void writeSettings(){
        GameManager.setBrightness(mContext, brightnessinPercentage);
        GameManager.setScreenTimeOut(mContext, timeoutinSec);
        if(!isMobileData()) {
            GameManager.stopMobileData(mContext);
        }
        if(!isWifiEnabled()) {
            GameManager.setWiFiDisable(mContext);
        }
        if(!isBluetoothEnabled()) {
            GameManager.setBluetoothDisable();
        }
        if(!isAutoSyncEnabled()) {
            GameManager.setSyncOff();
        }
        if(!isNormalMode()) {
            GameManager.setSilentModeOn(mContext);
        }
        if(!isVibrationMode()) {
            GameManager.setVibrationoff(mContext);
        }
        UserData.getInstance().setmBrightness(brightnessinPercentage);
        UserData.getInstance().setmTimeout(timeoutinSec);
        UserData.getInstance().setmMobileData(isMobileData());
        UserData.getInstance().setmWifi(isWifiEnabled());
        UserData.getInstance().setmBluetooth(isBluetoothEnabled());
        UserData.getInstance().setmAutosync(isAutoSyncEnabled());
        UserData.getInstance().setmNormalMode(isNormalMode());
        UserData.getInstance().setmVibration(isVibrationMode());
    }
}
