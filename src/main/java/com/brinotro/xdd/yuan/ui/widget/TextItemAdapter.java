/*
 * List adapter that shows CharSequence items one per row in a TextView from
 * simple_text_dialog_item. setItems copies the given list into the adapter's own list, so later
 * changes to the caller's list appear only after setItems is called again. getItem and getView use
 * null text for positions outside 0..count-1.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

import java.util.ArrayList;
import java.util.List;

public final class TextItemAdapter extends BaseAdapter {
    public Context context;
    private List < CharSequence > items;

    public final Object getItem(int position) {
        return this.getItemText(position);
    }

    public TextItemAdapter(Context context) {
        super();
        this.items = new ArrayList < CharSequence > ();
        this.context = context;
    }

    public final void setItems(List < CharSequence > items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public final int getCount() {
        return this.items.size();
    }

    private CharSequence getItemText(int index) {
        return (((index < 0) || (index >= this.getCount())) ? null : this.items.get(index));
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is given; a recycled row just has its
            // text replaced.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.simple_text_dialog_item, null);
        }
        ((TextView)convertView.findViewById(R.id.text)).setText(this.getItemText(position));
        return convertView;
    }
}
