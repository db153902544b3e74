/*
 * Lets the user rename one user record, loaded by the id in the launching intent, and saves the
 * name either as a profile update or as a student or staff update. onCreate fills the input with
 * the stored name. The text watcher keeps editedName and the Done button in step with what is
 * typed. onButtonClicked sends the request, and NameUpdateCallback reports the outcome and closes
 * the screen on success. onBackPressed compares editedName with the stored name to decide whether
 * to ask before leaving.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.view.EmotionTextWatcher;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class SingleEditorActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	private String userId;
	private User user;
	EditText nameInput;
	private TitleActionBar titleBar;
	private AlertDialog giveUpDialog;
	private String editedName;
	private ImageView clearButton;
	boolean fromProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_editor_layout);
		// If contentViewFailed is set after setContentView, the activity closes here, so no view
		// lookups run.
		if (contentViewFailed) {
			finish();
			return;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("com.brinotro.xdd.yuan.String");
			pendingTitle = bundle.getString("com.brinotro.xdddev.multiline_editor_activity.extras.title_text");
			fromProfile = bundle.getBoolean("com.xdddev.yuan.from.profile.edit", false);
		}
		// An empty or absent user id leaves nothing to edit, so the activity closes before any
		// view is touched.
		if (userId != null && userId.length() > 0) {
			user = UserDao.getUser(userId);
		} else {
			finish();
			return;
		}
		titleBar = (TitleActionBar) findViewById(R.id.title_bar);
		// Done starts disabled; afterTextChanged re-enables it only for trimmed text that is
		// non-empty and differs from the stored name.
		titleBar.setRightEnabled(false);
		titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_done));
		titleBar.setActionListener(this);
		nameInput = (EditText) findViewById(R.id.modified_name);
		// editedName starts equal to the stored name, so pressing back without typing finishes
		// without the confirmation dialog.
		editedName = user.getFullName();
		EmotionHelper.setEmoticonText(nameInput, editedName);
		nameInput.setSelection(editedName.length());
		nameInput.addTextChangedListener(new EmotionTextWatcher(nameInput, new EditTextWatcher()));
		clearButton = (ImageView) findViewById(R.id.clear_name);
		clearButton.setOnClickListener(new ClearInputClickListener(this));
	}

	/**
	 * Hides the soft keyboard through the decor view's window token; a NullPointerException here
	 * is swallowed, so leaving or saving goes on regardless.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getWindow().getDecorView();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public final void onButtonClicked(int clickedItem) {
		if (clickedItem == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			hideKeyboard();
			if (fromProfile) {
				updateProfileName();
			} else {
				updateUserName();
			}
		} else if (clickedItem == TitleActionBar.ClickTarget.TARGET_LEFT) {
			hideKeyboard();
			onBackPressed();
		}
	}

	/**
	 * Writes the new name into the current profile before sending it; the task is registered with
	 * addTask, and a progress dialog is shown until NameUpdateCallback runs.
	 */
	final void updateProfileName() {
		final Profile profile = ProfileStore.getCurrentProfile();
		profile.name = editedName;
		TaskRunner.TaskHandle task = TaskRunner.run(ProfileRequest.forProfileUpdate(profile), new NameUpdateCallback());
		addTask(task);
		showTaskDialog(R.string.student_edit_updating_name, task, true);
	}
	
	final void updateUserName() {
		// Kids are saved with the id of the class found through clsUserId; everyone else goes
		// through the staff update.
		TaskRunner.TaskHandle task = TaskRunner.run(user.isKid() ? StudentRequest.createUpdate(ClassDao.getClassByUserId(user.clsUserId).id, user.id, editedName) : StudentRequest.createStaffUpdate(user.id, editedName), new NameUpdateCallback()); 
		addTask(task);
		showTaskDialog(R.string.student_edit_updating_name, task, true);
	}

	@Override
	public void onBackPressed() {
		// editedName keeps the last non-empty trimmed text, so typing "Bob" over "Ann" and then
		// clearing the field still counts as a change and shows the dialog.
		if (editedName.equals(user.getFullName())) {
			finish();
			overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
		} else {
			// The dialog is built once and reused; it is shown only when it isn't already up and
			// the activity is resumed.
			if (giveUpDialog == null) {
				final int msgId = user.isKid() ? R.string.student_edit_giveup_modify_name : R.string.student_edit_giveup_modify_staff_name;
				giveUpDialog = new AlertDialog.Builder(this).setTitle(msgId)
					.setPositiveButton(R.string.student_edit_do_modify, new ConfirmChoiceClickListener(this))
					.setNegativeButton(R.string.student_edit_giveup_modify, new DismissFinishClickListener(this)).create();
			}
			if (!giveUpDialog.isShowing() && isActivityResumed()) {
				giveUpDialog.show();
			}
		}
	}

	private final class EditTextWatcher implements TextWatcher {
		private EditTextWatcher() {
		}

		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			// This checks the raw text, and afterTextChanged runs next on the trimmed text, so "
			// " first enables Done and then disables it again, while the clear button stays
			// visible.
			if (s.toString().length() > 0) {
				titleBar.setRightEnabled(true);
				clearButton.setVisibility(View.VISIBLE);
			} else {
				titleBar.setRightEnabled(false);
				clearButton.setVisibility(View.GONE);
			}
		}

		@Override
		public final void afterTextChanged(Editable s) {
			String tempText = s.toString().trim();
			// Empty trimmed text leaves editedName unchanged rather than blanking it.
			if (tempText.length() > 0) {
				editedName = tempText;
			}
			if (tempText.length() > 0 && !tempText.equals(user.getFullName())) {
				titleBar.setRightEnabled(true);
			} else {
				titleBar.setRightEnabled(false);
			}
		}
	}


	private final class NameUpdateCallback implements TaskRunner.TaskCallback {
		private NameUpdateCallback() {
		}

		@Override
		public final void onResult(int taskId, AppException ex) {
			hideProgressDialog();
			if (taskId == 0) {
				if (user.isKid()) {
					toaster.showResMessage(R.string.student_edit_modify_success, Toast.LENGTH_SHORT);
				} else {
					if (fromProfile) {
						toaster.showResMessage(R.string.str_modified_name_success, Toast.LENGTH_SHORT);
						Intent intent = new Intent();
						// Only the profile path returns RESULT_OK, carrying fromProfile (true
						// here) under the same key the user id arrived with.
						intent.putExtra("com.brinotro.xdd.yuan.String", fromProfile);
						setResult(RESULT_OK, intent);
					} else {
						toaster.showResMessage(R.string.student_edit_modify_staff_success, Toast.LENGTH_SHORT);
					}
				}
				SingleEditorActivity.this.finish();
			} else if (taskId == 400) {
				if (user.isKid()) {
					toaster.showMessage(getString(R.string.student_edit_modify_failed_duplicated_name_format, editedName), Toast.LENGTH_SHORT);
				} else {
					if (fromProfile) {
						toaster.showMessage(getString(R.string.str_modified_name_fail), Toast.LENGTH_SHORT);
					} else {
						toaster.showResMessage(R.string.student_edit_modify_staff_failed, Toast.LENGTH_SHORT);
					}
				}
			} else {
				final int msgId = user.isKid() ? R.string.student_edit_modify_failed : R.string.str_modified_name_fail;
				handleError(taskId, ex, msgId);
			}
		}
	}
	
	

}
