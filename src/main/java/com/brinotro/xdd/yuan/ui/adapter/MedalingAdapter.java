/*
 * Lists medal award records, each with its star rating, sender, description and relative time,
 * loaded in batches. setMedalings replaces the list, appendMedalings adds to its end, and
 * getLastCreateTime reports the creation time of the last record.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.Medaling;
import com.brinotro.xdd.yuan.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public final class MedalingAdapter extends BaseAdapter {
	
	/**
	 * Both formats are loaded once when the class initialises, so XddApp.appContext must already
	 * be set; each is filled with a single argument in getView.
	 */
	private static final String teacherFormat = XddApp.appContext.getString(R.string.medaling_item_teacher_format);
	private static final String classFormat = XddApp.appContext.getString(R.string.medaling_item_class_format);
	
	private List<Medaling> medalings = new ArrayList<Medaling>();
	private String className;
	private String teacherName;
	
	public MedalingAdapter(String teacherName, String className) {
		this.className = className;
		this.teacherName = teacherName;
	}
	
	public void setMedalings(List<Medaling> meds) {
		// A null or empty list leaves the current records in place rather than clearing them.
		if (meds == null || meds.size() <= 0) return;
		medalings.clear();
		medalings.addAll(meds);
	}
	
	public void appendMedalings(List<Medaling> meds) {
		if (meds == null || meds.size() <= 0) {
			return;
		}
		// Adding at size() is the same as appending to the end.
		medalings.addAll(medalings.size(), meds);
	}
	
	public long getLastCreateTime() {
		// Returns -1 when there are no records; otherwise it gives the last record's createAt in
		// milliseconds.
		if (medalings.size() == 0) {
			return -1;
		} else {
			return medalings.get(medalings.size() - 1).createAt.getTimeInMillis();
		}
	}

	@Override
	public int getCount() {
		return medalings.size();
	}

	public Medaling getMedalingAt(int position) {
		return medalings.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getMedalingAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedalingViewHolder holder; 
		if (convertView == null) {
			convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.medaling_list_item, null);
			holder = new MedalingViewHolder(); 
			holder.teacherText = (TextView) convertView.findViewById(R.id.item_teacher);
			holder.classText = (TextView) convertView.findViewById(R.id.item_class);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.item_rating_bar);
			convertView.setTag(holder);
		} else {
			holder = (MedalingViewHolder) convertView.getTag();
		}
		
		// Every view is set on each bind, so a recycled row keeps nothing from its previous
		// record.
		Medaling med = getMedalingAt(position);
		holder.ratingBar.setRating((float) med.star);
		holder.teacherText.setText(String.format(teacherFormat, med.senderName));
		holder.classText.setText(String.format(classFormat, med.desc));
		holder.timeText.setText(DateUtil.formatRelativeTime(med.createAt));
		
		return convertView;
	}

	private final class MedalingViewHolder {
		TextView teacherText;
		TextView classText;
		TextView timeText;
		RatingBar ratingBar;
	}
}
