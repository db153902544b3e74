/*
 * Lists monthly check reports, one row per report, with the student name, the check-in day count
 * and the health day count. setReports copies the given list into the adapter's own list and sorts
 * it with the report type's comparator; getView binds rows from that list. It reuses the daily
 * check history row layout and always hides that layout's check icon. The detail arrow is visible
 * only for reports whose check-in count is nonzero.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.CheckMonthlyReport;
import com.brinotro.xdd.yuan.ui.activity.MonthlyCheckHistoryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MonthlyCheckHistoryAdapter extends BaseAdapter {

    /**
     * Owned copy that is never null, so getCount and getItem need no null guard.
     */
    private List<CheckMonthlyReport> reports = new ArrayList<CheckMonthlyReport>();
    
    private MonthlyCheckHistoryActivity activity;
    private LayoutInflater inflater;
    
    public MonthlyCheckHistoryAdapter(MonthlyCheckHistoryActivity activity) {
        super();
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * A null argument just empties the list. It does not call notifyDataSetChanged itself, so the
     * view redraws only when that is triggered.
     */
    public void setReports(List<CheckMonthlyReport> rs) {
        reports.clear();
        if (rs != null) {
            reports.addAll(rs);
        }
        Collections.sort(reports, CheckMonthlyReport.getComparator());
    }
    
    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.daily_check_history_list_item, null, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.daily_check_list__item_name);
            holder.signText = (TextView) convertView.findViewById(R.id.daily_check_list__item_sign);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_in_out_icon);
            holder.healthText = (TextView) convertView.findViewById(R.id.daily_check_list__item_check_health);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.daily_check_list__item_details_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        CheckMonthlyReport r = reports.get(position);
        if (r != null) {
            holder.nameText.setText(r.getStuName());
            holder.signText.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.GONE);
            // String.valueOf is required because setText with a bare int would treat the number as
            // a string resource id.
            holder.signText.setText(String.valueOf(r.getCheckInDays()));
            if (r.getCheckInDays() != 0) {
                holder.arrowIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space in the row layout.
                holder.arrowIcon.setVisibility(View.INVISIBLE);
            }
            // Same int-to-text conversion as the check-in count above.
            holder.healthText.setText(String.valueOf(r.getHealthDays()));
        }
        return convertView;
    }

    private static final class ViewHolder {

        private TextView nameText;
        private TextView signText;
        private ImageView checkIcon;
        private TextView healthText;
        private ImageView arrowIcon;

    }

}
