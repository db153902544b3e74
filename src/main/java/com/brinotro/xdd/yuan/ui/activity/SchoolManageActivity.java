/*
 * Builds the school management menu from rows that share one row layout, giving each row a label
 * and a click listener object. What is shown depends on the current profile: a headquarters
 * manager sees two staff rows labelled with school names, and anyone else sees a single staff row.
 * The package-private open methods start the follow-on screens with Intent extras and
 * pendingTitle, and openStudentList does nothing unless the profile is managing a school. Nothing
 * is bound when the base class reports that the content view failed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class SchoolManageActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

	Profile profile;

	void openSchoolProfile() {
		// The school is looked up by the current profile's school id, and its userId is passed as
		// the string extra.
		School school = SchoolDao.getSchoolById(this.profile.getCurrentSchoolId());
		Intent intent = new Intent(this, SchoolProfileEditActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.String", school.userId);
		this.startWithTitle(intent, this.pendingTitle);
	}

	void openMasterClassManage(int type) {
		Intent intent = new Intent(this, MasterClassManageActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Int", type);
		this.startActivity(intent);
	}

	/**
	 * altMode selects the integer extra: true sends 2 and false sends 0. The slide animation is
	 * set right after the start call so that it applies to this transition.
	 */
	void openStudentList(Boolean altMode) {
		if (this.profile.isManagingSchool()) {
			Intent intent = new Intent(this, StudentListActivity.class);
			if (altMode) {
				intent.putExtra("com.brinotro.xdd.yuan.Int", 2);
			} else {
				intent.putExtra("com.brinotro.xdd.yuan.Int", 0);
			}
			this.startWithTitleOrPic(intent, this.pendingTitle, this.pendingTitlePicId);
			this.overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
		}
	}

	void openChatSetting() {
		this.startWithTitleOrPic(new Intent(this, SettingChatActivity.class), this.pendingTitle, 0);
	}

	void openAddClass() {
		Intent intent = new Intent(this, AddClassActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Int", 0);
		this.startWithTitle(intent, this.pendingTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.school_manage_activity);

		if (!this.contentViewFailed) {
			this.profile = ProfileStore.getCurrentProfile();
			// pendingTitle is set before the rows are bound, so it is the title the started
			// screens receive.
			this.pendingTitle = this.getString(R.string.menu_school_manage);
			TitleActionBar titleBar = (TitleActionBar) this.findViewById(R.id.school_manage_title);
			titleBar.setActionListener(this);
			titleBar.setTitle(3, this.title, this.titlePicId, this.pendingTitle, null);

			this.bindSettingItem(R.id.school_manage_setting_school_item, R.string.common_school_profile,
					new SchoolManageReloadListener(this));
			this.bindSettingItem(R.id.chat_setting, R.string.settings_chat, new SchoolManageRefreshListener(this));
			// Headquarters managers get the staff heading and the HQ row, and the normal staff
			// row's label comes from profile.getSchool().
			if (this.profile.isManagingHq()) {
				TextView view = (TextView) this.findViewById(R.id.tv_school_manage_staff);
				view.setVisibility(View.VISIBLE);
				this.findViewById(R.id.hq_staff_manage_item_layout).setVisibility(View.VISIBLE);
				if (profile.schoolId != null) {
					School firstSchool = SchoolDao.getSchoolById(profile.schoolId);
					if(firstSchool != null) {
						// The HQ row prefers a non-empty abbreviation and otherwise uses the full
						// name; if the school id is null or no school is found, the generic staff
						// label is used, each case with its own listener.
						String name = firstSchool.name;
						this.bindSettingItemText(R.id.hq_staff_manage_item, (firstSchool.abbrName != null && firstSchool.abbrName.length() > 0) ? firstSchool.abbrName : name, new SchoolManageEnableListener(this));
					} else {
						this.bindSettingItem(R.id.hq_staff_manage_item, R.string.menu_staff_manage, new SchoolManageEnableAltListener(this));
					}
				} else {
					this.bindSettingItem(R.id.hq_staff_manage_item, R.string.menu_staff_manage, new SchoolManageEnableThirdListener(this));
				}
				School school = this.profile.getSchool();
				if (school != null) {
				    String name = school.name;
					// Here only a null abbreviation falls back to the name; an empty one is shown
					// as it is.
					this.bindSettingItemText(R.id.normal_staff_manage_item, (school.abbrName != null) ? school.abbrName : name, new SchoolManageDisableListener(this));
				} else {
					bindSettingItem(R.id.normal_staff_manage_item, R.string.menu_staff_manage, new SchoolManageDisableAltListener(this));
				}
			} else {
				// Other profiles see only the single staff row.
				this.findViewById(R.id.staff_manage_item_layout).setVisibility(View.VISIBLE);
				bindSettingItem(R.id.staff_manage_item, R.string.menu_staff_manage, new SchoolManageDisableThirdListener(this));
			}
			// The class rows below are bound for every profile.
			bindSettingItem(R.id.view_class_active_item, R.string.view_parent_active_item, new SchoolManageTabFiveListener(this));
			bindSettingItem(R.id.manage_student_item, R.string.common_manager_class, new SchoolManageTabZeroListener( this));
			bindSettingItem(R.id.set_teacher_item, R.string.common_set_teacher_class, new SchoolManageTabOneListener(this));
			bindSettingItem(R.id.create_class_item, R.string.common_create_class, new SchoolManageSaveListener(this));
			bindSettingItem(R.id.promote_class_item, R.string.common_promote_class, new SchoolManageTabTwoListener(this));
			bindSettingItem(R.id.modified_class_item, R.string.common_modified_class, new SchoolManageTabThreeListener(this));
		}
	}

	private void bindSettingItem(int viewId, int textId, View.OnClickListener listener) {
		// The row view must contain select_tv and item_arrow; the arrow is made visible on every
		// bound row.
		View item = findViewById(viewId);
		TextView tv = (TextView) item.findViewById(com.brinotro.xdd.yuan.R.id.select_tv);
		tv.setText(textId);
		item.setOnClickListener(listener);
		ImageView imageView = (ImageView) item.findViewById(com.brinotro.xdd.yuan.R.id.item_arrow);
		imageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as bindSettingItem, but takes ready-made text instead of a string resource id.
	 */
	private void bindSettingItemText(int viewId, String text, View.OnClickListener listener) {
		View item = findViewById(viewId);
		TextView tv = (TextView) item.findViewById(com.brinotro.xdd.yuan.R.id.select_tv);
		tv.setText(text);
		item.setOnClickListener(listener);
		ImageView imageView = (ImageView) item.findViewById(com.brinotro.xdd.yuan.R.id.item_arrow);
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onButtonClicked(int buttonIndex) {
		// Index is one-based; only the left button acts, and it closes the screen.
		int target = TitleActionBar.ClickTarget.values()[buttonIndex - 1];
		switch (target) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			SchoolManageActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
