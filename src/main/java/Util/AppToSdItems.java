package Util;

import android.graphics.drawable.Drawable;

/**
 * One app that can move to the SD card or starts at boot: its APK size, package name, label and
 * icon.
 */
public class AppToSdItems {
    private final long mSize;
    private final String mPackageName;
    private final String mApplicationName;
    private final Drawable mIcon;

    public AppToSdItems(long mSize, String mPackageName, String mApplicationName, Drawable mIcon) {
        this.mSize = mSize;
        this.mPackageName = mPackageName;
        this.mApplicationName = mApplicationName;
        this.mIcon = mIcon;
    }

    public long getmSize() {
        return mSize;
    }

    public String getmPackageName() {
        return mPackageName;
    }

    public String getmApplicationName() {
        return mApplicationName;
    }

    public Drawable getmIcon() {
        return mIcon;
    }
}
