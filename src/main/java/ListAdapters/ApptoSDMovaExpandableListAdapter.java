/*
 * Adapts app entries for the shared expandable list by reading each entry's icon, label and size.
 * Passing a null selected list makes the base class hide every check box and attach no click
 * listeners, so both check hooks here stay empty and are never reached.
 */
package ListAdapters;

import Util.AppToSdItems;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.List;

/**
 * Apps without check boxes, for the apps-to-SD and boot screens; the screen handles a tap.
 */
public class ApptoSDMovaExpandableListAdapter extends ItemsExpandableListAdapter<AppToSdItems> {

    public ApptoSDMovaExpandableListAdapter(Context context, List<String> listDataHeader,
            HashMap<String, List<AppToSdItems>> listChildData) {
        super(context, listDataHeader, listChildData, null);
    }

    @Override
    Drawable getIcon(AppToSdItems item) {
        return item.getmIcon();
    }

    @Override
    String getName(AppToSdItems item) {
        return item.getmApplicationName();
    }

    @Override
    long getSize(AppToSdItems item) {
        return item.getmSize();
    }

    @Override
    void onGroupChecked(boolean isChecked) {
    }

    @Override
    void onItemChecked(AppToSdItems item, long size, boolean isChecked) {
    }
}
