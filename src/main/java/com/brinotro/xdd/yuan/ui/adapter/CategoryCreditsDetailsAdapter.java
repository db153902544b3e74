/*
 * Lists credit detail entries grouped under date headers. setData either replaces or appends to
 * the adapter's list. For each row, getView decides whether to show the date header by comparing
 * the row's year and month-and-day with the row above. Entries must therefore arrive ordered so
 * that rows of one date sit next to each other.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.CreditsDetailsData;

import java.util.ArrayList;
import java.util.List;

public final class CategoryCreditsDetailsAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Grows across pages when setData is called with isUp false.
     */
    private List<CreditsDetailsData> details = new ArrayList<CreditsDetailsData>();
    /**
     * Scratch keys written by getView on every row after the first; nothing reads them between
     * calls.
     */
    private String previousKey = null;
    private String currentKey = null;

    /**
     * With isUp true the list is cleared first, so the data replaces what was shown; with isUp
     * false it is appended. A null or empty list adds nothing, so a refresh with no data leaves
     * the list empty.
     */
    public final void setData(List<CreditsDetailsData> data, boolean isUp) {
        if (isUp) {
            details.clear();
        }
        if (data != null && data.size() > 0) {
            details.addAll(data);
        }
    }

    public final int getCount() {
        return details.size();
    }

    public final Object getItem(int position) {
        return details.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        CreditsDetailsViewHolder holder = null;
        if (convertView == null) {
            holder = new CreditsDetailsViewHolder();
            convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.credits_detail_item,
                    parent, false);
            // Tagging before the lookups works because the same holder object is filled in just
            // below.
            convertView.setTag(holder);
            holder.topDateLayout = (RelativeLayout) convertView.findViewById(R.id.relative_top_date);
            holder.yearLabel = (TextView) convertView.findViewById(R.id.tv_year);
            holder.monthAndDayLabel = (TextView) convertView.findViewById(R.id.tv_month_and_day);
            holder.pointsNameLabel = (TextView) convertView.findViewById(R.id.tv_points_name);
            holder.pointsLabel = (TextView) convertView.findViewById(R.id.tv_points_point_detail);
        } else {
            holder = (CreditsDetailsViewHolder) convertView.getTag();
        }

        CreditsDetailsData data = details.get(position);

        // The first row always shows the header block; its labels turn INVISIBLE when year or
        // month-and-day is null, leaving the block's space.
        if (position == 0) {
            holder.topDateLayout.setVisibility(View.VISIBLE);
            if (data.year == null || data.monthAndDay == null) {
                holder.yearLabel.setVisibility(View.INVISIBLE);
                holder.monthAndDayLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.yearLabel.setVisibility(View.VISIBLE);
                holder.yearLabel.setText(data.getYear());
                holder.monthAndDayLabel.setVisibility(View.VISIBLE);
                holder.monthAndDayLabel.setText(data.getMonthAndDay());
            }
        } else {
            // The key is year followed by month-and-day. When it equals the previous row's key,
            // for example when both rows give the same two strings, the whole header collapses
            // with GONE; otherwise it is shown with this row's date.
            previousKey = details.get(position - 1).getYear() + details.get(position - 1).getMonthAndDay();
            currentKey = data.getYear() + data.getMonthAndDay();
            if (currentKey.equals(previousKey)) {
                holder.topDateLayout.setVisibility(View.GONE);
                holder.yearLabel.setVisibility(View.INVISIBLE);
                holder.monthAndDayLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.topDateLayout.setVisibility(View.VISIBLE);
                holder.yearLabel.setVisibility(View.VISIBLE);
                holder.yearLabel.setText(data.getYear());
                holder.monthAndDayLabel.setVisibility(View.VISIBLE);
                holder.monthAndDayLabel.setText(data.getMonthAndDay());
            }
        }

        holder.pointsNameLabel.setText(data.pointsName);
        holder.pointsLabel.setText(data.point);
        return convertView;
    }

    @Override
    public final Object[] getSections() {
        return null;
    }

    @Override
    public final int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return 0;
    }

    private final static class CreditsDetailsViewHolder {
        private RelativeLayout topDateLayout;
        private TextView yearLabel;
        private TextView monthAndDayLabel;
        private TextView pointsNameLabel;
        private TextView pointsLabel;
    }
}
