/*
 * Base adapter for a flat list of selectable rows grouped into sections, where a section may begin
 * with a header row that selects or clears all of its rows. Subclasses add rows through addSection
 * and keep their own selection state in the onItemSelected and onItemDeselected callbacks, while
 * this class keeps each row's flag and the headers in step. Tapping a row toggles it, or hands it
 * to the ItemSelectListener when it is expandable, in which case its check area does the toggling.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SectionSelectAdapter extends BaseAdapter {
    
    /**
     * Receives expandable rows tapped outside their check area.
     */
    public static interface ItemSelectListener {

        void onItemChosen(SectionItem item);
    }
    
    /**
     * The key field names the row's section, while getKey identifies the row itself. A row whose
     * getKey equals its section name is that section's header.
     */
    public static abstract class SectionItem {
        public String key;
        public boolean selected = false;
        public boolean expandable;
        
        public abstract String getTitle();

        public abstract int getIconResId();

        public abstract String getAvatarUrl();

        public abstract String getKey();
        
        protected final boolean isSection() {
            return key.equals(getKey());
        }
    }
    
    /**
     * All rows of all sections in display order; list positions index into it.
     */
    protected List<SectionItem> items = new ArrayList<SectionItem>();
    
    /**
     * Position in items of each section's first row, recorded when the section is added.
     */
    protected Map<String, Integer> sectionIndex = new HashMap<String, Integer>();
    
    /**
     * Rows of each section, including the header when there is one.
     */
    protected Map<String, List<SectionItem>> sectionChildren = new HashMap<String, List<SectionItem>>();
    
    /**
     * Rows by getKey; a later row with the same key replaces an earlier one.
     */
    protected Map<String, SectionItem> itemsByKey = new HashMap<String, SectionItem>();
    
    /**
     * When set, every row added afterwards starts selected.
     */
    protected boolean selectAll;
    
    protected BaseActivity activity;
    private ItemSelectListener selectListener;
    
    /**
     * A wide label fixes the name width at 108dp and enables the description line under selected
     * expandable rows.
     */
    protected boolean wideLabel = false;
    
    public SectionSelectAdapter(final BaseActivity act) {
        this.activity = act;
    }
    
    public final boolean isAllSelected() {
        // True when the subclass's selected count equals the number of rows, headers included.
        return items.size() == getSelectedCount();
    }

    protected abstract int getSelectedCount();
    
    // 2: rectangular icon, 1: circular icon
    protected int getIconType() {
        return 2;
    }
    
    public final void setSelectListener(final ItemSelectListener listener) {
        this.selectListener = listener;
    }
    
    public abstract void setKeySelection(String key, List<String> userIds);
    
    public final void addSection(final String section,
            final List<? extends SectionItem> users,
            final boolean addSectionItem) {
        // The section starts at the current end of items; for example, after a first section of 4
        // rows the next one is recorded at 4.
        final int index = items.size();
        sectionIndex.put(section, index);
        
        // current section
        final List<SectionItem> children = new ArrayList<SectionItem>();
        // The header comes first so that syncSectionState finds it at the section's recorded
        // index.
        if (addSectionItem)
            children.add(createSectionItem(section));
        children.addAll(users);
        items.addAll(children);
        sectionChildren.put(section, children);
        // sectionIndex and sectionChildren are already filled here, so a syncSectionState run from
        // onItemSelected can find this section. Rows are added without a redraw.
        for (final SectionItem user : children) {
            itemsByKey.put(user.getKey(), user);
            if (isSelectedKey(user.getKey()) || selectAll) {
                user.selected = true;
                onItemSelected(user);
            }
        }
    }
    
    protected abstract SectionItem createSectionItem(String key);
    
    public abstract boolean isSelectedKey(String key);
    
    protected abstract void onItemSelected(SectionItem item);

    protected abstract void onItemDeselected(SectionItem user);
    
    public int getCount() {
        return items.size();
    }

    public final SectionItem getItemAt(final int position) {
        return items.get(position);
    }
    
    public final Object getItem(final int position) {
        return getItemAt(position);
    }

    public long getItemId(final int position) {
        return position;
    }
    
    public final void toggleItem(final SectionItem item) {
        if (item == null)
            return;
        // Flips the flag and reports the new state in the same step.
        if ((item.selected = !item.selected))
            onItemSelected(item);
        else
            onItemDeselected(item);
        // A header pushes its new state to every row of its section, itself included, so the
        // header gets a second callback. Other rows update their header instead.
        if (item.isSection()) {
            final String key = item.key;
            final boolean flag = item.selected;
            for (final SectionItem child: sectionChildren.get(key)) {
                if ((child.selected = flag))
                    onItemSelected(child);
                else
                    onItemDeselected(child);
            }
            notifyDataSetChanged();
        }
        else {
            syncSectionState(item);
        }
        // Every toggle redraws, so the flags and descriptions shown stay current.
        notifyDataSetChanged();
    }
    
    /**
     * Updates only the header of the item's section. Clearing a row clears a selected header, and
     * selecting a row selects the header once every non-header row is selected. For example, with
     * header H and rows a and b where a is selected, selecting b turns H on, and clearing a turns
     * it off again.
     */
    protected final void syncSectionState(final SectionItem item) {
        /* 查找同section的其它用户状态并更新section状态 */
        if (!item.isSection()) {
            // The item at the section's first position is the section's header when it is one.
            final int sectionPos = sectionIndex.get(item.key);
            // In a section without a header, the row at its index is a plain row, so nothing
            // changes.
            if (sectionPos >= 0 && getItemAt(sectionPos).isSection()) {
                final SectionItem section = getItemAt(sectionPos);
                if (section.selected && !item.selected) {
                    section.selected = false;
                    onItemDeselected(section);
                }
                else if (!section.selected && item.selected) {
                    final String key = item.key;
                    boolean all = true;
                    for (final SectionItem child : sectionChildren.get(key)) {
                        if (!child.selected && !child.isSection()) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        section.selected = true;
                        onItemSelected(section);
                    }
                }
            }
        }
    }
    
    /**
     * An unknown key gives null, which toggleItem ignores.
     */
    public final void toggleItemByKey(final String id) {
        toggleItem(itemsByKey.get(id));
    }
    
    public abstract Map<String, List<String>> getSelectionMap();

    public abstract void setSelectionMap(Map<String, List<String>> selectionMap);
    
    /**
     * With no description, no line shows under the row.
     */
    protected String getItemDescription(final SectionItem item) {
        return null;
    }

    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // uses a "view holder" object to improve performance.
        ItemViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.section_select_item, null);
            holder = new ItemViewHolder();
            assert view != null;
            // The icon view is picked when the row is inflated, and recycled rows keep it, so the
            // icon type applies for the adapter's whole life.
            if (getIconType() == 2) {
                holder.iconView = (ImageView) view
                        .findViewById(R.id.item_icon_rect);
            } else if (getIconType() == 1) {
                holder.iconView = (ImageView) view
                        .findViewById(R.id.item_icon_circular);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            holder.nameView = (TextView) view.findViewById(R.id.item_name);
            holder.arrowView = (ImageView) view.findViewById(R.id.item_arrow);
            holder.checkView = (ImageView) view
                    .findViewById(R.id.item_check_button);
            holder.descView = (TextView) view.findViewById(R.id.item_desc);
            holder.checkWrapper = view
                    .findViewById(R.id.item_check_button_wrapper);
            holder.divider = view.findViewById(R.id.item_section_divider);
            if (wideLabel)
                holder.nameView.setWidth(DisplayUtil.dpToPx(activity, 108.0F));
            view.setTag(holder);
        }
        else {
            holder = (ItemViewHolder) view.getTag();
        }
        final SectionItem item = getItemAt(position);
        // The divider shows only on a section's first row; a row whose previous row has the same
        // section key hides it.
        if (position != 0
                && getItemAt(position - 1).key.equals(item.key))
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);
        EmotionHelper.setEmoticonText(holder.nameView, item.getTitle());
        
        // Rows without a drawable resource load their avatar URL as a thumbnail, showing the
        // default user icon meanwhile. Rows with a resource show that drawable.
        if (item.getIconResId() <= 0) {
            ImageLoader.displayWithPlaceholder(
                    ImageFileCache.getInstance(),
                    item.getAvatarUrl(),
                    ImageRequest.ImageSize.THUMBNAIL,
                    holder.iconView,
                    activity,
                    R.drawable.user_icon_default);
        }
        else {
            ImageLoader.setPlaceholder(holder.iconView, item.getIconResId());
        }
        
        if (item.selected) {
            holder.nameView.setTextColor(activity.getResources().getColor(
                    R.color.common_theme_color));
            holder.checkView.setImageResource(R.drawable.settings_checked);
        }
        else {
            holder.nameView.setTextColor(activity.getResources().getColor(
                    R.color.black));
            holder.checkView.setImageResource(R.drawable.settings_unchecked);
        }

        // Expandable rows show an arrow, and their check area becomes a separate toggle, since
        // tapping the row goes to the select listener.
        if (item.expandable) {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.checkWrapper.setClickable(true);
            holder.checkWrapper.setOnClickListener(new CheckClickListener(
                    position));
        }
        else {
            holder.arrowView.setVisibility(View.GONE);
            holder.checkWrapper.setClickable(false);
        }
        // Listeners are recreated on each bind because they hold the position of the row now shown
        // in a recycled view.
        view.setOnClickListener(new ItemClickListener(position));
        String desc;
        // The description shows only for wide labels on expandable, selected rows whose
        // description is not null.
        if (wideLabel && item.expandable && isSelectedKey(item.getKey())
                && (desc = getItemDescription(item)) != null) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(desc);
        }
        else
            holder.descView.setVisibility(View.GONE);
        return view;
    }
    
    private final class CheckClickListener implements View.OnClickListener {
        private int position;
        
        public CheckClickListener(final int position) {
            this.position = position;
        }
        
        public final void onClick(final View v) {
            toggleItemByKey(getItemAt(position).getKey());
        }
    }
    
    private final class ItemClickListener implements View.OnClickListener {
        private int position;
        
        public ItemClickListener(final int position) {
            this.position = position;
        }
        
        public final void onClick(final View v) {
            final SectionItem item = getItemAt(position);
            // Without a listener, expandable rows toggle like any other row.
            if (item.expandable && selectListener != null) {
                selectListener.onItemChosen(item);
            }
            else {
                toggleItem(getItemAt(position));
            }
        }
    }
    

    private final class ItemViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView arrowView;
        ImageView checkView;
        TextView descView;
        View checkWrapper;
        View divider;
    }
}
