package Util;

import android.graphics.drawable.Drawable;

/**
 * One entry of the app and folder lists: a package name (or, for residual folders, the folder's
 * path), the name shown, its icon and its size in bytes.
 */
public class AppsListItem {
    private final String mPackageName;
    private final String mApplicationName;
    private final Drawable mIcon;
    private final long mSize;

    public AppsListItem(String packageName, String applicationName, Drawable icon, long size) {
        mPackageName = packageName;
        mApplicationName = applicationName;
        mIcon = icon;
        mSize = size;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public long getSize() {
        return mSize;
    }
}
