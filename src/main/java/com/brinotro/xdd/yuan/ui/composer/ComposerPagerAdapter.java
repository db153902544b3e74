/*
 * Splits the composer entries into pages of up to eight, two rows of four, and builds each page as
 * a grid inside a plain layout for a ViewPager. Each built page's grid is remembered by position,
 * so the menu can start its layout animation after the popup shows. Grid clicks map the grid
 * position back to an entry index through the page's range and report that entry's id. Clicks
 * elsewhere on the page go to PagerClickListener, which reports -1; the listener field is
 * package-visible so that class can read it.
 */
package com.brinotro.xdd.yuan.ui.composer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ComposerPagerAdapter extends PagerAdapter {

    private static final int ROWS_IN_PAGE = 2;
    private static final int COLUMNS_IN_PAGE = 4;
    private static final int ITEMS_IN_PAGE = ROWS_IN_PAGE * COLUMNS_IN_PAGE;

    private Context context;
    private LayoutInflater inflater;

    /**
     * A copy of the caller's list, taken once in the constructor; pageCount is derived from it
     * there.
     */
    private List<ComposerEntry> entries = new ArrayList<ComposerEntry>();
    /**
     * Filled by instantiateItem, keyed by page position.
     */
    private Map<Integer, GridView> pageViews = new HashMap<Integer, GridView>();

    private int pageCount;

    /**
     * May be null; both click paths check it before reporting.
     */
    OnComposerItemListener listener;

    public ComposerPagerAdapter(Context context, List<ComposerEntry> entries) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.entries.addAll(entries);
        // Ceiling division: 7 entries give 6/8+1 = 1 page, 9 give 8/8+1 = 2, and 0 give -1/8+1 = 1
        // because Java division truncates toward zero, so there is always at least one page.
        this.pageCount = (this.entries.size() - 1) / ITEMS_IN_PAGE + 1;
    }

    public final void setItemListener(OnComposerItemListener listener) {
        this.listener = listener;
    }

    public final GridView getPageView(int position) {
        return this.pageViews.get(position);
    }

    @Override
    public final int getCount() {
        return this.pageCount;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key object, so an identity
        // comparison is enough.
        return (view == object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        LinearLayout pageLayout = new LinearLayout(this.context, null);
        GridView gridView = new GridView(this.context);
        gridView.setNumColumns(COLUMNS_IN_PAGE);
        gridView.setHorizontalScrollBarEnabled(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setFadingEdgeLength(0);
        gridView.setVerticalSpacing(DisplayUtil.dpToPx(this.context, 12.0F));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // Each grid's click listener keeps its page number so it can turn a grid position into an
        // entry index.
        gridView.setOnItemClickListener(new PageItemClickListener(position));
        gridView.setSelector(R.drawable.main_menu_sub_selector);
        gridView.setPadding(0, DisplayUtil.dpToPx(this.context, 20.0F), 0, 0);
        gridView.setAdapter(new PageGridAdapter(createPageRange(position)));
        gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this.context,
                R.anim.composer_popup_grid_layout));
        pageLayout.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(pageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.pageViews.put(position, gridView);

        // A click on the page layout outside the grid items is reported as -1 rather than as an
        // entry id.
        pageLayout.setOnClickListener(new PagerClickListener(this));
        return pageLayout;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private PageRange createPageRange(int page) {
        int start = page * ITEMS_IN_PAGE;
        // The last page is cut at the list size: with 10 entries, page 1 spans 8 to 10.
        int end = ((page + 1) * ITEMS_IN_PAGE) > entries.size() ? entries.size()
                : ((page + 1) * ITEMS_IN_PAGE);
        return new PageRange(start, end);
    }

    private final class PageRange {
        int start;
        int end;

        public PageRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    private final class PageGridAdapter extends BaseAdapter {

        private PageRange range;

        public PageGridAdapter(PageRange range) {
            this.range = range;
        }

        @Override
        public final int getCount() {
            // Two items for that 10-entry example; an empty list gives 0.
            return this.range.end - this.range.start;
        }

        @Override
        public final Object getItem(int position) {
            return getEntry(position);
        }

        private ComposerEntry getEntry(int pos) {
            // Positions are page-local, so they are offset by the page start.
            return entries.get(range.start + pos);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Rows are inflated once and their child views cached in the tag; recycled rows are
            // only rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.composer_menu_item, parent, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.composer_menu_item_icon);
                holder.labelView = (TextView) convertView
                        .findViewById(R.id.composer_menu_item_label);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ComposerEntry entry = getEntry(position);
            holder.icon.setImageResource(entry.iconResId);
            holder.labelView.setText(entry.label);
            return convertView;
        }

        private final class ItemViewHolder {
            ImageView icon;
            TextView labelView;
        }
    }

    private final class PageItemClickListener implements AdapterView.OnItemClickListener {
        private int page;

        PageItemClickListener(int page) {
            this.page = page;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener != null) {
                // Recomputes the page start, so on page 1 position 2 selects the entry at index
                // 10.
                int i = createPageRange(this.page).start;
                listener.onItemSelected(entries.get(i + position).entryId);
            }
        }
    }

}
