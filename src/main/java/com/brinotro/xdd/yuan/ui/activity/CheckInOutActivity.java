/*
 * Shows a class's students in a grid with a status icon each, and submits the ids of the selected
 * students as a check-in (type 1) or a check-out (any other type). onCreate takes the type and
 * class id from the intent, or from saved state when there is one, and picks the matching strings.
 * onResume registers a connectivity receiver and calls reloadData. reloadData either starts
 * LoadStudentsTask through TaskRunner or redraws from the lists already held. LoadStudentsTask
 * rebuilds students, selectedIds and submittedIds under the static lock. Saved state keeps all
 * three, with each student written as a JSON string.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassStudentRequest;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.HttpException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInOutActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance of this activity; it guards the students list and
	 * the selection while they are rebuilt, read or saved.
	 */
	final static Object lock = new Object();
	
	/**
	 * Status codes run from 1 to 4. A StudentItem's JSON stores its status as a zero-based index
	 * into VALUES.
	 */
	final static class CheckStatus {
		public static final int CHECKED = 1;
		public static final int UNCHECKED = 2;
		public static final int CHECKED_IN = 3;
		public static final int CHECKED_OUT = 4;
		private final static int[] VALUES = new int[] {
			CHECKED, UNCHECKED, CHECKED_IN, CHECKED_OUT,
		};
		
		/**
		 * Hands out a copy, so a caller that writes into the result cannot change the order that
		 * the JSON indexes depend on.
		 */
		public static int[] values() {
			return VALUES.clone();
		}
	}
	
	/**
	 * One grid cell's data. It round-trips through toJson and the String constructor when the
	 * activity state is saved and restored.
	 */
	final class StudentItem implements Serializable {
		public StudentItem() {
			
		}
		
		/**
		 * An unparsable string leaves userId null, and the restore loops then drop that item.
		 */
		public StudentItem(final String json) {
			final int[] values = CheckStatus.values();
			
			try {
				final JSONObject jo = new JSONObject(json);
				userId = jo.optString("id", "");
				iconUrl = jo.optString("icon", "");
				name = jo.optString("name", "");
				// A missing status reads as 0, which maps to VALUES[0] = CHECKED. A value outside
				// 0..3 leaves status at 0, which getView draws through its default branch as
				// checked.
				final int ord = jo.optInt("status", 0);
				if ((ord >= 0) && (ord < values.length)) {
					status = values[ord];
				}
			} catch (JSONException e) {
				userId = null;
			}
		}
		
		public final String toJson() {
			final JSONObject jo = new JSONObject();
			try {
				jo.put("id", userId);
				jo.put("icon", iconUrl);
				jo.put("name", name);
				// Stores the zero-based index. For example, CHECKED_IN (3) is written as 2, and
				// values[2] turns it back into CHECKED_IN when read.
				jo.put("status", status - CheckStatus.CHECKED);
				return jo.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public String userId;
		public String iconUrl;
		public String name;
		public int status;
	}
	
	public final class GridItemViewHolder {
		public ImageView icon;
		public ImageView statusIcon;
		public TextView nameView;
	}
	
	/**
	 * Keeps its own copy of the list, so changes to the activity's students show only after
	 * setStudents and notifyDataSetChanged.
	 */
	final class StudentGridAdapter extends BaseAdapter {
		private final List<StudentItem> students = new ArrayList<StudentItem>();
		
		private final Set<String> loadedIcons = new HashSet<String>();
		
		public final void setStudents(final List<StudentItem> students) {
			this.students.clear();
			this.students.addAll(students);
		}
		
		@Override
		public final int getCount() {
			return students.size();
		}
		
		@Override
		public final Object getItem(final int position) {
			return getStudent(position);
		}
		
		public final StudentItem getStudent(final int position) {
			return students.get(position);
		}
		
		@Override
		public final long getItemId(final int position) {
			return position;
		}
		
		/**
		 * Views are recycled: a new cell is inflated only when convertView is null, and its view
		 * references are cached in the tag so they need not be looked up again.
		 */
		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {
			final GridItemViewHolder holder;
			View v;
			if (convertView == null) {
				holder = new GridItemViewHolder();
				v = LayoutInflater.from(CheckInOutActivity.this).inflate(R.layout.check_in_out_grid_item, null);
				holder.icon = (ImageView) v.findViewById(R.id.check_in_out_grid_item_icon);
				holder.statusIcon = (ImageView) v.findViewById(R.id.check_in_out_grid_item_status);
				holder.nameView = (TextView) v.findViewById(R.id.check_in_out_grid_item_name);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (GridItemViewHolder) v.getTag();
			}
			
			final StudentItem si = getStudent(position);
			
			// Shows the default user icon until the cached or downloaded image is ready.
			ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), si.iconUrl,
					ImageRequest.ImageSize.MEDIUM, holder.icon, CheckInOutActivity.this,
					R.drawable.user_icon_default);
			loadedIcons.add(si.iconUrl);
			
			EmotionHelper.setEmoticonText(holder.nameView, si.name);
			
			int resId;
			// Any status not listed here, including 0 and CHECKED, falls to the checked icon.
			switch (si.status) {
			case CheckStatus.UNCHECKED :
				resId = R.drawable.check_in_out_unchecked;
				break;
			case CheckStatus.CHECKED_IN :
				resId = R.drawable.check_in_out_checked_in;
				break;
			case CheckStatus.CHECKED_OUT :
				resId = R.drawable.check_in_out_checked_out;
				break;
			case CheckStatus.CHECKED :
			default :
				resId = R.drawable.check_in_out_checked;
				break;
			};
			holder.statusIcon.setImageResource(resId);
			
			return v;
		}
	}
	
	/**
	 * Set true by LoadStudentsTask when any request throws HttpException. While it is true,
	 * reloadData fetches again and updateViews leaves the screen as it is.
	 */
	boolean loadFailed = false;
	
	final ArrayList<StudentItem> students = new ArrayList<StudentItem>();
	
	/**
	 * Ids the user has ticked and not yet submitted. A non-empty set enables the title bar's
	 * finish action and makes the back key ask for confirmation.
	 */
	Set<String> selectedIds = new HashSet<String>();
	
	/**
	 * Ids the server already reports as done for the current mode. The task trims it to the
	 * class's current students, so its size can be compared with the students list.
	 */
	private ArrayList<String> submittedIds = new ArrayList<String>();
	
	private GridView gridView;
	
	StudentGridAdapter adapter;
	
	private TextView emptyView;

	/**
	 * 1 means check-in. Any other value selects the check-out strings, requests and statuses.
	 */
	int type;
	
	String classId;
	private String className;
	
	private int selectedDescRes;
	int submittedRes;
	
	private int confirmTitleRes;
	private int confirmMessageRes;
	
	TextView descView;
	
	TitleActionBar titleBar;
	
	private int allDescRes;
	
	private final BroadcastReceiver receiver = new ConnectivityReceiver();
	
	/**
	 * Dialog id 9 is the submit confirmation. Errors from showDialog are swallowed, so a failure
	 * to show the dialog does nothing.
	 */
	final void showConfirmDialog() {
		try {
			showDialog(9);
		} catch (Exception e) {
			
		}
	}
	
	final void submitSelected() {
		if (selectedIds.size() != 0) {
			// The selection set is copied into a new list, so the request does not see later
			// changes to selectedIds. Type 1 uses ofUserIds; every other type uses
			// ofUserIdsWithType.
			TaskRunner.run(type == 1
					? ClassStudentRequest.ofUserIds(classId, new ArrayList<String>(selectedIds))
					: ClassStudentRequest.ofUserIdsWithType(classId, new ArrayList<String>(selectedIds)),
					new CheckInOutSubmitCallback(this));
		} else {
			toaster.showResMessage(R.string.check_in_out_no_student_selected, 0);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_out_activity);
		
		int titleRes, finishRes;
		
		// All setup depends on the layout having been set. If contentViewFailed is true, no views
		// or fields are set up.
		if (!contentViewFailed) {
			type = getIntent().getIntExtra("com.brinotro.xdd.yuan.Type", 1);
			classId = getIntent().getStringExtra("com.brinotro.xdd.yuan.String");
			
			// Saved state overrides the intent extras, so a recreated screen keeps its mode,
			// class, selection and student list without waiting for a reload.
			if (savedInstanceState != null) {
				type = savedInstanceState.getInt("com.brinotro.xdd.yuan.Type", 1);
				classId = savedInstanceState.getString("com.brinotro.xdd.yuan.String");
				
				final ArrayList<String> toAdd = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.submitted_ids");
				if (toAdd != null) {
					submittedIds = toAdd;
				}
				
				final ArrayList<String> sel_ids = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.selected_ids");
				if (sel_ids != null) {
					selectedIds.addAll(sel_ids);
				}
				
				final ArrayList<String> student_list = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.student_list");
				synchronized (lock) {
					if ((student_list != null) && (student_list.size() > 0)) {
						students.clear();
						StudentItem si;
						for (String json : student_list) {
							si = new StudentItem(json);
							if ((si.userId != null) && (si.userId.length() > 0)) {
								students.add(si);
							}
						}
					}
				} // synchronized (lock)
			}
			
			// The class id is checked only after the restore, so a value from either the intent or
			// the saved state is accepted.
			if ((classId == null) || (classId.length() <= 0)) {
				Toast.makeText(this, "Class id is null.", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			
			final ClassEntity ce = ClassDao.getClassById(classId);
			if (ce != null) {
				className = ce.name;
			} else {
				className = "";
			}
			
			// Type 1 selects the check_in_* strings; every other type selects the check_out_*
			// strings.
			if (type == 1) {
				titleRes = R.string.check_in_title;
				selectedDescRes = R.string.check_in_desc_selected_format;
				submittedRes = R.string.check_in_submitted;
				
				confirmTitleRes = R.string.check_in_confirm_title;
				confirmMessageRes = R.string.check_in_confirm_message_format;
				
				allDescRes = R.string.check_in_desc_all;
				
				finishRes = R.string.check_in_done;
			} else {
				titleRes = R.string.check_out_title;
				selectedDescRes = R.string.check_out_desc_selected_format;
				submittedRes = R.string.check_out_submitted;
				
				confirmTitleRes = R.string.check_out_confirm_title;
				confirmMessageRes = R.string.check_out_confirm_message_format;
				
				allDescRes = R.string.check_out_desc_all;
				
				finishRes = R.string.check_out_done;
			}
			
			pendingTitle = getString(titleRes);
			titleBar = (TitleActionBar) findViewById(R.id.check_in_out_title_bar);
			titleBar.configure(1,
					null, R.drawable.ic_menu, pendingTitle, 0, getString(finishRes), 0);
			// Stays disabled until reloadData or a selection finds at least one selected student.
			titleBar.setRightEnabled(false);
			titleBar.setActionListener(new CheckInOutActionListener(this));
			
			descView = (TextView) findViewById(R.id.check_in_out_desc);
			descView.setText(R.string.check_in_out_loading);
			
			emptyView = (TextView) findViewById(R.id.check_in_out_empty);
			
			gridView = (GridView) findViewById(R.id.check_in_out_grid_view);
			adapter = new StudentGridAdapter();
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new CheckInOutItemClickListener(this));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and removed in onPause, so connectivity changes trigger reloads only
		// while the screen is in front.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		
		reloadData();
	}
	
	@Override
	public void onPause() {
		// unregisterReceiver throws if the receiver is not registered; catching it keeps onPause
		// from failing in that case.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		savedInstanceState.putInt("com.brinotro.xdd.yuan.Type", type);
		savedInstanceState.putString("com.brinotro.xdd.yuan.String", classId);
		
		// Empty collections are not written. The restore code treats a missing key as empty.
		if (selectedIds.size() > 0) {
			savedInstanceState.putStringArrayList("com.brinotro.xdddev.check_in_out_activity.selected_ids",
					new ArrayList<String>(selectedIds));
		}
		
		if (submittedIds.size() > 0) {
			savedInstanceState.putStringArrayList("com.brinotro.xdddev.check_in_out_activity.submitted_ids", submittedIds);
		}
		
		// save student list
		synchronized (lock) {
			int total;
			if ((total = students.size()) > 0) {
				final ArrayList<String> alis = new ArrayList<String>();
				StudentItem si;
				String json;
				for (int i = 0; i < total; ++i) {
					si = students.get(i);
					if (si == null) {
						return;
					}
					
					json = si.toJson();
					alis.add(json);
				}
				savedInstanceState.putStringArrayList("com.brinotro.xdddev.check_in_out_activity.student_list", alis);
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		type = savedInstanceState.getInt("com.brinotro.xdd.yuan.Type", 1);
		classId = savedInstanceState.getString("com.brinotro.xdd.yuan.String");
		
		submittedIds = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.submitted_ids");
		if (submittedIds == null) {
			submittedIds = new ArrayList<String>();
		}
		
		final ArrayList<String> sel_ids = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.selected_ids");
		if (sel_ids != null) {
			selectedIds = new HashSet<String>(sel_ids);
		} else {
			selectedIds = new HashSet<String>();
		}
		
		// load student list
		final ArrayList<String> student_list = savedInstanceState.getStringArrayList("com.brinotro.xdddev.check_in_out_activity.student_list");
		synchronized (lock) {
			if ((student_list != null) && (student_list.size() > 0)) {
				students.clear();
				StudentItem si;
				for (String json : student_list) {
					si = new StudentItem(json);
					if ((si.userId != null) && (si.userId.length() > 0)) {
						students.add(si);
					}
				}
			}
		} // synchronized (lock)
	}
	
	/**
	 * Builds the confirmation text. The arguments are the class name, the total, the count that is
	 * neither selected nor submitted, and the selected count. For example, 10 students, 3 selected
	 * and 2 submitted give 10, 5 and 3.
	 */
	private SpannableString getDialogContext() {
		final SpannableString ret;
		
		synchronized (lock) {
			final int total = students.size();
			final int selcnt = selectedIds.size();
			final int othercnt = total - selectedIds.size() - submittedIds.size();
			
			ret = EmotionHelper.buildEmoticonText(getString(confirmMessageRes,
					className, total, othercnt, selcnt), 28F);
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with an unsubmitted selection first shows dialog 10, which asks whether to leave
		// or stay.
		if (selectedIds.size() > 0) {
			try {
				showDialog(10);
			} catch (Exception e) {
				
			}
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Android builds each managed dialog once and reuses it, so the counts in the messages here
	 * are correct only for the first time it is shown.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		if (id == 9) {
			return new AlertDialog.Builder(this)
					.setTitle(confirmTitleRes)
					.setMessage(getDialogContext())
					.setPositiveButton(R.string.common_confirm,
							new CheckInOutConfirmDialogListener(this))
					.setNegativeButton(R.string.common_cancel,
							new CheckInOutCancelDialogListener(this))
							.create();
		}
		if (id == 10) {
			return new AlertDialog.Builder(this)
					.setTitle(confirmTitleRes)
					.setMessage(getString(R.string.check_in_out_exit_confirm_format, selectedIds.size()))
					.setPositiveButton(R.string.check_in_out_i_will_leave,
							new CheckInOutExitDialogListener(this))
					.setNegativeButton(R.string.check_in_out_stay_here,
							new CheckInOutDismissDialogListener(this))
							.create();
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog d) {
		AlertDialog dlg;
		
		if (id == 9) {
			dlg = (AlertDialog) d;
			if (dlg != null) {
				dlg.setMessage(getDialogContext());
			}
		} else if (id == 10) {
			dlg = (AlertDialog) d;
			if (dlg != null) {
				dlg.setMessage(getString(R.string.check_in_out_exit_confirm_format, selectedIds.size()));
			}
		} else {
			super.onPrepareDialog(id, d);
		}
	}
	
	/**
	 * Chooses among three screens: the empty view when there are no students, the all-done text
	 * when every student is submitted, and otherwise the counts. If the last load failed, nothing
	 * is changed.
	 */
	final void updateViews() {
		if (!loadFailed) {
			if (students.size() == 0) {
				// no content
				descView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else if (submittedIds.size() == students.size()) {
				descView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				descView.setText(allDescRes);
			} else {
				descView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				
				final int selcnt = selectedIds.size();
				final int subcnt = submittedIds.size();
				// Counts students not yet submitted. For example, 10 students, 2 submitted and 3
				// selected give the format arguments 8 and 3.
				final int othercnt = students.size() - subcnt;
				
				descView.setText(Html.fromHtml(getString(selectedDescRes, othercnt, selcnt)));
			}
		}
	}
	
	private void reloadData() {
		// A fresh fetch runs only when there is nothing to show or the last load failed. Otherwise
		// the held data is redrawn, so a restored screen or a resume after success does not go
		// back to the network.
		if ((students.size() == 0) || loadFailed) {
			showTaskDialog(R.string.check_in_out_loading,
					TaskRunner.run(new LoadStudentsTask(),
							new CheckInOutLoadCallback(this)), true);
		} else {
			synchronized (lock) {
				updateViews();
				
				if (selectedIds.size() > 0) {
					titleBar.setRightEnabled(true);
				} else {
					titleBar.setRightEnabled(false);
				}
				
				// The lock is held while the adapter copies the list, so it never copies a
				// half-built list.
				adapter.setStudents(students);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private final class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean noConnectivity =
						intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				// Each connectivity change that leaves a connection calls reloadData. That fetches
				// again only when the list is empty or the last load failed.
				if (!noConnectivity) {
					reloadData();
				}
			}
		}
	}

	/**
	 * Runs up to three requests in order: the class list, the check status, and then, in check-out
	 * mode, the student ids. Each request runs only if the one before it succeeded.
	 */
	private final class LoadStudentsTask extends BackgroundTask {
		@Override
		public final void execute() throws Exception {
			// Cleared at the start so that a successful retry after a failure lets updateViews
			// draw again.
			loadFailed = false;
			
			StudentRequest req_students;
			ClassStudentRequest req_tmp;
			
			req_students = StudentRequest.createClassList(classId);
			try {
				req_students.execute();
			} catch (HttpException he) {
				loadFailed = true;
			}
			
			ArrayList<String> checked = null;
			if (!loadFailed) {
				req_tmp = ClassStudentRequest.ofCheckStatus(classId);
				try {
					req_tmp.execute();
					checked = new ArrayList<String>(req_tmp.getUserIds());
				} catch (HttpException he) {
					loadFailed = true;
				}
			}
			if (checked == null) {
				checked = new ArrayList<String>();
			}
			
			// In check-in mode the check-status ids count as already submitted. In check-out mode
			// they stay in checked and are used for preselection, while the ofStudents ids count
			// as already submitted.
			if (type == 1) {
				submittedIds = checked;
			} else {
				ArrayList<String> checkedIn = null;
				if (!loadFailed) {
					req_tmp = ClassStudentRequest.ofStudents(classId);
					try {
						req_tmp.execute();
						checkedIn = new ArrayList<String>(req_tmp.getUserIds());
					} catch (HttpException he) {
						loadFailed = true;
					}
				}
				if (checkedIn == null) {
					submittedIds = new ArrayList<String>();
				} else {
					submittedIds = checkedIn;
				}
			}
			
			// The lock is held only while the lists are rebuilt, so the UI thread never waits on the
			// network. Students and selection are cleared first, so a failed load leaves no stale
			// items behind.
			synchronized (lock) {
				students.clear();
				selectedIds.clear();
				
				// With nothing submitted yet, the students are preselected: everyone in check-in
				// mode unless a request failed, and only the ids in checked in check-out mode.
				final boolean isFirstTime = submittedIds.size() == 0;
				final List<String> currentIds = new ArrayList<String>();
				// build up data
				for (final Student student : StudentDao.findClassStudents(classId)) {
					final User user = UserDao.getUser(student.userId);
					final StudentItem si = new StudentItem();
					
					currentIds.add(student.userId);
					si.userId = student.userId;
					si.iconUrl = user.icon;
					si.name = user.getFullName();
					
					if (isFirstTime) {
						if (type == 1) {
							// checked in by default
							if (!loadFailed) {
								si.status = CheckStatus.CHECKED;
								selectedIds.add(student.userId);
							} else {
								si.status = CheckStatus.UNCHECKED;
							}
						} else {
							if (checked.contains(si.userId)) {
								si.status = CheckStatus.CHECKED;
								selectedIds.add(student.userId);
							} else {
								si.status = CheckStatus.UNCHECKED;
							}
						}
					} else {
						if (type == 1) {
							// already checked in
							if (submittedIds.contains(si.userId)) {
								si.status = CheckStatus.CHECKED_IN;
							} else {
								si.status = CheckStatus.UNCHECKED;
							}
						} else {
							// In check-out mode, a student already checked out shows CHECKED_OUT.
							// Otherwise a student in checked stays preselected, and everyone else
							// shows as unchecked.
							if (submittedIds.contains(si.userId)) {
								si.status = CheckStatus.CHECKED_OUT;
							} else if (checked.contains(si.userId)) {
								si.status = CheckStatus.CHECKED;
								selectedIds.add(student.userId);
							} else {
								si.status = CheckStatus.UNCHECKED;
							}
						}
					}
					
					students.add(si);
				}
				
				// Drops submitted ids that are not among the current students, so updateViews's
				// size comparison works. For example, submitted {a, b, x} with students a and b
				// becomes {a, b}, and 2 == 2 shows the all-done text.
				final List<String> toRemove = new ArrayList<String>();
				for (final String id : submittedIds) {
					if (!currentIds.contains(id)) {
						toRemove.add(id);
					}
				}
				submittedIds.removeAll(toRemove);
			}
		}
	}
}
