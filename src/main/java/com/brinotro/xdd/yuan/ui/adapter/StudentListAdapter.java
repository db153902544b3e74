/*
 * Backs a list screen that shows either the staff of a school or the students of a class, one row
 * per entry, ordered by pinyin. For staff, loadUsers reads the school's members and fills items
 * directly. For students, loadStudents builds rows for a class and returns them, and the caller
 * then passes that list to setItems, which sorts it into items. getView picks a layout and fills
 * it according to listType: 1 shows a student with both parents' numbers, passwords and mobiles,
 * while 0 and 2 show a staff member with a role label. A static LOCK guards items in the loading,
 * count and lookup methods.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.StudentListActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSegmenter.SegmentResult;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudentListAdapter extends BaseAdapter {

	/**
	 * Raw result of the last loadStudents call; getStudentCount reports its size, which is
	 * separate from the number of rows in items.
	 */
	private List<Student> students;

	/**
	 * Raw result of the last loadUsers call, cleared before it is replaced; getUserCount reports
	 * its size.
	 */
	private List<User> users;

	/** 拼音排序用 */
	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Receives delete requests and is passed to the image loader when avatars are shown.
	 */
	private final StudentListActivity activity;

	// 1 为学生列表，0 和 2 为员工列表
	private int listType = -1;

	/**
	 * Static, so one lock is shared by every adapter instance; it guards items during loading and
	 * sorting and in getCount and getItem.
	 */
	private final static Object LOCK = new Object();

	/**
	 * Read by getView on each bind, so a change shows only when rows are drawn again; setDeletable
	 * does not refresh the list itself.
	 */
	private boolean deletable = false;

	/**
	 * Captured once at construction; getView compares each staff row's id with it so the current
	 * user never gets a delete button.
	 */
	private final Profile profile = ProfileStore.getCurrentProfile();
	
	/**
	 * Caches the views of one row. The two layouts give some fields different meanings: in the
	 * staff layout icode holds the user's number, dadPassword the initial password and userName
	 * the role label, while in the student layout icode and dadPassword hold the father's number
	 * and password.
	 */
	private final class StudentListHolder {

		View itemView;

		TextView nameView;

		ImageView icon;

		ImageView deleteButton;
		TextView dadPassword;

		TextView userName;
		TextView icode;
		TextView monNumber;
		TextView monPassword;
		TextView momMobile;
		TextView dadMobile;
		TextView momSmsMobile;
		TextView dadSmsMobile;

		View separator;

	}

	/**
	 * Flat row model filled by either loader: loadUsers sets only the member's own fields, while
	 * loadStudents also sets parent fields when the student has parent ids, storing missing parent
	 * mobiles as empty strings.
	 */
	public static final class StudentListItem {

		public String userId;

		public String studentName;

		String doudouNo;

		String icon;

		String dadDoudouNo;

		String momDoudouNo;

		String dadPasswd;

		String momPasswd;

		String dadMobile;

		String momMobile;

		String dadExtMobile;

		public String dadUserId;

		public String momUserId;

		int gender;

		String fullName;

		String initialPasswd;
		int who;

	}

	/**
	 * Bound to one row's user id; a click only asks the activity to show its delete confirmation
	 * for that id.
	 */
	public final class DeleteClickListener implements View.OnClickListener {
		private final String userId;
		private boolean admin = false;

		public DeleteClickListener(String userId, Boolean isAdmin) {
			this.userId = userId;
			this.admin = isAdmin;
		}

		@Override
		public final void onClick(View v) {
			activity.showDeleteConfirm(userId);
		}
	}

	public StudentListAdapter(StudentListActivity activity, int type) {
		this.activity = activity;
		this.listType = type;
	}

	/**
	 * Replaces the rows with one per school member, then sorts them. Each map uses the keys "user"
	 * and "pinyin", the same shape loadStudents produces, so setItems and getView treat rows from
	 * both loaders alike.
	 */
	public final void loadUsers(String schoolId) {
		synchronized (LOCK) {

			// The old list object is emptied before the reference is replaced, so anything still
			// holding it sees it empty.
			if (users != null) {
				users.clear();
			}

			users = UserDao.getSchoolMembers(schoolId);

			items.clear();
			StudentListItem item;
			Map<String, Object> map;
			for (User user : users) {
				item = new StudentListItem();
				item.userId = user.id;
				item.doudouNo = user.doudouNo;
				item.fullName = user.getFullNameAndMemoName();
				item.icon = user.icon;
				item.initialPasswd = user.initialPasswd;
				item.gender = user.gender;
				// A second lookup per member, used only for the role code that getView turns into
				// a label.
				item.who = UserDao.getUser(item.userId).who;
				map = new HashMap<String, Object>();
				map.put("user", item);
				// The pinyin segmentation of the full name is the sort key for staff rows.
				SegmentResult segPinyin = PinyinSegmenter.segment(item.fullName);
				map.put("pinyin", segPinyin);
				items.add(map);
			}
			// Sorting is skipped for zero or one row; otherwise entries whose key does not start
			// with a letter are moved after the lettered ones.
			if (items.size() > 1) {
				Collections.sort(items, new PinyinSorter.PinyinComparator());
				PinyinSorter.moveNonLetterKeysToEnd(items);
			}
		}
	}

	/**
	 * Builds, but does not install, one row per student of the class; only the students field is
	 * updated here, so the result must go through setItems before getView shows it. Student rows
	 * are sorted by the student's name, not by the account's full name.
	 */
	public final List<Map<String, Object>> loadStudents(String classId) {

		List<Map<String, Object>> stds = new ArrayList<Map<String, Object>>();

		StudentListItem item;
		Map<String, Object> map;
		User user;
		User daduser;
		User momuser;
		students = StudentDao.findByClass(classId);

		for (Student student : students) {
			map = new HashMap<String, Object>();
			item = new StudentListItem();
			item.userId = student.userId;
			item.studentName = student.name;

			user = UserDao.getUser(student.userId);
			item.doudouNo = user.doudouNo;
			item.fullName = user.getFullNameAndMemoName();
			item.icon = user.icon;
			item.initialPasswd = user.initialPasswd;
			item.who = user.who;
			item.gender = user.gender;

			// Both parent ids are copied when the father exists; the mother's block below also
			// covers the case where only she does.
			if (student.dadUserId != null) {
				item.dadUserId = student.dadUserId;
				item.momUserId = student.momUserId;

				daduser = UserDao.getUser(item.dadUserId);
				item.dadDoudouNo = daduser.doudouNo;
				item.dadPasswd = daduser.initialPasswd;
				item.dadExtMobile = daduser.extMobile;
				// A null or empty mobile is stored as an empty string, so the father's mobile is
				// never null once this block runs.
				if (daduser.mobile != null && daduser.mobile.length() > 0) {
					item.dadMobile = daduser.mobile;
				} else {
					item.dadMobile = "";
				}

			}

			if (student.momUserId != null) {
				item.momUserId = student.momUserId;

				momuser = UserDao.getUser(item.momUserId);
				item.momDoudouNo = momuser.doudouNo;
				item.momPasswd = momuser.initialPasswd;
				if (momuser.mobile != null && momuser.mobile.length() > 0) {
					item.momMobile = momuser.mobile;
				} else {
					item.momMobile = "";
				}

			}

			map.put("user", item);
			SegmentResult segPinyin = PinyinSegmenter.segment(item.studentName);
			map.put("pinyin", segPinyin);
			stds.add(map);
		}
		return stds;
	}

	/**
	 * Installs rows built by loadStudents and sorts them the same way loadUsers does, under the
	 * shared lock.
	 */
	public final void setItems(List<Map<String, Object>> stds) {
		synchronized (LOCK) {
			this.items.clear();

			this.items.addAll(stds);
			if (items.size() > 1) {
				Collections.sort(items, new PinyinSorter.PinyinComparator());
				PinyinSorter.moveNonLetterKeysToEnd(items);
			}
		}
	}

	public final void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	@Override
	public int getCount() {
		synchronized (LOCK) {
			return items.size();
		}
	}

	/**
	 * Counts the last loaded students, not the rows currently in items.
	 */
	public final int getStudentCount() {
		return students == null ? 0 : students.size();
	}

	public final int getUserCount() {
		return users == null ? 0 : users.size();
	}

	/**
	 * Returns the row map, or null for a position outside the current rows instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		synchronized (LOCK) {
			Object ret = null;
			if (position < 0 || position >= items.size()) {
				return ret;
			}
			ret = items.get(position);
			return ret;

		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a layout only when no view is being recycled and keeps its views in a holder tag,
	 * then fills the row from the "user" entry of the map at that position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StudentListHolder holder;

		if (convertView == null) {
			View tempView;

			// Types 0 and 2 inflate the staff layout; 1 and any other value inflate the student
			// layout.
			switch (listType) {
			case 0:
			case 2:
				tempView = LayoutInflater.from(XddApp.appContext).inflate(
						R.layout.staff_list_item, parent, false);
				holder = new StudentListHolder();
				assert tempView != null;

				holder.itemView = tempView.findViewById(R.id.item_student_view);

				holder.userName = (TextView) tempView
						.findViewById(R.id.item_user_name);

				holder.icode = (TextView) tempView.findViewById(R.id.item_icode);

				holder.nameView = (TextView) tempView
						.findViewById(R.id.item_student_name);

				holder.icon = (ImageView) tempView
						.findViewById(R.id.item_user_icn);

				holder.separator = tempView.findViewById(R.id.item_seperator);
				holder.dadPassword = (TextView) tempView
						.findViewById(R.id.item_password);

				holder.deleteButton = (ImageView) tempView
						.findViewById(R.id.item_btn_delete);
				break;

			case 1:
			default:
				tempView = LayoutInflater.from(XddApp.appContext).inflate(
						R.layout.student_list_item, parent, false);
				holder = new StudentListHolder();
				assert tempView != null;
				holder.itemView = tempView.findViewById(R.id.item_student_view);
				holder.nameView = (TextView) tempView
						.findViewById(R.id.item_student_name);

				holder.icode = (TextView) tempView
						.findViewById(R.id.tv_item_dad_num);
				holder.dadPassword = (TextView) tempView
						.findViewById(R.id.tv_item_dad_pwd);
				holder.monNumber = (TextView) tempView
						.findViewById(R.id.tv_item_mon_num);
				holder.monPassword = (TextView) tempView
						.findViewById(R.id.tv_item_mon_pwd);

				holder.dadMobile = (TextView) tempView
						.findViewById(R.id.tv_item_dad_mobile);
				holder.momMobile = (TextView) tempView
						.findViewById(R.id.tv_item_mom_mobile);
				holder.dadSmsMobile = (TextView) tempView
						.findViewById(R.id.tv_item_dad_sms_mobile);
				holder.momSmsMobile = (TextView) tempView
						.findViewById(R.id.tv_item_mom_sms_mobile);

				holder.icon = (ImageView) tempView
						.findViewById(R.id.item_user_icn);

				holder.deleteButton = (ImageView) tempView.findViewById(R.id.item_btn_delete);


				holder.separator = tempView.findViewById(R.id.item_seperator);
				break;
			}

			convertView = tempView;
			convertView.setTag(holder);
		} else {

			holder = (StudentListHolder) convertView.getTag();
		}

		StudentListItem student = (StudentListItem) items.get(position).get(
				"user");

		// A row map with no "user" entry is kept in the list but collapsed.
		if (student == null) {
			holder.itemView.setVisibility(View.GONE);
			return convertView;
		}

		holder.itemView.setVisibility(View.VISIBLE);

		int itemViewBackgroundResId;

		int seperatorResId;

		int count = getCount();

		// Row shading: a single row is light, two rows are both dark, and longer lists alternate
		// starting with dark. For example, with 3 rows, positions 0 and 2 are dark and position 1
		// is light.
		if (count == 1) {
			itemViewBackgroundResId = R.color.school_list_item_bg_light;
			seperatorResId = R.drawable.school_item_seperator_light;
		} else if (count == 2) {
			itemViewBackgroundResId = R.color.school_list_item_bg_dark;
			seperatorResId = R.drawable.school_item_seperator_dark;
		} else {
			if (position % 2 == 0) {
				itemViewBackgroundResId = R.color.school_list_item_bg_dark;
				seperatorResId = R.drawable.school_item_seperator_dark;
			} else {
				itemViewBackgroundResId = R.color.school_list_item_bg_light;
				seperatorResId = R.drawable.school_item_seperator_light;
			}
		}

		holder.itemView.setBackgroundResource(itemViewBackgroundResId);

		holder.separator.setBackgroundResource(seperatorResId);

		switch (listType) {
		case 1:// 学生界面

			EmotionHelper.setEmoticonText(holder.nameView,
					student.studentName);
			// 头像
			ImageLoader.displayAvatar(holder.icon, activity,
					student.icon, student.gender);

			holder.icode.setText(student.dadDoudouNo);
			holder.dadPassword.setText(student.dadPasswd);
			holder.monNumber.setText(student.momDoudouNo);
			holder.monPassword.setText(student.momPasswd);

			holder.dadMobile.setText(student.dadMobile);
			holder.momMobile.setText(student.momMobile);
			// The father's extra mobile goes into the SMS mobile field.
			holder.dadSmsMobile.setText(student.dadExtMobile);

			// Student rows pass false as the admin flag to the delete listener.
			boolean deletable = this.deletable;

			if (deletable) {
				holder.deleteButton.setVisibility(View.VISIBLE);

				holder.deleteButton.setOnClickListener(new DeleteClickListener(student.userId,false));
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			break;
		case 2:
		case 0:// 员工界面
		default:
			holder.icode.setVisibility(View.VISIBLE);

			// The first matching role wins, so a code that passes several checks shows the
			// earliest label; anything unmatched is shown as teacher.
			if (User.isMaster(student.who)) {
				holder.userName.setText(R.string.common_master);
			} else if (User.isAdmin(student.who)) {
				holder.userName.setText(R.string.common_admin);
			} else if (User.isFormMaster(student.who)) {
				holder.userName.setText(R.string.common_form_master);
			} else if (User.isDoctor(student.who)) {
				holder.userName.setText(R.string.common_doctor);
			} else {
				holder.userName.setText(R.string.common_teacher);
			}

			// Only a non-empty icon id is handed to the loader; otherwise the default drawable is
			// set directly.
			if (student.icon != null && student.icon.length() > 0) {
				ImageLoader.displayAvatar(holder.icon, activity,
						student.icon, student.gender);
			} else {
				holder.icon.setImageResource(R.drawable.user_icon_default);
			}
			EmotionHelper.setEmoticonText(holder.nameView,
							student.fullName);
			holder.icode.setText(student.doudouNo);
			holder.dadPassword.setText(student.initialPasswd);
			
			User temp=UserDao.getUser(student.userId);
			
			// The delete button appears only when deletion is on, the row is not the current
			// profile, and the user is either unknown to UserDao or not the main master.
			if (this.deletable && (!student.userId.equals(profile.id)) && (temp==null || !temp.isMainMaster())) {
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setOnClickListener(new DeleteClickListener(student.userId,true));
			} else {
				holder.deleteButton.setVisibility(View.GONE);
			}

			break;
		}

		return convertView;
	}
}
