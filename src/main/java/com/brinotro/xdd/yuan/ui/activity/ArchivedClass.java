/*
 * Browses archived classes in two levels: first the archived years, then the class names of one
 * year. loadYears fills years from ClassDao and, when any exist, makes yearItems that same list;
 * YearAdapter renders yearItems. At level 1, setClassLevel and loadClasses add the chosen year's
 * class names to yearItems. Each onResume runs a ClassRequest for archivedYear under a progress
 * dialog. At level 1 the left title button restores the year list and saved title; at level 0 it
 * closes the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.Archived;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class ArchivedClass extends BaseActivity implements TitleActionBar.ButtonClickListener {
	YearAdapter yearAdapter;

	List<String> years;

	List<ClassEntity> classes;

	/**
	 * Backing list of the adapter; loadClasses appends to it without clearing it first.
	 */
	List<String> yearItems;

	private ListView archivedYearList;

	TextView noClassView;

	View lineView;

	private String savedTitle;

	/**
	 * 0 lists years, 1 lists classes; getView and the back button branch on it.
	 */
	int level;

	String archivedYear;

	// Switches to the class level of the list.
	static int setClassLevel(ArchivedClass activity) {
		activity.level = 1;
		return 1;
	}

	// Loads the classes of the chosen archived year into the list items.
	static void loadClasses(ArchivedClass activity) {
		// archivedYear must already be set, since it picks which classes ClassDao returns.
		activity.classes = ClassDao.getArchivedClasses(activity.archivedYear);
		if (activity.classes != null && activity.classes.size() != 0) {
			activity.noClassView.setVisibility(View.GONE);
			for (ClassEntity entity : activity.classes) {
				activity.yearItems.add(entity.name);
			}
		} else {
			activity.noClassView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archived_class_list_activity);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The inherited title is kept only when the intent carries extras; it is put back when
			// going from level 1 to level 0.
			savedTitle = title;
		}
		level = 0;
		archivedYear = null;
		// initTitleBar reads title, titlePicId and pendingTitle, so these must be set before it is
		// called.
		pendingTitle = getString(R.string.choose_archived_years);
		initTitleBar();
		this.archivedYearList = (ListView) this.findViewById(R.id.archived_year);
		this.noClassView = (TextView) this.findViewById(R.id.no_archived_class);
		this.lineView = this.findViewById(R.id.view_line);
		years = new ArrayList<String>();
		classes = new ArrayList<ClassEntity>();
		yearItems = new ArrayList<String>();
		// Runs before the adapter is built, because loadYears may replace yearItems and the
		// adapter keeps the list it is given.
		loadYears();
		yearAdapter = new YearAdapter(yearItems);
		archivedYearList.setAdapter(yearAdapter);
		archivedYearList.setOnItemClickListener(new ArchivedClassItemClickListener(this));

	}


	final void initTitleBar() {
		TitleActionBar actionBar1 = (TitleActionBar) findViewById(R.id.common_title);
		actionBar1.configure(3, title, titlePicId, pendingTitle,
				0, null, 0);
		actionBar1.setActionListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDialogContext();
	}

	final void getDialogContext() {
		// Runs on every resume; at level 0 archivedYear is null. The dialog is tied to the task
		// handle, which is also passed to addTask.
		TaskRunner.TaskHandle fr = TaskRunner.run(ClassRequest.forArchivedYear(archivedYear), new ArchivedClassLoadCallback(this));
		showTaskDialog(R.string.processing_setting_info, fr, true);
		addTask(fr);
	}

	final void loadYears() {
		years.clear();
		List<Archived> tempArchived = ClassDao.getArchivedYears();
		for (Archived entity : tempArchived) {
			years.add(entity.year);
		}
		// With no years, yearItems is left as it was and only the empty notice is shown.
		if (years == null || years.size() == 0) {
			noClassView.setVisibility(View.VISIBLE);
		} else {
			noClassView.setVisibility(View.GONE);
			yearItems = years;
		}
	}

	@Override
	public final void onButtonClicked(int btn) {
		// btn is 1-based, as in the title bar's other listeners; only the left target acts.
		switch (TitleActionBar.ClickTarget.values()[btn - 1]) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			if (level == 0) {
				finish();
			} else if (level == 1) {
				lineView.setVisibility(View.GONE);
				level = 0;
				pendingTitle = getString(R.string.choose_archived_years);
				title = savedTitle;
				initTitleBar();
				archivedYear = null;
				loadYears();
				// The adapter is pointed at yearItems again because loadYears may have replaced
				// that list.
				yearAdapter.setItems(yearItems);
				yearAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	final class ViewHolder {
		TextView yearText;
	}

	final class YearAdapter extends BaseAdapter {

		private List<String> items;

		public YearAdapter(List<String> items) {
			this.items = items;
		}

		public final void setItems(List<String> items) {
			this.items = items;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ArchivedClass.this)
						.inflate(R.layout.archived_class_item, null);
				holder.yearText = (TextView) convertView.findViewById(R.id.choose_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Returns the blank row when the list is empty.
			if (items.size() == 0) {
				return convertView;
			}
			String yearText = items.get(position);

			// At level 0 the year is formatted into the archived_year string; at level 1 the class
			// name is shown as it is.
			if (level == 0) {
				holder.yearText.setText(String.format(getString(R.string.archived_year), items
						.get(position)));
			} else {
				holder.yearText.setText(yearText);
			}

			// lineView belongs to the activity, so the row bound last decides it: with 3 items,
			// binding position 2 shows it, and a later bind of 0 or 1 hides it.
			if (position == items.size() - 1) {
				lineView.setVisibility(View.VISIBLE);
			} else {
				lineView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

}
