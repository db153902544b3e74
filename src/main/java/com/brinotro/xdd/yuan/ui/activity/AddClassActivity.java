/*
 * Shows an editable list of rows for entering several names at once and submits them in bulk: new
 * classes (mode 0), students with an optional mobile number for one class (mode 1), or school
 * staff of one role (modes 2 to 6). The mode and a class or school id come from the launching
 * intent in onCreate, which finishes early when they are unusable. addRow inflates each row and
 * wires its watchers and key handling, and refreshRowLabels keeps the rows numbered from 1. The
 * title bar's left button asks before discarding input, and its right button validates the rows.
 * It then hands the collected names to one of three BackgroundTask subclasses run through
 * TaskRunner behind a progress dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.SafeAlertDialog;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正在输入状态的班级列表界面，不能执行点击创建后就直接创建班级，必须有一个虚拟的完成按钮来点击创建班级
 */
public class AddClassActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	
	/**
	 * Read once from the application context when the class loads; removeCreatedRows strips it
	 * from names reported as created.
	 */
	static final String classSuffix = XddApp.appContext.getString(R.string.common_class_suffix);
	
	public TitleActionBar titleBar;
	LinearLayout itemContainer;
	String tag = AddClassActivity.class.getSimpleName();
	
	/**
	 * Full-match pattern for a mobile number: a 1 followed by exactly ten digits, so "10000000000"
	 * matches and a ten-character string does not.
	 */
	private String mobilePattern = "1[0-9]{10}";
	
	private String title2;//第二标题
	private ScrollView scrollView; //滚动模板界面
	/**
	 * Stays -1 until onCreate reads the intent extra; 0 and 1 select classes and students, and the
	 * role helpers at the end of the class test 2 to 6.
	 */
	int mode = -1;
	/**
	 * Written by CreateClassesTask and AddStudentsTask before each request, so after a thrown
	 * exception it holds the index of the entry being sent.
	 */
	int currentIndex;
	int counter = 0;
	int flag;
	private String classId;
	private String className;
	
	private TextView labelView;
	private TextView createLabel;
	private String schoolId;
	private Profile profile;

	/**
	 * Static wrapper around addRow for code that has the activity only as a parameter.
	 */
	static void appendRow(AddClassActivity activity, View footer) {
		activity.addRow(footer);
	}

	/**
	 * 只保留名称在给定的逗号分隔列表中的行，并重新编号
	 */
	static void removeCreatedRows(AddClassActivity activity, String createdNames) {
		String[] names = createdNames.split(",");
		List<String> created = new ArrayList<String>();
		if (activity.mode == 0) {
			for (String name : names) {
				String trimmed = new String(name.trim());
				if (trimmed.endsWith(classSuffix)) {
					trimmed = trimmed.replace(classSuffix, "");
				}
				created.add(trimmed);
			}
		}
		int childCount = activity.itemContainer.getChildCount();
		List<View> rowsToRemove = new ArrayList<View>();
		for (int i = 0; i < childCount; i++) {
			View child = activity.itemContainer.getChildAt(i);
			String text = ((EditText) child.findViewById(R.id.add_class_edit)).getText().toString();
			Logger.debug(text);
			if (text != null && text.trim().equals("")) {
				rowsToRemove.add(child);
			}
			if (text != null && text.length() > 0 && text.trim().length() > 0) {
				boolean found = false;
				for (String name : created) {
					text = text.trim();
					if (text.equals(name)) {
						found = true;
						break;
					}
				}
				if (!found) {
					rowsToRemove.add(child);
				}
			}
		}
		for (View row : rowsToRemove) {
			activity.itemContainer.removeView(row);
		}
		if (activity.itemContainer.getChildCount() == 0) {
			activity.addRow(activity.footerView);
		}
		activity.refreshRowLabels();
	}

	/**
	 * Calls collectStudentEntries only in mode 1, which refreshes duplicateNames and
	 * duplicateMobiles as a side effect; the method returns false in every case.
	 */
	static boolean recollectStudentEntries(AddClassActivity activity) {
		ArrayList<HashMap<String, String>> entries = new ArrayList<HashMap<String, String>>();
		if (activity.mode != 0 && activity.mode == 1) {
			entries = activity.collectStudentEntries();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_class_activity);
		
		if (contentViewFailed) {
			return;
		}
		
		boolean isLegal = true;
		
		mode = getIntent().getIntExtra("com.brinotro.xdd.yuan.Int", -1);
		if (mode == 0) {
			title2 = getResources().getString(R.string.common_create_class);
			profile = ProfileStore.getCurrentProfile();
		} else if (mode == 1) {
			classId = getIntent().getStringExtra("com.brinotro.xdd.yuan.String");
			title2 = getResources().getString(R.string.common_add_student);
			ClassEntity classEntity = ClassDao.getClassById(classId);
			if (classEntity != null) {
				title = classEntity.getUserName();
				className = title;
			} else {
				isLegal = false;
				finish();
			}
			profile = ProfileStore.getCurrentProfile();
		} else if (isAnyRole()) {
			schoolId = getIntent().getStringExtra("com.brinotro.xdd.yuan.String");
			
			if (schoolId == null || schoolId.length() == 0) {
				isLegal = false;
				finish();
			} else {
				// Picks the second title by role in the same order as getLabelFormat and
				// getHintResId; the trailing null is reached only outside modes 2 to 6, which this
				// branch excludes.
				title2 = isMasterRole() ? 
						getResources().getString(R.string.add_master) :
						isAdminRole() ?
						getResources().getString(R.string.add_admin) :
						isFormMasterRole() ?
						getResources().getString(R.string.add_form_master) :
						isDoctorRole() ?
						getResources().getString(R.string.add_doctor) :
						isTeacherRole() ?
						getResources().getString(R.string.add_teacher) : 
						null;
				profile = ProfileStore.getCurrentProfile();
			}
		} else {
			isLegal = false;
			finish();
		}
		
		if (isLegal == false) {
			return;
		}
		
		titleBar = (TitleActionBar) findViewById(R.id.title_class_add);
		titleBar.setActionListener(this);
		
		titleBar.setTitle(1, title, titlePicId, title2, getResources().getString(R.string.common_done));
		itemContainer = (LinearLayout) findViewById(R.id.my_li);
		// addRow adds rows through itemParent while every other method reads itemContainer; both
		// point to the same layout.
		itemParent = itemContainer;
		scrollView = (ScrollView) findViewById(R.id.add_class_scl);
		createLabel = (TextView) findViewById(R.id.create_class_label);
		labelView = (TextView) findViewById(R.id.add_class_label_tv);

		// The explanatory line is built by formatting a per-mode string with one argument: the
		// current school's name for classes, the class name for students, and the chosen school's
		// name for staff.
		String format = null;
		String data = null;
		if (mode == 0) {
			format = getString(R.string.format_str_create_class);

			if (profile != null) {
				School school = SchoolDao.getSchoolById(AccountDao.getCurrentSchoolId());
				data = school == null ? null : school.getName();
			}

		} else if (mode == 1) {
			// In student mode the done button starts disabled; RowTextWatcher enables it once a
			// name is typed.
			titleBar.setRightEnabled(false);
			format = getString(R.string.format_str_add_student);
			data = className;
			labelView.setText(R.string.common_add_student);
		} else if (isAnyRole()) {
			String role = null;
			String school = null;
			if (isMasterRole()) {
				role = getResources().getString(R.string.add_master_for_school);
			} else if (isAdminRole()) {
				role = getResources().getString(R.string.add_admin_for_school);
			} else if (isFormMasterRole()) {
				role = getResources().getString(R.string.add_form_master_for_school);
			} else if (isDoctorRole()) {
				role = getResources().getString(R.string.add_doctor_for_school);
			} else if (isTeacherRole()) {
				role = getResources().getString(R.string.add_teacher_for_school);
			}
			School s = SchoolDao.getSchoolById(schoolId);
			school = s != null ? s.getName() : "";
			labelView.setText(title2);
			data = school;
			format = role;
		}
		
		SpannableString dataSpannableStr = new SpannableString(String.format(format, new Object[] { data }));
		EmotionHelper.setEmoticonText(createLabel, dataSpannableStr);
		
		// The footer gets the confirm listener and is passed to every row so that pressing the
		// editor action on the last row can append another row.
		footerView = findViewById(R.id.add_footer);
		footerView.setOnClickListener(new AddClassConfirmClickListener(this));
		addRow(footerView);
	}
	
	/**
	 * 添加班级行
	 * @param footer
	 */
	@SuppressWarnings("deprecation")
	private void addRow(View footer) {
		final View row = LayoutInflater.from(this).inflate(R.layout.create_class_item, null);

		final EditText nameEdit = (EditText) row.findViewById(R.id.add_class_edit);

		final View line = row.findViewById(R.id.view_line);

		final EditText mobileEdit = (EditText) row.findViewById(R.id.add_mobile_edit);

		final ImageView imgNameClean = (ImageView) row.findViewById(R.id.image_name_clean);
		final ImageView imgMobileClean =(ImageView) row.findViewById(R.id.image_mobile_clean);
		nameEdit.setOnEditorActionListener(new EditorActionListener(row, footer));
		RowTextWatcher nameTextWatcher = new RowTextWatcher(this, nameEdit, mobileEdit, imgNameClean, imgMobileClean);
		nameEdit.addTextChangedListener(nameTextWatcher);
		nameEdit.setOnFocusChangeListener(nameTextWatcher.nameFocusListener);
		imgNameClean.setOnClickListener(new ClearTextClickListener(this, nameEdit));
		imgMobileClean.setOnClickListener(new AddClassClearListener(this, mobileEdit, nameEdit));
    	if (mode == 1) {
    		mobileEdit.setOnEditorActionListener(new EditorActionListener(row, footer));
    		RowTextWatcher textWatcther = new RowTextWatcher(this, nameEdit, mobileEdit, imgNameClean, imgMobileClean);
    		mobileEdit.addTextChangedListener(textWatcther);
    		mobileEdit.setOnFocusChangeListener(textWatcther.mobileFocusListener);
    		nameEdit.setHint(getResources().getString(R.string.input_student_tip_label));
    		line.setVisibility(View.VISIBLE);
    		mobileEdit.setVisibility(View.VISIBLE);
		} else if (isAnyRole()) {
			nameEdit.setHint(getResources().getString(getHintResId()));
		}
    	
    	int childCount = itemContainer.getChildCount();
    	TextView label = (TextView) row.findViewById(R.id.add_class_tip_label);
    	if (mode == 0) {
    		label.setText(String.format(getResources().getString(R.string.add_class_label_tip), new Object[] { Integer.valueOf(childCount + 1) }));
		} else if (mode == 1) {
			label.setText(String.format(getResources().getString(R.string.add_student_label_tip), new Object[] { Integer.valueOf(childCount + 1) }));
			row.findViewById(R.id.class_suffix).setVisibility(View.INVISIBLE);
    		EditText editText = (EditText) row.findViewById(R.id.add_class_edit);
    		editText.setHint(getResources().getString(R.string.input_student_tip_label));
		} else if (isAnyRole()) {
			row.findViewById(R.id.class_suffix).setVisibility(View.INVISIBLE);
			label.setText(String.format(getLabelFormat(), new Object[] { Integer.valueOf(childCount + 1) }));
		}
    	
    	ImageView deleteBtn = (ImageView) row.findViewById(R.id.remove_edit_class);
    	deleteBtn.setTag(row);
    	deleteBtn.setOnClickListener(new AddClassRemoveListener(this));
    	
    	itemParent.addView(row);
    	refreshRowLabels();
    	// Posted 200 ms later on the main handler, so focus, a 44 dp scroll and the soft keyboard
    	// move to the new row after it has been added.
    	XddApp.mainHandler.postDelayed(new ScrollToFieldRunnable(nameEdit), 200);
	}
	
	ViewGroup itemParent;
	View footerView;
	
	/**
	 * 处理班级行标签序号
	 */
	final void refreshRowLabels() {
		int childCount = itemContainer.getChildCount();
    	for(int i = 0; i < childCount; i++) {
    		View child = itemContainer.getChildAt(i);
    		if (i == 0) {
    			View remove = child.findViewById(R.id.remove_edit_class);
        		remove.setVisibility(View.INVISIBLE);
    		}
        	TextView tipLabel = (TextView) child.findViewById(R.id.add_class_tip_label); 
        	if (mode == 0) {
        		tipLabel.setText(String.format(getResources().getString(R.string.add_class_label_tip), new Object[] { Integer.valueOf(i + 1) }));
    		} else if (mode == 1) {
    			tipLabel.setText(String.format(getResources().getString(R.string.add_student_label_tip), new Object[] { Integer.valueOf(i + 1) }));
			} else if (isAnyRole()) {
				tipLabel.setText(String.format(getLabelFormat(), new Object[] { Integer.valueOf(i + 1) }));
			}
    	}
	}
	
	/**
	 * 第一个是不重复的，第二个是重复的
	 */
	private List<List<String>> splitUniqueAndDuplicateNames() {
		List<List<String>> result = new ArrayList<List<String>>();
		List<String> uniqueNames = new ArrayList<String>();
		List<String> duplicatedNames = new ArrayList<String>();
    	int childCount = itemContainer.getChildCount();
    	for(int i = 0; i < childCount; i++) {
    		View child = itemContainer.getChildAt(i);
			EditText editText = (EditText) child.findViewById(R.id.add_class_edit); 
			String text = editText.getText().toString().trim();
			if (text == null || text.length() <= 0) continue;
			if (uniqueNames.contains(text)) {
				duplicatedNames.add(text);
			} else {
				uniqueNames.add(text);
			}
    	}
    	result.add(uniqueNames);
    	result.add(duplicatedNames);
    	return result;
	}
	/**
	 * Both lists are filled by collectStudentEntries and read by checkDuplicateNames and
	 * checkDuplicateMobiles, so collection must run before either check.
	 */
	private List<String> duplicateNames = new ArrayList<String>();
	private List<String> duplicateMobiles = new ArrayList<String>();
	
	@SuppressLint("UseValueOf")
	final ArrayList<HashMap<String, String>> collectStudentEntries() {
		duplicateNames.clear();
		duplicateMobiles.clear();
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
    	ArrayList<String> names = new ArrayList<String>();

    	int childCount = itemContainer.getChildCount();
    	for(int i = 0; i < childCount; i++) {
    		HashMap<String, String> classMap = new HashMap<String, String>();
    		View child = (View) itemContainer.getChildAt(i);
    		EditText editTextName = (EditText) child.findViewById(R.id.add_class_edit);
    		EditText editTextMobile = (EditText) child.findViewById(R.id.add_mobile_edit);
    		String mobile = editTextMobile.getText().toString();
    		String name = editTextName.getText().toString();
    		if (name == null || name.length() <= 0
    			|| name.trim().length() <= 0) {
    			if (mobile != null && mobile.length() > 0 && mobile.trim().length() > 0) {
    				editTextName.setHint(getString(R.string.need_name));
    				toaster.showMessage(getString(R.string.need_name), Toast.LENGTH_LONG);
    				XddApp.mainHandler.postDelayed(new ScrollToFieldRunnable(editTextName), 200);
    			}
			} else {
				if (!names.contains(new String(name.trim()))) {
					names.add(new String(name.trim()));
					classMap.put("name", new String(name.trim()));
					// The mobile is checked untrimmed, so surrounding spaces make it fail the
					// pattern even though the stored value is trimmed.
					boolean validMobile = isValidMobile(editTextMobile);
					if (validMobile) {
						classMap.put("mobile", new String(mobile.trim()));
						result.add(classMap);
	    			} else {
	    				duplicateMobiles.add(new String(name.trim()));
	    			}
				} else {
					duplicateNames.add(new String(name.trim()));
				}
			}
    	}
    	return result;
	}
	
	/**
	 * Returns the trimmed, non-blank names in row order, keeping repeats; used for staff modes and
	 * for the discard check.
	 */
	private ArrayList<String> collectNames() {
    	ArrayList<String> result = new ArrayList<String>();
    	int childCount = itemContainer.getChildCount();
    	for(int i = 0; i < childCount; i++) {
    		View child = itemContainer.getChildAt(i); 
    		String name = ((EditText) child.findViewById(R.id.add_class_edit)).getText().toString();
    		if (name == null || name.length() <= 0
    			|| name.trim().length() <= 0) {
				continue;
			}
			result.add(new String(name.trim()));
    	}
    	return result;
	}
	
	/**
	 * The done button is disabled first so a second tap can't submit twice. With no names it shows
	 * the role's hint as a toast and enables the button again. Otherwise AddMembersTask runs under
	 * an "operating" dialog with AddClassResultCallback.
	 */
	private void submitTeachers() {
		titleBar.setRightEnabled(false);
		ArrayList<String> names = collectNames();
		if (names.size() == 0) {
			int tipLabel = getHintResId();
        	toaster.showResMessage(tipLabel, Toast.LENGTH_SHORT);
        	titleBar.setRightEnabled(true);
		} else {
            showTaskDialog(R.string.operating, TaskRunner.run(new AddMembersTask(names), new AddClassResultCallback(this)), true);
		}
	}
	
	/**
	 * Reports names whose mobile failed validation. At most three are listed, comma separated, and
	 * a fourth stops the loop with the "more" text appended. Example: [A, B, C, D] gives "A,B,C"
	 * followed by that text. Returns true when anything was reported, so the caller stops the
	 * submit.
	 */
	private boolean checkDuplicateMobiles() {
		if (duplicateMobiles.size() > 0) {
			StringBuffer nameBuffer = new StringBuffer();
			int count = 0;
			for (String mobile : duplicateMobiles) {
				count ++;
				if (count > 3) {
					nameBuffer.append(getString(R.string.duplicated_more_three_names));
					break;
				}
				if (count == 3) {
					nameBuffer.append(mobile);
				} else {
					nameBuffer.append(mobile +",");
				}
			}
			String text = getString(R.string.duplicated_student_mobiles);
			text = String.format(text, nameBuffer);
			toaster.showMessage(text, Toast.LENGTH_LONG);
			return true;
		}
		return false;
	}
	
	/**
	 * Same three-name formatting as checkDuplicateMobiles, applied to repeated student names with
	 * the duplicate-name message; true means the caller must not submit.
	 */
	private boolean checkDuplicateNames() {
		if (duplicateNames.size() > 0) {
			StringBuffer nameBuffer = new StringBuffer();
			int count = 0;
			for (String name : duplicateNames) {
				count ++;
				if (count > 3) {
					nameBuffer.append(getString(R.string.duplicated_more_three_names));
					break;
				}
				if (count == 3) {
					nameBuffer.append(name);
				} else {
					nameBuffer.append(name +",");
				}
			}
			String text = getString(R.string.duplicated_student_names);
			text = String.format(text, nameBuffer);
			toaster.showMessage(text, Toast.LENGTH_LONG);
			return true;
		}
		return false;
	}
	
	/**
	 * Holds the runnable posted after the duplicate-class toast, so it can be cancelled on back
	 * press and before a new submit.
	 */
	private Handler handler = new Handler();
	private Runnable delayedTask;
	private void cancelDelayedTask() {
		if (delayedTask != null) {
			handler.removeCallbacks(delayedTask);
		}
	}
	
	@Override
	public void onBackPressed() {
		cancelDelayedTask();
		super.onBackPressed();
	}

	/**
	 * Asks whether to discard the typed entries; both buttons delegate to listener classes that
	 * receive this activity.
	 */
	private void showGiveUpDialog(int messageId) {
		new SafeAlertDialog.SafeAlertDialogBuilder(this)
		.setTitle(messageId)
		.setPositiveButton(R.string.common_ok, new AddClassConfirmListener(this))
		.setNegativeButton(R.string.common_cancel, new AddClassDismissListener(this)).show();
	}

	@Override
	public final void onButtonClicked(int tipLabel) {
		if (tipLabel == TitleActionBar.ClickTarget.TARGET_LEFT) {
			try {
				// Getting the decor view or the service can throw a null pointer exception here;
				// it is reported and the back handling still goes on.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View decorView = getWindow().getDecorView();
				if (decorView != null) {
					inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (NullPointerException e) {
				ErrorReporter.reportThrowable(e);
			}
			if (mode == 0) {
				List<List<String>> names = splitUniqueAndDuplicateNames();
				int size = names.get(0).size();
				if (size > 0) {
					showGiveUpDialog(R.string.common_give_up_create_class);
				} else {
					finishWithAnimation();
				}
			} else if (mode == 1) {
				ArrayList<HashMap<String, String>> entries = collectStudentEntries();
				int size = entries.size();
				if (size > 0) {
					showGiveUpDialog(R.string.common_give_up_add_student);
				} else {
					finishWithAnimation();
				}
			} else if (isAnyRole()) {
				ArrayList<String> collectNames = collectNames();
				int size = collectNames.size();
				if (size > 0) {
					showGiveUpDialog(R.string.common_give_up_add_teacher);
				} else {
					finishWithAnimation();
				}
			}
		} else if (tipLabel == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			cancelDelayedTask();
			if (mode == 0) {
				// Nothing happens when every row is blank. Repeated names are listed as "A, B"
				// followed by the duplicate tip; the last two characters drop the trailing ", ".
				// The button is then disabled and AddClassRunnable runs after 2000 ms. Example:
				// rows A, B, A show "A" plus the tip. Only when no name repeats are the unique
				// names sent to CreateClassesTask.
				List<List<String>> names = splitUniqueAndDuplicateNames();
				final List<String> uniqueNames = names.get(0);
				final List<String> duplicatedNames = names.get(1);
				if (uniqueNames.size() == 0) {
			        return;
				}

				if (duplicatedNames.size() > 0) {
					StringBuffer nameBuffer = new StringBuffer();
					for (String duplicatedName : duplicatedNames) {
						nameBuffer.append(duplicatedName).append(", ");
					}
					nameBuffer.delete(nameBuffer.length() - 2, nameBuffer.length());
					toaster.showMessage(nameBuffer.toString() + " " + getResources().getString(R.string.dup_class_tip), Toast.LENGTH_LONG);
					titleBar.setRightEnabled(false);
			        delayedTask = new AddClassRunnable(this);
			        handler.postDelayed(delayedTask, 2000);
				} else {
					StringBuffer results = new StringBuffer();
		            showTaskDialog(R.string.operating, TaskRunner.run(new CreateClassesTask(uniqueNames), new AddClassCallback(this, results, uniqueNames)), true);
				}
			} else if (mode == 1) {
	            StringBuffer results = new StringBuffer();
				// Must run before the two checks, because it refills the lists they read.
				ArrayList<HashMap<String, String>> entries = collectStudentEntries();
				if (checkDuplicateNames()) {
					return;
				} else if (checkDuplicateMobiles()) {
					return;
				}
				int size = entries.size();
				// Every row was blank, invalid or repeated, so the done button is disabled until
				// RowTextWatcher enables it again.
				if (size == 0) {
					titleBar.setRightEnabled(false);
					return;
				}
	            showTaskDialog(R.string.common_creating, TaskRunner.run(new AddStudentsTask(entries), new AddStudentsCallback(this, results, entries)), true);
			} else if (isAnyRole()) {
				submitTeachers();
			}
		}
	}

	/**
	 * The slide animation is set right after finish so that it applies to this exit.
	 */
	final void finishWithAnimation() {
		finish();
		overridePendingTransition(R.anim.pull_slide_right_in, R.anim.pull_slide_right_out);
	}
	
	/**
	 * Role label formats take the row number as their one argument; null is returned only outside
	 * modes 2 to 6.
	 */
	private String getLabelFormat() {
		return isMasterRole() ? 
				getResources().getString(R.string.add_master_label_index) :
				isAdminRole() ?
				getResources().getString(R.string.add_admin_label_index) :
				isFormMasterRole() ?
				getResources().getString(R.string.add_form_master_label_index) :
				isDoctorRole() ?
				getResources().getString(R.string.add_doctor_label_index) :
				isTeacherRole() ?
				getResources().getString(R.string.add_teacher_label_index) : 
				null;
	}
	
	/**
	 * Returns -1 outside modes 2 to 6; callers use it only after isAnyRole has been checked.
	 */
	private int getHintResId() {
		return isMasterRole() ? 
				R.string.add_master_hint :
				isAdminRole() ?
				R.string.add_admin_hint :
				isFormMasterRole() ?
				R.string.add_form_master_hint :
				isDoctorRole() ?
				R.string.add_doctor_hint :
				isTeacherRole() ?
				R.string.add_teacher_hint : 
				-1;
	}
	
	/**
	 * True exactly for modes 2 to 6, the staff modes.
	 */
	private boolean isAnyRole() {
		return isMasterRole() || isAdminRole() 
				|| isFormMasterRole() || isDoctorRole() || isTeacherRole();
	}

	private boolean isMasterRole() {
		return mode == 2;
	}
	
	private boolean isAdminRole() {
		return mode == 4;
	}
	
	private boolean isFormMasterRole() {
		return mode == 5;
	}
	
	private boolean isDoctorRole() {
		return mode == 6;
	}
	
	private boolean isTeacherRole() {
		return mode == 3;
	}
	
	/**
	 * Watches one row's fields. Each row has one watcher on the name field and, in mode 1, a
	 * second one on the mobile field. Both hold the same pair of fields, so typing in either one
	 * re-evaluates the clear buttons and the done button for both.
	 */
	final class RowTextWatcher implements TextWatcher {
		EditText nameEdit;
		EditText mobileEdit;
		 
		private String mobilePattern = "1[0-9]{10}";
		private Context context;
		ImageView nameClearButton;
		ImageView mobileClearButton;
		final AddClassActivity activity = AddClassActivity.this;
		public RowTextWatcher(Context context, EditText nameEdit, 
				EditText mobileEdit, ImageView nameClearButton, ImageView mobileClearButton) {
			super();
			this.context = context;
			this.nameEdit = nameEdit;
			this.mobileEdit = mobileEdit;
			this.nameClearButton = nameClearButton;
			this.mobileClearButton = mobileClearButton;
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if (nameEdit.isFocused() && nameEdit.getText().toString().length() != 0) {
				titleBar.setRightEnabled(true);
				nameClearButton.setVisibility(View.VISIBLE);
				mobileClearButton.setVisibility(View.GONE);
			} else {
				if (!nameEdit.isFocusable() && nameEdit.getText().toString().length() == 0) {
					nameEdit.setText(context.getString(R.string.need_name));
				}
				nameClearButton.setVisibility(View.GONE);
	    	}
	    	if (mobileEdit.isFocused() && mobileEdit.getText().length() != 0) {
				if (nameEdit.getText().length() != 0) {
					titleBar.setRightEnabled(true);
				}
				mobileClearButton.setVisibility(View.VISIBLE);
			} else {
				if (!mobileEdit.isFocusable()) {
					String mobile = mobileEdit.getText().toString();
					Pattern p = Pattern.compile(mobilePattern);
					Matcher m = p.matcher(mobile);
					boolean validMobile = m.matches();
					if (validMobile == false) {
						titleBar.setRightEnabled(false);
						Toast.makeText(context, context.getString(R.string.security_bind_mobile_invalid_number), Toast.LENGTH_LONG).show();
					}
				}
				mobileClearButton.setVisibility(View.GONE);
	    	}
		}
		
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public final void afterTextChanged(Editable s) {
		}
		
	    public View.OnFocusChangeListener nameFocusListener = new AddClassFocusChangeListener(this);
	    public 	View.OnFocusChangeListener mobileFocusListener = new AddClassFocusListener(this);
	}
	
	/**
	 * Empty input counts as valid, so a student may be added without a mobile number. Otherwise
	 * the text must fully match mobilePattern. On a mismatch, focus and the keyboard move to that
	 * field after 200 ms.
	 */
	public final boolean isValidMobile(EditText editTextMobile) {
		boolean result;
		result = true;
		if (editTextMobile.getText().toString().length() != 0) {
			String mobile = editTextMobile.getText().toString();
			Pattern p = Pattern.compile(mobilePattern);
			Matcher m = p.matcher(mobile);
			result = m.matches();
			if (!result) {
				XddApp.mainHandler.postDelayed(new ScrollToFieldRunnable(editTextMobile), 200);
			}
		}
		return result;
	}
	
	/**
	 * Sends one request per name. accountType is mode minus 2, so the staff modes 2 to 6 become 0
	 * to 4.
	 */
	private final class AddMembersTask extends BackgroundTask {
		private List<String> names;
		private int accountType = -1;
			
		public AddMembersTask(List<String> names) {
		    super();
		    this.accountType = mode - 2;
		    this.names = names;
		}
		
		@Override
		public final void execute() throws Exception {
			try {
				for (String name : names) {
					// forCodeSend is used only when the profile's isFromHq flag is set and the
					// target school equals the profile's school; every other case, including a
					// null school id, uses forCode.
					if (profile.isFromHq == false || schoolId == null || !schoolId.equals(profile.schoolId)) {
						SchoolSyncRequest.forCode(accountType, name).execute();
					} else {
						SchoolSyncRequest.forCodeSend(accountType, name).execute();
					}
				}
			} catch (AppException e) {
				// AppException is rethrown unchanged, and any other exception also leaves execute,
				// so the remaining names are not sent.
				throw e;
			}
		}
	}
	
	private final class CreateClassesTask extends BackgroundTask {

		StringBuffer buffer = new StringBuffer();
		List<String> names;

		public CreateClassesTask(List<String> names) {
			super();
			this.names = names;
		}

		@Override
		public final void execute() throws Exception {
			// Creates the classes one request at a time in list order. The names are unique, so
			// indexOf gives each name's own position, and a failure leaves currentIndex on the
			// failing name.
			for (String name : names) {
				currentIndex = names.indexOf(name);
				ClassRequest.createClass(name).execute();
			}
		}
	}

	private final class AddStudentsTask extends BackgroundTask {
		
		List<HashMap<String, String>> entries;
		public AddStudentsTask(List<HashMap<String, String>> entries) {
			super();
			this.entries = entries;
		}

		@Override
		public final void execute() throws Exception {
			// The class id is read from the activity when the task runs; the mobile may be an
			// empty string for a student entered without one.
			String classId = AddClassActivity.this.classId;
			for(HashMap<String, String> entry : entries) {
				currentIndex = entries.indexOf(entry);
				StudentRequest.createInvite(entry.get("name"), entry.get("mobile"), classId).execute();
			}
		}
	}
	
	private final class ScrollToFieldRunnable implements Runnable {
		private EditText target;
		public ScrollToFieldRunnable(EditText target) {
			this.target = target;
		}
		
		@Override
		public final void run() {
			// Scrolls down by a fixed 44 dp rather than to the field, then focuses the field and
			// asks for the soft keyboard.
			scrollView.scrollBy(0, DisplayUtil.dpToPx(AddClassActivity.this, 44.0F));
			target.requestFocus();
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(target, 0);
		}
	}
	
	/**
	 * Makes the keyboard's action key move to the next row. On the last row it appends a new row
	 * instead, so the user can keep entering names without touching the footer.
	 */
	private final class EditorActionListener implements TextView.OnEditorActionListener {
		View row;
		View footer;
		
		public EditorActionListener(View row, View footer) {
			super();
			this.row = row;
			this.footer = footer;
		}

		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// handle enter action
			if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			int childCount = itemContainer.getChildCount();
			int index = itemContainer.indexOfChild(row);
			if (index == childCount - 1) {
				addRow(footer);
			} else {
				View child = ((View) itemContainer.getChildAt(index + 1));
				EditText nameEdit = (EditText) child.findViewById(R.id.add_class_edit);
		    	XddApp.mainHandler.postDelayed(new ScrollToFieldRunnable(nameEdit), 200);
			}
	        return true;
		}
	}
}
