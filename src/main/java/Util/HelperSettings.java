/*
 * Holds the on/off state of helper options such as notifications, low-space and low-memory alerts,
 * screen-off kill, privacy cleaning, battery saver, browser privacy, game mode and boosting of new
 * installs. Each flag is read once from static UserData accessors when the object is built. After
 * that it changes only through its setter. The class neither writes the flags back to UserData nor
 * applies them anywhere, so a change lives only in this instance.
 */
package Util;

import android.content.Context;

import com.solbetia.solbetia.R;

public class HelperSettings {

    /**
     * Kept only so getmContext can return it.
     */
    private Context mContext;
    private boolean isNotification = false;
    private boolean isLowSpace = false;
    private boolean isScreenOffKill = false;
    private boolean isPrivacyClean = false;
    private boolean isBatterySaver = false;
    private boolean isDiskSpaceNoti = false;
    private boolean isBrowserPrivacy = false;
    private boolean isGameModeSett = false;
    private boolean isLowMemoryNotify = false;
    private boolean isBoostNewInstallNotify = false;


    private int buttonOnResid;
    private int buttonOffResid;
    private OnSettingsListener mOnSettingsListener;

    /**
     * The toggle drawable ids are fixed at construction and do not depend on the loaded flags.
     */
    public HelperSettings(Context context) {
        mContext = context;
        initSettings();
        buttonOnResid = R.drawable.buttonon;
        buttonOffResid = R.drawable.buttonoff;
    }

    /**
     * Unlike CustomSettingsSaving, these are static UserData calls. A flag is only raised when
     * UserData reports it set, so anything reported off stays at its false default.
     */
    private void initSettings() {
        // load saved settings
        if(UserData.ismNotification()) isNotification = true;
        if(UserData.ismLowspace()) isLowSpace = true;
        if(UserData.ismScreenOffKill()) isScreenOffKill = true;
        if(UserData.ismPrivacyCleaner()) isPrivacyClean = true;
        if(UserData.ismBatterySaver()) isBatterySaver = true;
        if(UserData.ismDiskSpaceNoti()) isDiskSpaceNoti = true;
        if(UserData.ismBrowserPrivacy()) isBrowserPrivacy = true;
        if(UserData.ismGameModeSettings()) isGameModeSett = true;
        if(UserData.ismLowMemoryNotify()) isLowMemoryNotify = true;
        if(UserData.ismBoostNewInstallsNotify()) isBoostNewInstallNotify = true;
    }

    public Context getmContext() {
        return mContext;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    /**
     * Same mapping as in CustomSettingsSaving: true returns the buttonon drawable id and false the
     * buttonoff one, letting a toggle view pick its image from the flag.
     */
    public int getDrawableResId(boolean flag){
        return flag?buttonOnResid:buttonOffResid;
    }

    /**
     * Stores the listener; a later call replaces it.
     */
    public void setSettingsValueSetListener(OnSettingsListener l) {
        mOnSettingsListener = l;
    }


    /**
     * Carries a brightness and a timeout, the same callback shape as
     * CustomSettingsSaving.OnSettingsListener.
     */
    public interface OnSettingsListener {
        public void onSettingsValueSet(float mBrightness, int mTimeout);
    }

    public boolean isLowSpace() {
        return isLowSpace;
    }

    public void setLowSpace(boolean isLowSpace) {
        this.isLowSpace = isLowSpace;
    }

    public boolean isScreenOffKill() {
        return isScreenOffKill;
    }

    public void setScreenOffKill(boolean isScreenOffKill) {
        this.isScreenOffKill = isScreenOffKill;
    }

    public boolean isPrivacyClean() {
        return isPrivacyClean;
    }

    public void setPrivacyClean(boolean isPrivacyClean) {
        this.isPrivacyClean = isPrivacyClean;
    }

    public boolean isBatterySaver() {
        return isBatterySaver;
    }

    public void setBatterySaver(boolean isBatterySaver) {
        this.isBatterySaver = isBatterySaver;
    }

    public boolean isDiskSpaceNoti() {
        return isDiskSpaceNoti;
    }

    public void setDiskSpaceNoti(boolean isDiskSpaceNoti) {
        this.isDiskSpaceNoti = isDiskSpaceNoti;
    }

    public boolean isBrowserPrivacy() {
        return isBrowserPrivacy;
    }

    public void setBrowserPrivacy(boolean isBrowserPrivacy) {
        this.isBrowserPrivacy = isBrowserPrivacy;
    }

    public boolean isGameModeSett() {
        return isGameModeSett;
    }

    public void setGameModeSett(boolean isGameModeSett) {
        this.isGameModeSett = isGameModeSett;
    }

    public boolean isLowMemoryNotify() {
        return isLowMemoryNotify;
    }

    public void setLowMemoryNotify(boolean isLowMemoryNotify) {
        this.isLowMemoryNotify = isLowMemoryNotify;
    }

    public boolean isBoostNewInstallNotify() {
        return isBoostNewInstallNotify;
    }

    public void setBoostNewInstallNotify(boolean isBoostNewInstallNotify) {
        this.isBoostNewInstallNotify = isBoostNewInstallNotify;
    }
}
