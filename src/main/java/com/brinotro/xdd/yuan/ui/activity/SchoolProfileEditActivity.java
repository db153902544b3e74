/*
 * Edits the current school's profile: a read-only name, a description, a website, an icon and a
 * cover. onCreate loads the school and its owning user and fills the fields. The description is
 * edited in MultilineEditorActivity (request 50) and the images in PhotoGridActivity (request 26),
 * and onActivityResult applies their results. Save builds a School holding only the id and the
 * changed fields, checks a changed website against Patterns.WEB_URL and sends a SchoolSyncRequest,
 * or just finishes when nothing changed. desc holds the description being edited and is redrawn
 * into descText on every resume.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class SchoolProfileEditActivity extends BaseActivity implements
		TitleActionBar.ButtonClickListener {
	User user;
	private School school;
	private EditText nameEdit;
	private TextView descText;
	private TitleActionBar titleBar;
	EditText websiteEdit;
	private EditText locationEdit;
	private ImageView iconPreview;
	private ImageView coverPreview;
	private String desc;
	/**
	 * Passed to the description editor as its text length limit.
	 */
	private final int maxDescLength = 200;
	/**
	 * Set by a save that finds a changed field and never cleared, so it stays true for the rest of
	 * the activity's life.
	 */
	private boolean infoChanged = false;

	/**
	 * Request code 26 matches the branch in onActivityResult that reloads the user's icon and
	 * cover.
	 */
	void openPhotoGrid(int type) {
		Intent intent = new Intent(this, PhotoGridActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Type", type);
		intent.putExtra("com.brinotro.xdd.medal_grid.student_id", this.user.id);
		this.startForResultWithTitle(intent, 26, this.pendingTitle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.school_profile_edit_activity);
		if (!this.contentViewFailed) {
			school = SchoolDao.getSchoolById(ProfileStore.getCurrentProfile().getCurrentSchoolId());
			// Without a school there is nothing to show; the return keeps the code below from
			// using a null school.
			if (school == null) {
				finish();
				return;
			}
			user = UserDao.getUser(school.userId);
			// The title depends on the owning user: type 1 takes precedence, then orgType 1 or 3.
			int titleId = 0; 
			if(user.type == 1) {
				titleId = R.string.profile_setting_my_profile;
			} else if(user.orgType == 1) { // 教育机构
				titleId = R.string.profile_set_school_profile;
			} else if(user.orgType == 3) { // 班级
				titleId = R.string.profile_set_class_profile;
			}
			pendingTitle = this.getString(titleId);
			titleBar = (TitleActionBar) this.findViewById(R.id.setting_profile_title_bar);
			titleBar.setActionListener(this);
			titleBar.setTitle(1, getResources()
					.getString(R.string.common_back), 0, pendingTitle,
					getResources().getString(R.string.common_save));

			// desc starts as the stored description and later holds whatever the editor returns.
			desc = school.desc;

			// Keeps the keyboard hidden when the screen opens, even though it has edit fields.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			final View nameLayout = findViewById(R.id.setting_profile_edit_user_name);
			((TextView) nameLayout.findViewById(R.id.setting_key)).setText(R.string.school_name);
			nameEdit = ((EditText) nameLayout.findViewById(R.id.setting_edit_value));
			// The name cannot be edited, and save always sends name as null.
			nameEdit.setEnabled(false);
			
			final View descLayout = findViewById(R.id.setting_profile_edit_desc);
			((TextView) descLayout.findViewById(R.id.setting_key)).setText(R.string.school_desc);
			descText = ((TextView) descLayout.findViewById(R.id.setting_text_value));
			((ImageView) descLayout.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);
			descLayout.setOnClickListener(new SchoolProfileBackListener(this));
			((ImageView) descLayout.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);

			final View websiteLayout = findViewById(R.id.setting_profile_school_website);
			((TextView) websiteLayout.findViewById(R.id.setting_key)).setText(R.string.school_website);
			websiteEdit = ((EditText) websiteLayout.findViewById(R.id.setting_edit_value));
			((ImageView) websiteLayout.findViewById(R.id.item_arrow)).setVisibility(View.VISIBLE);

			final View locationLayout = findViewById(R.id.setting_profile_school_location);
			((TextView) locationLayout.findViewById(R.id.setting_key)).setText(R.string.school_loc);
			locationEdit = ((EditText) locationLayout.findViewById(R.id.setting_edit_value));
			// The location row is hidden entirely.
			locationEdit.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);

			View iconLayout = findViewById(R.id.setting_profile_user_icn);
			((TextView) findViewById(R.id.setting_icon_key)).setText(R.string.school_icon);
			iconPreview = (ImageView) findViewById(R.id.setting_icon_preview);
			iconLayout.setOnClickListener(new SchoolProfileTabZeroListener(this));

			View coverLayout = findViewById(R.id.setting_profile_user_cover);
			((TextView) findViewById(R.id.setting_cover_key)).setText(R.string.school_cover);
			coverPreview = (ImageView) findViewById(R.id.setting_cover_preview);
			coverLayout.setOnClickListener(new SchoolProfileTabOneListener(this));

			nameEdit.setText(school.getName());
			EmotionHelper.setEmoticonText(descText, desc);
			websiteEdit.setText(school.url);

			ImageLoader.displayAvatar(iconPreview, this, user.icon, user.gender);

			ImageLoader.displayImage(ImageFileCache.getInstance(), user.cover,
					ImageRequest.ImageSize.THUMBNAIL, coverPreview, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs after onActivityResult, so a description returned by the editor shows here.
		EmotionHelper.setEmoticonText(descText, desc);
	}

	@Override
	public void onButtonClicked(int buttonIndex) {
		int target = TitleActionBar.ClickTarget.values()[buttonIndex - 1];
		switch (target) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			onBackPressed();
			break;
		case TitleActionBar.ClickTarget.TARGET_RIGHT:
			// Only the id is always set; the fields left null are those not changed here.
			School newSchool = new School();
			newSchool.id = school.id;
			newSchool.name = null;

			String newDesc = this.descText.getText().toString();
			// With no stored description, any text, even an empty one, counts as a change.
			if (this.school.desc != null && this.school.desc.equals(newDesc)) {
				newSchool.desc = null;
			} else {
				newSchool.desc = newDesc;
				infoChanged = true;
			}
			
			String newWebsite = this.websiteEdit.getText().toString();
			// With no stored website, an empty field counts as unchanged. Clearing a stored
			// website gives an empty string that differs from it and fails WEB_URL, so the dialog
			// shows.
			if(this.school.url != null ? this.school.url.equals(newWebsite) : newWebsite.isEmpty()) {
				newSchool.url = null;
			} else {
				// A failed check returns before sending, but a description change found above has
				// already set infoChanged.
				if(!Patterns.WEB_URL.matcher(this.websiteEdit.getText()).matches()) {
					AlertDialog dialog = new AlertDialog.Builder(SchoolProfileEditActivity.this).setMessage(R.string.url_invalid)
							.setNeutralButton(R.string.common_ok,new SchoolProfileDialogListener(this)).show();
					return;
				}
				newSchool.url = newWebsite;
				infoChanged = true;
			}

			if (!infoChanged) {
				this.finish();
				return;
			}

			// The request runs through TaskRunner, is registered with addTask and shows a
			// processing dialog; SchoolProfileModifyCallback receives the outcome.
			SchoolSyncRequest req = SchoolSyncRequest.forSchool(newSchool);
			TaskRunner.TaskHandle task = TaskRunner.run(req, new SchoolProfileModifyCallback(this));
			this.addTask(task);
			showTaskDialog(R.string.processing_send, task, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 26:
			if (resultCode != RESULT_OK) {
				return;
			}

			// Only on RESULT_OK are the cover and icon reloaded from UserDao by id and copied into
			// the held user, before both previews are redrawn.
			User user = UserDao.getUser(this.user.id);
			this.user.cover = user.cover;
			this.user.icon = user.icon;
			ImageLoader.displayUserAvatar(iconPreview, this, this.user);

			ImageLoader.displayImage(ImageFileCache.getInstance(), this.user.cover,
					ImageRequest.ImageSize.THUMBNAIL, coverPreview, this);
			break;
		case 50:
			// A result without data leaves desc unchanged.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					this.desc = data.getStringExtra("com.brinotro.xdd.yuan.String");
				}
			}
			break;
		}
	}

	/**
	 * Sends the title, the hint, the current desc and maxDescLength to the editor; request code 50
	 * matches the branch in onActivityResult that stores the returned text.
	 */
	public void openDescEditor() {
		Intent intent = new Intent(this, MultilineEditorActivity.class);
		intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.title_text",
				getString(R.string.school_desc_edit));
		intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.hint_text",
				getString(R.string.school_desc));
		intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.input_text",
				this.desc);
		intent.putExtra("com.brinotro.xdddev.multiline_editor_activity.extras.text_max_length",
				this.maxDescLength);

		startActivityForResult(intent,
				50);
	}

	
}
