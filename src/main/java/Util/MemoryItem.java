/*
 * Immutable record pairing an application's package name and display name with its icon and a
 * memory size, all fixed in the constructor and exposed through getters. There are no setters, so
 * a changed value needs a new instance.
 */
package Util;

import android.graphics.drawable.Drawable;

public class MemoryItem {
    private final long mMemorySize;
    private final String mPackageName;
    private final String mApplicationName;
    private final Drawable mIcon;

    public MemoryItem(long mMemorySize, String mPackageName, String mApplicationName, Drawable mIcon) {
        this.mMemorySize = mMemorySize;
        this.mPackageName = mPackageName;
        this.mApplicationName = mApplicationName;
        this.mIcon = mIcon;
    }


    public long getmMemorySize() {
        return mMemorySize;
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
