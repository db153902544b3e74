/*
 * Popup menu that lists strings in a ListView and highlights one selected entry. setItems must run
 * before selectItem or an item click, because both use the adapter that setItems creates. A tap on
 * an item first reports the position to the optional ResultListener, then moves the highlight
 * there and dismisses the popup. A click on the content view outside the list items dismisses the
 * popup through MagicMenuDismissListener. getView reads selectedIndex on every redraw, so each
 * change to that index must be followed by notifyDataSetChanged.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;

public final class MagicMenuPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {
    private MagicMenuAdapter adapter;
    /**
     * Index of the highlighted row; it is compared with the position of each row in getView.
     */
    private int selectedIndex = 0;
    private BasePopupWindow.ResultListener selectListener;
    private ListView listView;

    private final class MagicMenuAdapter extends BaseAdapter {
        private String[] items;

        public MagicMenuAdapter(String[] items) {
            this.items = items;
        }

        public final int getCount() {
            return this.items.length;
        }

        public final String getItemText(int position) {
            return this.items[position];
        }

        public final long getItemId(int position) {
            return (long) position;
        }

        public final Object getItem(int position) {
            return this.items[position];
        }

        /**
         * Reuses a recycled row when one is given; the TextView is cached in the row's tag so
         * findViewById runs only when a row is inflated.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TextView textView;
            if (convertView == null) {
                view = LayoutInflater.from(MagicMenuPopup.this.activity).inflate(R.layout.magic_menu_item, null);
                textView = (TextView) view.findViewById(R.id.magic_menu_item_text);
                view.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
                view = convertView;
            }
            // highlight the selected entry
            if (MagicMenuPopup.this.selectedIndex == position) {
                textView.setBackgroundResource(R.drawable.magic_menu_bg_pressed);
            } else {
                // Recycled rows can still carry the highlight, so rows that are not selected are
                // reset to a transparent background.
                textView.setBackgroundColor(MagicMenuPopup.this.activity.getResources().getColor(android.R.color.transparent));
            }
            textView.setText(this.items[position]);
            return view;
        }

        public final void setItems(String[] newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }
    }

    public MagicMenuPopup(BaseActivity context, View baseview) {
        super(context, baseview, LayoutInflater.from(context).inflate(R.layout.magic_menu, null), -2);
        View view = getContentView();
        view.setOnClickListener(new MagicMenuDismissListener(this));
        this.listView = (ListView) view.findViewById(R.id.item_list);
        this.listView.setOnItemClickListener(this);
    }

    /**
     * The adapter is built on the first call only; later calls swap its array and notify, which
     * redraws rows with the new selectedIndex.
     */
    public final void setItems(String[] items, int selectedIndex) {
        if (this.adapter != null) {
            this.selectedIndex = selectedIndex;
            this.adapter.setItems(items);
            return;
        }
        this.adapter = new MagicMenuAdapter(items);
        this.selectedIndex = selectedIndex;
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Clamps the index into the list: with 3 items, -1 gives 0, 5 gives 2 and 1 stays 1. An empty
     * list gives -1 for a position of 0 or more.
     */
    public final void selectItem(int position) {
        if (position < 0) {
            this.selectedIndex = 0;
        } else if (position >= this.adapter.getCount()) {
            this.selectedIndex = this.adapter.getCount() - 1;
        } else {
            this.selectedIndex = position;
        }
        this.adapter.notifyDataSetChanged();
    }

    public final void setOnSelectListener(ResultListener selectListener) {
        this.selectListener = selectListener;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.selectListener != null) {
            this.adapter.getItemText(position);
            // The listener runs before selectItem, so getSelectedIndex called inside it still
            // returns the previous index.
            this.selectListener.onResult(position);
        }
        selectItem(position);
        dismiss();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
}
