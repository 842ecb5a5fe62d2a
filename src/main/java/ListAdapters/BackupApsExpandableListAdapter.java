/*
 * Binds app or folder entries to the shared expandable list and turns its check-box taps into
 * calls on a listener that the screen registers. The base class renders the rows and reports taps
 * through the two check hooks. This class forwards a group tap as a whole-list toggle and an item
 * tap as a select or deselect that carries the item's size.
 */
package ListAdapters;

import Util.AppsListItem;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

/**
 * Apps or folders with check boxes, for the backup-to-APK and junk screens.
 */
public class BackupApsExpandableListAdapter extends ItemsExpandableListAdapter<AppsListItem> {

    /**
     * Null until setCheckboxCheckedListener runs; taps made before then only flip the box and
     * record nothing.
     */
    private OnCheckboxCheckedListener mOnCheckboxCheckedListener;

    public BackupApsExpandableListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<AppsListItem>> listChildData, List<AppsListItem> selected) {
        super(context, listDataHeader, listChildData, selected);
    }

    public void setCheckboxCheckedListener(OnCheckboxCheckedListener listener) {
        mOnCheckboxCheckedListener = listener;
    }

    public interface OnCheckboxCheckedListener {
        public void onCleanFileListClicked(Boolean isChecked);

        public void onBackupClicked(AppsListItem item, long size);

        public void onBackupUnClicked(AppsListItem item, long size);
    }

    @Override
    Drawable getIcon(AppsListItem item) {
        return item.getIcon();
    }

    @Override
    String getName(AppsListItem item) {
        return item.getApplicationName();
    }

    @Override
    long getSize(AppsListItem item) {
        return item.getSize();
    }

    @Override
    void onGroupChecked(boolean isChecked) {
        if (mOnCheckboxCheckedListener != null) {
            mOnCheckboxCheckedListener.onCleanFileListClicked(isChecked);
        }
    }

    @Override
    void onItemChecked(AppsListItem item, long size, boolean isChecked) {
        // isChecked is the box state after the tap, so true means the entry was just selected and
        // false means it was just cleared.
        if (mOnCheckboxCheckedListener == null) {
            return;
        }
        if (isChecked) {
            mOnCheckboxCheckedListener.onBackupClicked(item, size);
        } else {
            mOnCheckboxCheckedListener.onBackupUnClicked(item, size);
        }
    }
}
