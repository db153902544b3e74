/*
 * Shows either the students of one class or the staff of a school, chosen by an integer data type
 * in the launching intent: 1 for a class, 0 for HQ staff, 2 for school-admin staff. onCreate
 * resolves the class or school id and wires the title bar, the add and edit buttons and an email
 * footer. onResume starts the request that fits the mode, and updateStudentCount reads the
 * adapter's counts to choose between the list and the empty text. Deletes and the email send run
 * as TaskRunner requests, each with a progress dialog and handed to addTask. Every mode check
 * reads dataType, so onCreate must set it before any of them runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.StudentListAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentListActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    /**
     * Both keys are read in onCreate, and openAddClass reuses the same two strings as extra keys
     * when it starts AddClassActivity.
     */
    private static final String EXTRA_CLASS_ID = "com.brinotro.xdd.yuan.String";
    private static final String EXTRA_DATA_TYPE = "com.brinotro.xdd.yuan.Int";
    /**
     * dataType holds one of these three values; any other value, including the default -1, matches
     * no mode, so every mode check returns false.
     */
    private static final int DATA_TYPE_CLASS = 1;
    private static final int DATA_TYPE_STAFF = 0;
    private static final int DATA_TYPE_STAFF_SCHOOL = 2;

    /**
     * Set only in class mode, from the class entity found in onCreate; the class student request
     * and the class email invite both use it.
     */
    public String classId;
    private String extraClassId;
    /**
     * Set only in staff modes; openAddClass returns early while it is null or empty.
     */
    String schoolId;
    int schoolType;

    Profile profile;
    PopupWindow addPopup;
    private Button addStudentButton;
    Button editButton;
    private TextView emailButton;
    View footerView;
    ListView listView;
    View emailDialogView;
    AlertDialog emailDialog;
    private TitleActionBar titleBar;
    TextView studentCountView;
    TextView emptyView;
    private TextView classNameView;
    StudentListAdapter adapter;
    private ClassEntity classEntity;

    private int dataType = -1;
    boolean loading;
    /**
     * Starts true, so the first onResume in class mode loads data; only class mode reads it.
     */
    boolean needsRefresh = true;
    /**
     * Non-null while a delete confirmation exists; showDeleteConfirm builds no second dialog until
     * clearDeleteDialog resets it.
     */
    AlertDialog deleteDialog;
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * Staff removal goes through SchoolSyncRequest with the current schoolId; the reload callback
     * gets only the activity, not the removed user id.
     */
    void deleteStaff(String userId) {
        TaskHandle task = TaskRunner.run(SchoolSyncRequest.forStaff(schoolId, userId),
                new StudentListReloadCallback(this));
        showTaskDialog(R.string.common_net_delete, task, true);
        addTask(task);
    }

    /**
     * Student removal passes the student id to both the delete request and its refresh callback.
     */
    void deleteStudent(String studentId) {
        TaskHandle task = TaskRunner.run(StudentRequest.createDelete(studentId),
                new StudentListRefreshCallback(this, studentId));
        showTaskDialog(R.string.common_net_delete, task, true);
        addTask(task);
    }

    /**
     * Prefills the address with the one SendEmailCallback saved for the current user id after a
     * successful send, so a repeat send needs no retyping; with nothing saved the default is null.
     */
    void showSendEmailDialog() {
        String lastEmail = DictionaryDao.getDictionaryValue("com.brinotro.dictionary.type.email",
                AccountDao.getCurrentUserId(), null);
        emailDialogView = getLayoutInflater().inflate(R.layout.reset_password_dialog, null);
        ((EditText) emailDialogView.findViewById(R.id.reset_email)).setText(lastEmail);
        ((TextView) emailDialogView.findViewById(R.id.dialog_tip))
                .setText(getString(R.string.send_student_list_tip));
        // The positive button validates and sends through SendEmailClickListener; like any
        // AlertDialog button it also closes the dialog, even when the address is rejected.
        emailDialog = new AlertDialog.Builder(this).setTitle(R.string.students_send_email).setView(emailDialogView)
                .setPositiveButton(R.string.emotion_delete_yes, new SendEmailClickListener())
                .setNegativeButton(R.string.common_cancel, new CloseDialogClickListener(this)).show();
    }

    /**
     * Shows the count that fits the mode, then switches between the list and the empty text. In
     * class mode, add and edit first follow canEditStudent, and a count of zero then hides edit
     * again, so a user with edit rights and no students sees only the add button.
     */
    void updateStudentCount() {
        int count;
        String countText;
        if (isClassMode()) {
            count = adapter.getStudentCount();
            countText = getString(R.string.stu_list_stu_count_format, Integer.valueOf(count));
            if (profile.canEditStudent()) {
                setButtonsVisible(true);
            } else {
                setButtonsVisible(false);
            }
        } else {
            count = adapter.getUserCount();
            countText = getString(R.string.staff_list_count_format, Integer.valueOf(count));
        }
        studentCountView.setText(countText);
        if (count == 0) {
            editButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.stu_list_empty);
            listView.setVisibility(View.GONE);
        } else {
            // Edit comes back in staff modes, and in class mode only with edit rights; the add
            // button keeps the state set above.
            if (!isClassMode() || profile.canEditStudent()) {
                editButton.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The blocking dialog appears only when the adapter has no students yet, so a refresh over an
     * existing list runs quietly; the empty text is hidden so it does not sit under the dialog.
     */
    void syncClassStudents() {
        TaskHandle task = TaskRunner.run(StudentRequest.createClassList(classId),
                new ClassQueryCallback(this));
        if (adapter.getStudentCount() <= 0) {
            showTaskDialog(R.string.loading_label, task, true);
            emptyView.setVisibility(View.GONE);
        }
        addTask(task);
    }

    /**
     * Runs the load with the update flag set to true; onResume passes false instead.
     */
    void reloadData() {
        loadData(true);
    }

    void clearDeleteDialog() {
        deleteDialog = null;
    }

    private void setButtonsVisible(boolean visible) {
        if (visible) {
            addStudentButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            addStudentButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_list_activity);
        // Setup stops when the base class reports that the content view failed, because every step
        // below looks up views.
        if (contentViewFailed) {
            return;
        }

        // Without a current profile or launch extras the screen cannot pick a mode, so it closes.
        Bundle data = getIntent().getExtras();
        profile = ProfileStore.getCurrentProfile();
        if (profile == null) {
            finish();
            return;
        }

        if (data == null) {
            finish();
            return;
        }
        dataType = data.getInt(EXTRA_DATA_TYPE, -1);
        extraClassId = data.getString(EXTRA_CLASS_ID);

        // 班级模式
        if (isClassMode()) {
            // The extra holds a class user id. The class entity found for it supplies classId, and
            // the same extra later finds the User whose full name labels the class.
            classEntity = ClassDao.getClassByUserId(extraClassId);
            if (classEntity == null) {
                finish();
                return;
            }
            classId = classEntity.id;
        }

        // 员工模式
        if (isStaffMode()) {
            // A school admin who came from HQ uses the profile's fixed schoolId; every other staff
            // case uses the profile's current school.
            if (isSchoolAdminMode() && profile.isFromHq) {
                schoolId = profile.schoolId;
            } else {
                schoolId = profile.getCurrentSchoolId();
            }
        }

        if (isStaffMode()) {
            pendingTitle = this.getString(R.string.staff_manage);
        } else if (isClassMode()) {
            pendingTitle = this.getString(R.string.stu_list_title);
        }

        // Staff modes get a right-hand title action labelled add and mode 1; the other modes keep
        // mode 3 and no right label.
        int mode = 3;
        String right = null;
        if (isStaffMode()) {
            right = getResources().getString(R.string.common_add);
            mode = 1;
        }
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setActionListener(this);
        titleBar.configure(mode, title, titlePicId, pendingTitle, 0, right, 0);

        studentCountView = (TextView) findViewById(R.id.stu_list_student_count);
        studentCountView.setText(R.string.loading_label);
        emptyView = (TextView) findViewById(R.id.stu_list_empty_text);

        listView = (ListView) findViewById(R.id.students_list);
        listView.setOnItemClickListener(new StudentProfileItemClickListener(this));

        addStudentButton = (Button) findViewById(R.id.stu_list_add_student);
        editButton = (Button) findViewById(R.id.stu_list_edit);
        // Class mode wires the add-class and edit-toggle handlers; staff mode hides add and always
        // shows edit with its own handler.
        if (isClassMode()) {
            addStudentButton.setOnClickListener(new AddClassClickListener(this));
            editButton.setOnClickListener(new EditModeToggleClickListener(this));

            if (profile.canEditStudent()) {
                setButtonsVisible(true);
            } else {
                setButtonsVisible(false);
            }
        } else if (isStaffMode()) {
            addStudentButton.setVisibility(View.GONE);
            editButton
                    .setText(R.string.stu_list_edit);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new EditModeButtonClickListener(this));
        }
        if (isClassMode()) {
            classNameView = (TextView) findViewById(R.id.stu_list_class);
            classNameView.setVisibility(View.VISIBLE);
            User user = UserDao.getUser(extraClassId);
            EmotionHelper.setEmoticonText(classNameView, user.getFullName());
        }

        // The footer is added before setAdapter, so the email button sits under the last row of
        // the list.
        LayoutInflater layoutInflater = LayoutInflater.from(XddApp.appContext);
        footerView = layoutInflater.inflate(R.layout.student_list_bottom, null);

        emailButton = (TextView) footerView.findViewById(R.id.stu_list_button_email);
        emailButton.setOnClickListener(new StudentListActionClickListener(this));
        listView.addFooterView(footerView);
        // The adapter receives the same dataType, so it works in the same mode as the screen.
        adapter = new StudentListAdapter(this, dataType);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Staff modes fetch their user list on every resume and ignore needsRefresh; class mode
        // loads only while needsRefresh is true.
        if (isStaffMode()) {
            if (isSchoolAdminMode()) {
                // The profile is read again from the store so that changes made while the screen
                // was away are picked up; a null result keeps the old profile.
                Profile current = ProfileStore.getCurrentProfile();
                if (current != null) {
                    profile = current;
                }
                // Only an admin from HQ fetches the school's user list here, keyed by the
                // profile's schoolId; other school admins load nothing on resume.
                if (profile.isFromHq) {
                    TaskHandle task = TaskRunner.run(UserListRequest.forSchool(profile.schoolId),
                            new StudentListPostUpdateCallback(this));
                    showTaskDialog(R.string.loading_label, task, true);
                    addTask(task);
                }
            } else if (isHqMode()) {
                TaskHandle task = TaskRunner.run(UserListRequest.create(),
                        new StudentListPostUpdateCallbackAlt(this));
                showTaskDialog(R.string.loading_label, task, true);
                addTask(task);
            }
        } else if (needsRefresh) {
            loadData(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 coming back with result 2 closes this screen too; every other result goes to
        // the base class.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The flag goes only to the callback, so the load itself is the same either way. As in
     * syncClassStudents, the dialog appears only when no students are shown.
     */
    private void loadData(boolean checkUpdateFlag) {
        TaskHandle task = TaskRunner.run(new StudentListLoadTask(this), new StudentListRefreshFlagCallback(this, checkUpdateFlag));
        if (adapter.getStudentCount() <= 0) {
            showTaskDialog(R.string.loading_label, task, true);
            emptyView.setVisibility(View.GONE);
        }
        this.addTask(task);
    }

    /**
     * The message text depends on the mode. The dismiss listener is attached after create, so it
     * runs whether the user confirms, cancels or backs out.
     */
    public final void showDeleteConfirm(final String memberId) {
        if (deleteDialog == null) {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(StudentListActivity.this)
                    .setPositiveButton(R.string.common_confirm,
                            new ConfirmRemoveStudentClickListener(this, memberId))
                    .setNegativeButton(R.string.common_cancel, new StudentListDismissClickListener(this));
            if (isStaffMode()) {
                adBuilder.setMessage(R.string.staff_list_delete_confirmation);
            } else {
                adBuilder.setMessage(R.string.stu_list_delete_confirmation);
            }

            deleteDialog = adBuilder.create();
            deleteDialog.setOnDismissListener(new StudentListDismissRefreshListener(this));
            deleteDialog.show();
        }
    }

    @Override
    public final void onButtonClicked(int buttonId) {
        // Left acts as back; right does something only in staff modes, where it shows the add
        // popup.
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT)
            onBackPressed();
        else if (buttonId == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            if (isStaffMode()) {
                // The popup and its button listeners are built once and then reused; dataType does
                // not change after onCreate, so the cached layout still fits later clicks.
                if (addPopup == null) {
                    View addPopupView;
                    if (isHqMode()) {
                        addPopupView = LayoutInflater.from(this).inflate(R.layout.staff_add_layout, null);
                    } else {
                        addPopupView = LayoutInflater.from(this).inflate(R.layout.staff_add_hq_layout, null);
                    }
                    addPopup = new PopupWindow(addPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    addPopup.setFocusable(true);
                    addPopup.setOutsideTouchable(true);
                    // A background drawable is set along with outside-touchable, so a tap outside
                    // the popup closes it.
                    addPopup.setBackgroundDrawable(new BitmapDrawable());
                    ((Button) addPopupView.findViewById(R.id.add_master))
                            .setOnClickListener(new SetModeTwoClickListener(this));
                    ((Button) addPopupView.findViewById(R.id.add_admin))
                            .setOnClickListener(new SetModeFourClickListener(this));
                    // In HQ mode three more role buttons are wired; the other layout gets only the
                    // two shared ones.
                    if (isHqMode()) {
                        ((Button) addPopupView.findViewById(R.id.add_form_master))
                                .setOnClickListener(new SetModeFiveClickListener(this));
                        ((Button) addPopupView.findViewById(R.id.add_doctor))
                                .setOnClickListener(new SetModeSixClickListener(this));
                        ((Button) addPopupView.findViewById(R.id.add_teacher))
                                .setOnClickListener(new SetModeThreeClickListener(this));
                    }
                }

                final int screenWidth = DisplayUtil.getScreenWidth(this);
                final int popupWidth = getResources().getDimensionPixelSize(R.dimen.activity_filter_width);
                final int popupTopMargin = getResources().getDimensionPixelSize(R.dimen.activity_filter_top_margin);
                final int popupRightMargin = getResources().getDimensionPixelSize(R.dimen.activity_filter_right_margin);
                // The offset puts the popup's right edge one margin in from the screen's right
                // edge. For example, a 1080 screen, a 400 popup and a 20 margin give an x offset
                // of 660, so the popup spans 660 to 1060 when the title bar starts at the left
                // edge.
                final int popupOffset = screenWidth - popupWidth - popupRightMargin;
                addPopup.showAsDropDown(titleBar, popupOffset, popupTopMargin);
            }
        }
    }

    /**
     * Opens the add-class screen for the current school, passing schoolType and schoolId under the
     * same keys as this activity's own extras; it does nothing without a school id, and class mode
     * never sets one.
     */
    public final void openAddClass() {
        if (schoolId == null || schoolId.length() == 0) {
            return;
        }

        final Intent addClassIntent = new Intent(this, AddClassActivity.class);
        addClassIntent.putExtra("com.brinotro.xdd.yuan.Int", this.schoolType);
        addClassIntent.putExtra("com.brinotro.xdd.yuan.String", this.schoolId);
        startWithTitleOrPic(addClassIntent, pendingTitle, 0);
    }

    final boolean isClassMode() {
        return dataType == DATA_TYPE_CLASS;
    }

    final boolean isStaffMode() {
        // Both staff values count as staff mode, so staff-only branches cover HQ and school-admin
        // lists alike.
        return isHqMode() || isSchoolAdminMode();
    }

    private boolean isHqMode() {
        return dataType == DATA_TYPE_STAFF;
    }

    private boolean isSchoolAdminMode() {
        return dataType == DATA_TYPE_STAFF_SCHOOL;
    }

    /**
     * Handles the end of either email request and keeps the address so it can be saved on success.
     */
    private final class SendEmailCallback implements TaskCallback {
        private String email;

        public SendEmailCallback(String email) {
            this.email = email;
        }

        @Override
        public final void onResult(int status, AppException e) {
            // The progress and input dialogs are closed before any outcome is shown.
            hideProgressDialog();
            emailDialog.dismiss();
            if (status == 0) {
                // The success dialog appears only while the activity is resumed, but the address
                // is saved either way.
                if (isActivityResumed()) {
                    new AlertDialog.Builder(StudentListActivity.this)
                            .setTitle(R.string.send_email_success_toast_title)
                            .setMessage(R.string.send_email_success_toast_content)
                            .setNegativeButton(R.string.common_ok,
                                    new StudentListCancelClickListener(
                                            StudentListActivity.this))
                            .create().show();
                }
                DictionaryDao.setDictionaryValue("com.brinotro.dictionary.type.email",
                        AccountDao.getCurrentUserId(), email);
            } else if (status == 404) {
                Toast.makeText(StudentListActivity.this, R.string.class_deleted,
                        Toast.LENGTH_LONG).show();
                finish();
            } else {
                // Other failures show a send-failure message, then pass the status and exception
                // to handleError with -1.
                toaster.showMessage(getString(R.string.common_send_fail), 0);
                handleError(status, e, -1);
            }
        }
    }

    private final class SendEmailClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The address is trimmed before matching, so spaces around it do not make it fail.
            String emailAddress = ((EditText) emailDialogView.findViewById(R.id.reset_email))
                    .getText().toString().trim();
            if (emailAddress.matches("^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$")) {
                TaskHandle task;

                // Class mode sends a class invite email for classId, and staff modes send the
                // staff email for schoolId; both report to SendEmailCallback.
                if (isClassMode()) {
                    task = TaskRunner.run(
                            StudentRequest.createEmailInvite(classId, emailAddress),
                            new SendEmailCallback(emailAddress));
                } else {
                    task = TaskRunner.run(
                            SchoolSyncRequest.forStaffEmail(schoolId, emailAddress),
                            new SendEmailCallback(emailAddress));
                }

                showTaskDialog(R.string.processing_reset, task, true);
                addTask(task);
            } else {
                Toast.makeText(StudentListActivity.this, R.string.stu_list_bad_email,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
