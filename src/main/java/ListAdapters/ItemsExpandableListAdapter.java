/*
 * Supplies group and item rows to an ExpandableListView from a header list and a map from each
 * header to its items. Subclasses say how an item yields its icon, name and size, and what a
 * check-box tap does. Rows are inflated once and then reused. Every bind re-reads the selected
 * list, so the screen that owns that list edits it and calls notifyDataSetChanged to refresh the
 * boxes. A null selected list hides all check boxes and attaches no click listeners.
 */
package ListAdapters;

import Manager.GameManager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.solbetia.R;

import java.util.HashMap;
import java.util.List;

/**
 * The rows shared by the list screens. A group row shows its header, the total size of its items
 * and a check box for the whole list; an item row shows icon, name, size and a check box that is
 * checked while the item is in the selected list. Without a selected list the check boxes are
 * hidden.
 */
public abstract class ItemsExpandableListAdapter<T> extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<String> mListDataHeader;
    /**
     * Keyed by header text; every header in mListDataHeader needs an entry, because getChild,
     * getChildrenCount and getGroupView use the looked-up list directly.
     */
    private final HashMap<String, List<T>> mListDataChild;
    /**
     * Kept as the caller's reference, so edits the owning screen makes show on the next bind; null
     * turns the rows into display-only rows.
     */
    private final List<T> mSelected;

    ItemsExpandableListAdapter(Context context, List<String> listDataHeader,
                               HashMap<String, List<T>> listChildData, List<T> selected) {
        mContext = context;
        mListDataHeader = listDataHeader;
        mListDataChild = listChildData;
        mSelected = selected;
    }

    abstract Drawable getIcon(T item);

    abstract String getName(T item);

    abstract long getSize(T item);

    abstract void onGroupChecked(boolean isChecked);

    abstract void onItemChecked(T item, long size, boolean isChecked);

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: after a removal, the
        // same id names a different item.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mListDataChild.get(mListDataHeader.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null header list counts as zero groups, so an adapter built before its data exist
        // shows no rows.
        return mListDataHeader == null ? 0 : mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_group, parent, false);
        }
        // Sums the group's item sizes on every bind; items of 1000 and 2500 bytes show the
        // normalised text for 3500.
        long total = 0;
        for (T item : mListDataChild.get(mListDataHeader.get(groupPosition))) {
            total += getSize(item);
        }
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText(getGroup(groupPosition));
        ((TextView) convertView.findViewById(R.id.totalcachesize))
                .setText(GameManager.getInstance().getNormalizedUnitFromByte(total));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxGroup);
        checkBox.setVisibility(mSelected == null ? View.GONE : View.VISIBLE);
        if (mSelected != null) {
            // Shows as checked while anything at all is selected, not only when every item is.
            checkBox.setChecked(!mSelected.isEmpty());
            // A click listener rather than a change listener, so the setChecked call above during
            // binding reports nothing. By the time onClick reads the box, it has already flipped.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupChecked(checkBox.isChecked());
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
        }
        // Final so that the listener below captures the item bound to this row now; a reused row
        // gets a new listener on its next bind.
        final T item = getChild(groupPosition, childPosition);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(getIcon(item));
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText(getName(item));
        ((TextView) convertView.findViewById(R.id.itemsize))
                .setText(GameManager.getInstance().getNormalizedUnitFromByte(getSize(item)));
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxItem);
        checkBox.setVisibility(mSelected == null ? View.GONE : View.VISIBLE);
        if (mSelected != null) {
            // contains compares with the item type's equals, so selection matches by whatever
            // equality that type defines.
            checkBox.setChecked(mSelected.contains(item));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemChecked(item, getSize(item), checkBox.isChecked());
                }
            });
        }
        return convertView;
    }
}
