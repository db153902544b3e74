/*
 * Shows daily health check reports, one row per report, with the user's name, check-in state and a
 * colour-coded health status. setReports copies the reports and sorts them with the entity's
 * comparator. getView reads them by position and looks up each user's name through UserDao. Status
 * colours are read once from application resources in the constructor and reused for every row.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.DailyCheckHistoryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 健康填报记录适配器
 * 
 */
public final class DailyCheckHistoryAdapter extends BaseAdapter {

    private DailyCheckHistoryActivity activity;

    private LayoutInflater inflater;

    private List<CheckDailyReport> reports = new ArrayList<CheckDailyReport>();

    /**
     * Resolved once in the constructor so getView does not fetch colours from resources for each
     * row.
     */
    private final int healthyColor;

    private final int observeColor;

    private final int medicineColor;

    /**
     * Colours come from the application context, while the inflater uses the activity.
     */
    public DailyCheckHistoryAdapter(DailyCheckHistoryActivity aty) {
        this.activity = aty;
        this.inflater = LayoutInflater.from(activity);
        Resources resources = XddApp.appContext.getResources();
        healthyColor = resources.getColor(R.color.health_check_healthy);
        observeColor = resources.getColor(R.color.health_check_observe);
        medicineColor = resources.getColor(R.color.health_check_medicine);
    }

    /**
     * A null list leaves the adapter empty. Sorting happens on the adapter's own copy, so the
     * caller's list order is untouched; the caller must still notify a data change for the view to
     * redraw.
     */
    public final void setReports(List<CheckDailyReport> reports) {
        this.reports.clear();
        if (reports != null) {
            this.reports.addAll(reports);
        }
        Collections.sort(this.reports, CheckDailyReport.getComparator());
    }

    @Override
    public final int getCount() {
        return reports.size();
    }

    @Override
    public final Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DailyCheckViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DailyCheckViewHolder();
            convertView = inflater.inflate(R.layout.daily_check_history_list_item, null, false);
            viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.daily_check_list__item_name);
            viewHolder.signLabel = (TextView) convertView.findViewById(R.id.daily_check_list__item_sign);
            viewHolder.checkInIcon = (ImageView) convertView.findViewById(R.id.check_in_out_icon);
            viewHolder.healthStatusLabel = (TextView) convertView
                    .findViewById(R.id.daily_check_list__item_check_health);
            viewHolder.detailsArrow = (ImageView) convertView
                    .findViewById(R.id.daily_check_list__item_details_arrow);
            // The holder rides in the tag so recycled rows skip the view lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DailyCheckViewHolder) convertView.getTag();
        }

        CheckDailyReport report = reports.get(position);
        // A null entry returns the row as it was last bound.
        if (report == null) {
            return convertView;
        }
        // 姓名从对应的用户中获取
        User user = UserDao.getUser(report.userId);
        String name = user.getFullName();
        viewHolder.nameLabel.setText(name);
        // The sign label is always hidden in this list.
        viewHolder.signLabel.setVisibility(View.GONE);
        // A check-in time of zero milliseconds counts as not checked in: the unchecked icon shows
        // and the details arrow turns INVISIBLE, keeping its space so rows stay aligned.
        if (report.getCheckInDate().getTimeInMillis() != 0) {
        	viewHolder.checkInIcon.setVisibility(View.VISIBLE);
        	viewHolder.checkInIcon.setImageResource(R.drawable.check_in_out_checked_in);
            viewHolder.detailsArrow.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.checkInIcon.setVisibility(View.VISIBLE);
            viewHolder.detailsArrow.setVisibility(View.INVISIBLE);
            viewHolder.checkInIcon.setImageResource(R.drawable.check_in_out_unchecked);
        }
        viewHolder.healthStatusLabel.setText(report.getStatus());
        // The status is matched against the localised strings in the activity's resources, so it
        // must hold the same display text. The value "--" is drawn gray, and any other value keeps
        // the text colour the row already had.
        if (report.getStatus().equals(activity.getResources().getString(R.string.check_health_status_healthy))) {
            viewHolder.healthStatusLabel.setTextColor(healthyColor);
        } else if (report.getStatus().equals(
                activity.getResources().getString(R.string.check_health_status_observe))) {
            viewHolder.healthStatusLabel.setTextColor(observeColor);
        } else if (report.getStatus().equals(
                activity.getResources().getString(R.string.check_health_status_medicine))) {
            viewHolder.healthStatusLabel.setTextColor(medicineColor);
        } else if (report.getStatus().equals("--")) {
            viewHolder.healthStatusLabel.setText("--");
            viewHolder.healthStatusLabel.setTextColor(Color.GRAY);
        }
        return convertView;
    }

    private final static class DailyCheckViewHolder {
        private TextView nameLabel;

        private TextView signLabel;

        private ImageView checkInIcon;

        private TextView healthStatusLabel;

        private ImageView detailsArrow;
    }
}
