/*
 * Binds app entries to the shared expandable list and turns its check-box taps into calls on a
 * listener that the screen registers. With a null selected list, the rows show no boxes. Otherwise
 * a group tap is forwarded as a whole-list toggle, and an item tap as a select or deselect for
 * uninstalling that carries the app's size.
 */
package ListAdapters;

import Util.AppsListItem;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

/**
 * Apps with check boxes, for the uninstaller (and, without a selected list, the game list).
 */
public class UninstallExpandableListAdapter extends ItemsExpandableListAdapter<AppsListItem> {

    /**
     * Null until setCheckboxCheckedListener runs; taps made before then only flip the box and
     * record nothing.
     */
    private OnCheckboxCheckedListener mOnCheckboxCheckedListener;

    public UninstallExpandableListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<AppsListItem>> listChildData, List<AppsListItem> selected) {
        super(context, listDataHeader, listChildData, selected);
    }

    public void setCheckboxCheckedListener(OnCheckboxCheckedListener listener) {
        mOnCheckboxCheckedListener = listener;
    }

    public interface OnCheckboxCheckedListener {
        public void onCleanFileListClicked(Boolean isChecked);

        public void onUninstallClicked(AppsListItem item, long size);

        public void onUninstallUnClicked(AppsListItem item, long size);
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
        if (mOnCheckboxCheckedListener == null) {
            return;
        }
        // isChecked is the box state after the tap, so true means the app was just selected and
        // false means it was just cleared.
        if (isChecked) {
            mOnCheckboxCheckedListener.onUninstallClicked(item, size);
        } else {
            mOnCheckboxCheckedListener.onUninstallUnClicked(item, size);
        }
    }
}
