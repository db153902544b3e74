package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * Moves a kid or a staff member to another school of the headquarters. A school is picked first;
 * a kid then needs a class of that school, a staff member a role. Done sends the move and hands the
 * new class and school back to the caller.
 */
public class TransferSchoolActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Fetches the user being moved when it is not stored yet.
     */
    private final class LoadStudentTask extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            UserListRequest.preloadUser(studentId);
        }
    }

    String studentId;

    User student;

    /**
     * The school and class the user is in now.
     */
    String schoolId;

    String classId;

    /**
     * What the pickers returned. Null until picked.
     */
    String newSchoolId;

    String newClassId;

    /**
     * The role a staff member takes in the new school, starting with the one held now.
     */
    int newRoleType;

    private TitleActionBar titleBar;

    private TextView schoolValue;

    private View classItem;

    private TextView classValue;

    private View roleItem;

    private TextView roleValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_school_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
            classId = extras.getString("com.brinotro.xdd.class_id");
            schoolId = extras.getString("com.brinotro.xdd.school_id");
        }
        if (studentId == null) {
            finish();
            return;
        }

        pendingTitle = getString(R.string.student_edit_transfer_school);
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_done));
        titleBar.setActionListener(this);
        // Done waits until checkTransfer finds the move complete.
        titleBar.setRightEnabled(false);

        View schoolItem = findViewById(R.id.transfer_school_school_item);
        schoolItem.setOnClickListener(new TransferSchoolClassClickListener(this));
        schoolValue = (TextView) findViewById(R.id.transfer_school_school_value);
        classItem = findViewById(R.id.transfer_school_class_item);
        classItem.setOnClickListener(new TransferSchoolClassAssignClickListener(this));
        classValue = (TextView) findViewById(R.id.transfer_school_class_value);
        roleItem = findViewById(R.id.transfer_school_role_item);
        roleItem.setOnClickListener(new TransferSchoolRoleClickListener(this));
        roleValue = (TextView) findViewById(R.id.transfer_school_role_value);

        student = UserDao.getUser(studentId);
        if (student == null) {
            addTask(TaskRunner.run(new LoadStudentTask(), new TransferSchoolAssignCallback(this)));
        } else {
            checkTransfer();
        }
    }

    /**
     * True once a school other than the current one has been picked.
     */
    final boolean isSchoolChanged() {
        return newSchoolId != null && newSchoolId.length() > 0 && !newSchoolId.equals(schoolId);
    }

    /**
     * Shows the picks so far and enables Done when the move is complete: a new school, and for a
     * kid a class there, for staff a role.
     */
    final void checkTransfer() {
        if (student == null) {
            return;
        }
        if (student.isStaff() && newRoleType <= 0) {
            newRoleType = student.who;
        }

        School school = SchoolDao.getSchoolById(isSchoolChanged() ? newSchoolId : schoolId);
        schoolValue.setText(school != null ? school.getName() : "");

        boolean complete = false;
        if (student.isKid()) {
            classItem.setVisibility(View.VISIBLE);
            roleItem.setVisibility(View.GONE);
            ClassEntity newClass = newClassId != null ? ClassDao.getClassById(newClassId) : null;
            classValue.setText(newClass != null ? newClass.name : "");
            complete = isSchoolChanged() && newClass != null;
        } else if (student.isStaff()) {
            classItem.setVisibility(View.GONE);
            roleItem.setVisibility(View.VISIBLE);
            roleValue.setText(getRoleName(newRoleType));
            complete = isSchoolChanged() && newRoleType > 0;
        }
        titleBar.setRightEnabled(complete);
    }

    /**
     * The role label ClassAssignActivity lists for the code, tested in the same order.
     */
    private String getRoleName(int who) {
        int resId = User.isMaster(who) ? R.string.common_master
                : User.isAdmin(who) ? R.string.common_admin
                : User.isFormMaster(who) ? R.string.common_form_master
                : User.isDoctor(who) ? R.string.common_doctor
                : User.isTeacher(who) ? R.string.common_teacher : 0;
        return resId != 0 ? getString(resId) : "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three pickers of ClassAssignActivity: 0x3e a school, 0x3d a class, 0x3f a role.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0x3e:
                    String pickedSchoolId = data.getStringExtra("com.brinotro.xdd.school_id");
                    // A class picked before belongs to the school it was picked in.
                    if (pickedSchoolId != null && !pickedSchoolId.equals(newSchoolId)) {
                        newClassId = null;
                    }
                    newSchoolId = pickedSchoolId;
                    break;
                case 0x3d:
                    newClassId = data.getStringExtra("com.brinotro.xdd.class_id");
                    break;
                case 0x3f:
                    newRoleType = data.getIntExtra("com.brinotro.xdd.role_type", newRoleType);
                    break;
                default:
                    break;
            }
            checkTransfer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            TaskRunner.TaskHandle task = TaskRunner.run(new TransferSchoolBackgroundTask(this),
                    new TransferSchoolSubmitCallback(this));
            addTask(task);
            showTaskDialog(R.string.common_processing, task, true);
        }
    }
}
