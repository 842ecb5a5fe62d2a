/*
 * Binds file entries to the shared expandable list and turns its check-box taps into calls on a
 * listener that the screen registers. The base class renders the rows and reports taps through the
 * two check hooks. This class forwards a group tap as a whole-list toggle and an item tap as a
 * select or deselect that carries the file's size in bytes.
 */
package ListAdapters;

import Util.FileInfo;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

/**
 * Files with check boxes, for the clean-backups screen (and, without a selected list, the share screen).
 */
public class FileInfoExpandableListAdapter extends ItemsExpandableListAdapter<FileInfo> {

    /**
     * Null until setCheckboxCheckedListener runs; taps made before then only flip the box and
     * record nothing.
     */
    private OnCheckboxCheckedListener mOnCheckboxCheckedListener;

    public FileInfoExpandableListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<FileInfo>> listChildData, List<FileInfo> selected) {
        super(context, listDataHeader, listChildData, selected);
    }

    public void setCheckboxCheckedListener(OnCheckboxCheckedListener listener) {
        mOnCheckboxCheckedListener = listener;
    }

    public interface OnCheckboxCheckedListener {
        public void onCleanFileListClicked(Boolean isChecked);

        public void onFileClicked(FileInfo item, long size);

        public void onFileUnClicked(FileInfo item, long size);
    }

    @Override
    Drawable getIcon(FileInfo item) {
        return item.getFileIcon();
    }

    @Override
    String getName(FileInfo item) {
        return item.getFileName();
    }

    @Override
    long getSize(FileInfo item) {
        return item.getFileSize();
    }

    @Override
    void onGroupChecked(boolean isChecked) {
        if (mOnCheckboxCheckedListener != null) {
            mOnCheckboxCheckedListener.onCleanFileListClicked(isChecked);
        }
    }

    @Override
    void onItemChecked(FileInfo item, long size, boolean isChecked) {
        if (mOnCheckboxCheckedListener == null) {
            return;
        }
        // isChecked is the box state after the tap, so true means the file was just selected and
        // false means it was just cleared.
        if (isChecked) {
            mOnCheckboxCheckedListener.onFileClicked(item, size);
        } else {
            mOnCheckboxCheckedListener.onFileUnClicked(item, size);
        }
    }
}
