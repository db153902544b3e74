/*
 * Range adapter for one keyed group whose selection is a flat set of row ids. Taps go through the
 * base class's toggle logic. setSelection reads the list stored under classId, and getSelection
 * writes one entry under that same key. When everything is selected, getSelection reports just the
 * leading row's id instead of every member. selectAllWhenEmpty decides whether an empty incoming
 * range, or one holding an "all" id, turns into a full selection.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.PublishRangeActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ClassRangeAdapter extends BaseRangeAdapter {

    /**
     * Ids of the selected rows, special ids included.
     */
    private Set<String> selectedIds;
    private String classId;
    private boolean selectAllWhenEmpty;

    public ClassRangeAdapter(final PublishRangeActivity activity,
            final String dataKey, final boolean selectAllIfEmpty) {

        super(activity);

        selectedIds = new HashSet<String>();

        // A null key is replaced by a fixed placeholder, so the lookup in setSelection and the key
        // in getSelection are never null.
        if (dataKey == null) {
            this.classId = "dummy_class_id";
        } else {
            this.classId = dataKey;
        }

        this.selectAllWhenEmpty = selectAllIfEmpty;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        onItemToggled(view, position);
    }

    @Override
    protected final boolean isSelected(final String itemId) {
        return selectedIds.contains(itemId);
    }

    @Override
    protected final int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    protected final void clearSelection() {
        allSelected = false;
        selectedIds.clear();
        notifyDataSetChanged();
    }

    // An item that cannot be combined with others replaces the current selection
    @Override
    protected final void selectItem(final RangeItem item) {
        if (!item.selectable) {
            selectedIds.clear();
        }
        selectedIds.add(item.id);
    }

    @Override
    protected final void deselectItem(final RangeItem entry) {
        selectedIds.remove(entry.id);
    }

    @Override
    protected final boolean clearSpecialSelection() {
        // Uses |= instead of ||, so all three removes always run.
        boolean changed = selectedIds.remove("item_id_all_in_class");
        changed |= selectedIds.remove("item_id_all_in_school");
        changed |= selectedIds.remove("item_id_all_teachers");
        return changed;
    }

    /**
     * itemId is not used. The set ends up either empty, with only the allSelected flag set, or
     * holding exactly the given ids. Example: ["item_id_all_in_class"] with selectAllWhenEmpty
     * true leaves the set empty and the flag true, and setItems then selects every row.
     */
    @Override
    public final void setItemSelection(final String itemId,
            final List<String> range) {
        selectedIds.clear();

        if (range == null || range.size() == 0
                || range.contains("item_id_all_in_school")
                || range.contains("item_id_all_in_class")
                || range.contains("item_id_all_teachers")) {
            // Rows are not selected here. That waits for setItems, which reads the flag.
            allSelected = selectAllWhenEmpty;
        } else {
            selectedIds.addAll(range);

            activity.setOkEnabled(hasSelection());
        }
    }

    @Override
    public final void setSelection(final Map<String, List<String>> selection) {
        // A missing key clears the set but leaves allSelected as it was.
        if (selection.containsKey(classId)) {
            setItemSelection(null, selection.get(classId));
        } else {
            selectedIds.clear();
        }
        activity.setOkEnabled(hasSelection());
    }

    @Override
    public final boolean hasSelection() {
        return (selectedIds != null && selectedIds.size() > 0);
    }

    @Override
    public final Map<String, List<String>> getSelection() {
        Map<String, List<String>> result = new HashMap<String, List<String>>();

        ArrayList<String> ids = new ArrayList<String>();

        // When everything is selected only the leading "all" item is reported
        if (isAllSelected()) {
            // isAllSelected is false for an empty list, so items.get(0) exists on this branch.
            ids.add(items.get(0).id);
        } else {
            ids.addAll(selectedIds);
        }

        result.put(classId, ids);
        return result;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view = convertView;
        RangeViewHolder holder;

        // The range text is hidden and the check area is made not clickable, so every tap reaches
        // onItemClick and toggles the row.
        if (view == null) {
            view = inflater.inflate(R.layout.select_range_item, null);

            holder = new RangeViewHolder();
            holder.name = (TextView)view.findViewById(R.id.item_name);
            holder.checkButton = (ImageView)view
                    .findViewById(R.id.item_check_button);
            holder.range = (TextView)view.findViewById(R.id.item_range);
            holder.accessory = (ImageView)view.findViewById(R.id.accessory_view);
            holder.checkWrapper = view.findViewById(R.id.item_check_button_wrapper);

            holder.range.setVisibility(View.GONE);
            holder.checkWrapper.setClickable(false);

            view.setTag(holder);
        } else {
            holder = (RangeViewHolder)view.getTag();
        }

        final RangeItem entry = items.get(position);

        if (entry.hasAccessory) {
            holder.accessory.setVisibility(View.VISIBLE);
        } else {
            holder.accessory.setVisibility(View.GONE);
        }

        // The checked state is taken from selectedIds. bindItemView then copies it into
        // entry.checked for the next toggle.
        final boolean checked = selectedIds.contains(entry.id);

        bindItemView(holder, entry, checked);

        EmotionHelper.setEmoticonText(holder.name, entry.label);

        return view;
    }
}
