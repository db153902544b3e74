/*
 * Lists credit detail rows, each showing a points label with separate dad and mom point counts.
 * Consecutive rows are grouped by date: a row shows the year and month-day header only when its
 * date differs from the row directly above. Data arrives through addDetails, which either appends
 * or replaces. Since each getView call compares only with the previous item, only adjacent items
 * with the same date share a header.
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

public final class CreditsDetailsAdapter extends BaseAdapter implements
        SectionIndexer {

    private ArrayList<CreditsDetailsData> items = new ArrayList<CreditsDetailsData>();

    /**
     * Scratch values for the comparison in getView; every call overwrites both, so they carry
     * nothing from one row to the next.
     */
    private String previousKey = null;
    private String currentKey = null;

    /**
     * With isClear true the new details replace the old ones; otherwise they are appended. A null
     * or empty list adds nothing, so addDetails(null, true) just empties the adapter. The caller
     * must call notifyDataSetChanged afterwards.
     */
    public void addDetails(ArrayList<CreditsDetailsData> detailsDatas,
            boolean isClear) {
        if (isClear) {
            items.clear();
        }
        if (detailsDatas != null && detailsDatas.size() > 0) {
            items.addAll(detailsDatas);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // 通过ViewHolder的封装，减少了findViewById的次数，有利于列表的性能提升
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(XddApp.appContext).inflate(
                    R.layout.parents_credits_details_item, parent, false);
            convertView.setTag(holder);
            holder.dateHeader = (RelativeLayout) convertView
                    .findViewById(R.id.relative_top_date);
            holder.year = (TextView) convertView.findViewById(R.id.tv_year);
            holder.monthAndDay = (TextView) convertView
                    .findViewById(R.id.tv_month_and_day);

            holder.pointsName = (TextView) convertView
                    .findViewById(R.id.tv_points_name);
            holder.dadPoints = (TextView) convertView
                    .findViewById(R.id.tv_points_point_detail_dad);
            holder.momPoints = (TextView) convertView
                    .findViewById(R.id.tv_points_point_detail_mom);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CreditsDetailsData data = items.get(position);
        // The first row always gets a header because there is no row to compare against. If either
        // raw date field is null, the header space stays but its texts are hidden.
        if (position == 0) {
            holder.dateHeader.setVisibility(View.VISIBLE);
            if (data.year == null || data.monthAndDay == null) {
                holder.year.setVisibility(View.INVISIBLE);
                holder.monthAndDay.setVisibility(View.INVISIBLE);
            } else {
                holder.year.setVisibility(View.VISIBLE);
                holder.year.setText(data.getYear());
                holder.monthAndDay.setVisibility(View.VISIBLE);
                holder.monthAndDay.setText(data.getMonthAndDay());
            }

        } else {
            // The key joins the getter values for year and month-day. For items with keys K, K, L,
            // headers appear on rows 0 and 2, and row 1 collapses its header with GONE.
            previousKey = items.get(position - 1).getYear() + items.get(position-1).getMonthAndDay();
            currentKey = data.getYear() + data.getMonthAndDay();
            if (currentKey.equals(previousKey)) {
                holder.dateHeader.setVisibility(View.GONE);
                holder.year.setVisibility(View.INVISIBLE);
                holder.monthAndDay.setVisibility(View.INVISIBLE);
              
            } else {
                holder.dateHeader.setVisibility(View.VISIBLE);
                holder.year.setVisibility(View.VISIBLE);
                holder.year.setText(data.getYear());
                holder.monthAndDay.setVisibility(View.VISIBLE);
                holder.monthAndDay.setText(data.getMonthAndDay());
            }

        }

        // The counts go through String.valueOf, so even an int count is shown as text instead of
        // being taken as a string resource id.
        holder.pointsName.setText(data.pointsName);
        holder.dadPoints.setText(String.valueOf(data.dadPoint));
        holder.momPoints.setText(String.valueOf(data.momPoint));

        return convertView;
    }

    private static final class ViewHolder {
        private RelativeLayout dateHeader;
        private TextView year, monthAndDay, pointsName, dadPoints, momPoints;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

}
