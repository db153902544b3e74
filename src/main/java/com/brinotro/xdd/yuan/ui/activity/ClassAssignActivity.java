/*
 * Drives one pick-list screen whose behaviour depends on the mode read in onCreate. onCreate fills
 * in the starting selection, either from saved state or from the extras and the stored user, hands
 * it to a ClassAssignAdapter, and loads rows for the mode. Those rows are classes (from the local
 * store or a server load), child schools, or a fixed list of role labels. The title bar's right
 * button commits the choice. Mode 1 sends a class assignment request, and SaveAssignmentCallback
 * writes the outcome back to the local user and the object cache. The other modes put the first
 * selection into a result Intent and close. The adapter owns the live selection, which
 * onSaveInstanceState stores under one bundle key so it survives recreation.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ClassAssignAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen picks from a list in four modes, set by the "com.brinotro.xdd.yuan.Type" extra. Mode 1
 * assigns classes to a user and saves them to the server. Mode 2 returns a chosen school id, mode
 * 3 a chosen class id, and mode 4 a role code.
 */
public class ClassAssignActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * School whose classes are listed in modes 1 and 3. In mode 2 it is the school to preselect,
     * and it may be null.
     */
    private String schoolId;
    private TitleActionBar titleBar;
    private String classId;

    /**
     * User whose classes are assigned in mode 1. SaveAssignmentCallback reads it again to update
     * the stored copy of that user.
     */
    private String studentId;
    /**
     * Any value other than 1 to 4 matches no branch in onCreate, which leaves selectedIds null and
     * the list unfilled.
     */
    public int assignType = 0;
    private Profile profile;
    private int roleType;
    /**
     * The starting selection handed to the adapter. After onCreate, the live picks are read
     * through adapter.getSelectedIds() and not from this field.
     */
    private ArrayList<String> selectedIds;
    ClassAssignAdapter adapter;
    ListView classListView;
    TextView emptyView;
    private static final String SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST = "saved.bundle.key.class_user_id_list";

    @Override
    protected void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);

        this.setContentView(R.layout.survey_choose_class_activity);
        if (this.contentViewFailed) {
            return;
        }
        // Every mode reads its parameters from the extras, so without them there is nothing to
        // show.
        Bundle args = this.getIntent().getExtras();
        if (args == null) {
            finish();
            return;
        }
        this.profile = ProfileStore.getCurrentProfile();
        this.assignType = args.getInt("com.brinotro.xdd.yuan.Type");
        switch (assignType) {
        case 1:
            this.studentId = args.getString("com.brinotro.xdd.medal_grid.student_id");
            if (studentId == null) {
                finish();
                return;
            }
            User user = UserDao.getUser(studentId);
            // The screen closes when the user is not stored locally or the current profile may not
            // assign classes to them.
            if (user == null || !profile.canAssignClassForStaff(user)) {
                finish();
                return;
            }
            this.schoolId = user.schoolId;
            pendingTitle = getString(R.string.student_edit_assign_class);

            // Saved state wins over the stored chargeOf list, so a recreated screen keeps picks
            // that have not been saved yet.
            if (savedInst != null) {
                this.selectedIds = savedInst.getStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST);
            } else {
                if (user.hasChargeOf()) {
                    // A new list is built so that toggling rows does not change the stored user's
                    // chargeOf until the server accepts the save.
                    this.selectedIds = new ArrayList<String>(user.chargeOf);
                }
            }
            break;
        case 2:
            this.pendingTitle = getString(R.string.transfer_school_selectSchool);
            schoolId = args.getString("com.brinotro.xdd.school_id");
            if (savedInst != null) {
                this.selectedIds = savedInst.getStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST);
            } else {
                if (schoolId != null) {
                    this.selectedIds = new ArrayList<String>();
                    selectedIds.add(schoolId);
                }
            }
            break;
        case 3:
            this.pendingTitle = getString(R.string.transfer_school_selectClass);
            schoolId = args.getString("com.brinotro.xdd.school_id");
            classId = args.getString("com.brinotro.xdd.class_id");
            // Mode 3 lists the classes of a school, so it cannot run without a school id.
            if (schoolId == null) {
                finish();
                return;
            }
            if (savedInst != null) {
                this.selectedIds = savedInst.getStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST);
            } else {
                if (classId != null) {
                    this.selectedIds = new ArrayList<String>();
                    selectedIds.add(classId);
                }
            }
            break;
        case 4:
            this.pendingTitle = getString(R.string.transfer_school_setUserRole);
            roleType = args.getInt("com.brinotro.xdd.role_type");

            if (savedInst != null) {
                this.selectedIds = savedInst.getStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST);
            } else {
                this.selectedIds = new ArrayList<String>();
                StringBuilder selectedIdbuf = new StringBuilder();
                // The first matching predicate wins, so the order matters if a role type passes
                // more than one check. A role type that passes none adds "", which later fails to
                // parse and falls back to the teacher code.
                selectedIdbuf.append(User.isMaster(roleType)  ? User.getWhoMaster() :
                                     User.isAdmin(roleType)  ? User.getWhoAdmin() :
                                     User.isFormMaster(roleType) ? User.getWhoFormMaster() :
                                     User.isDoctor(roleType) ? User.getWhoDoctor() :
                                     User.isTeacher(roleType)? User.getWhoTeacher() : "");
                
                selectedIds.add(selectedIdbuf.toString());
            }
            break;
        }

        titleBar = (TitleActionBar) findViewById(R.id.survey_choose_class_title);
        titleBar.setTitle(1, title, titlePicId, pendingTitle,
                getString(R.string.common_ok));
        titleBar.setActionListener(this);
        adapter = new ClassAssignAdapter(this);
        adapter.setSelectedIds(selectedIds);
        classListView = (ListView) findViewById(R.id.survey_choose_class_list);
        classListView.setAdapter(adapter);
        emptyView = (TextView)findViewById(R.id.tv_school_none_created_classes);
        // Row taps go to ClassAssignItemClickListener, which receives this activity.
        classListView.setOnItemClickListener(new ClassAssignItemClickListener(this));
        switch (assignType) {
        case 1:
            loadClasses(false);
            break;
        case 2:            
            // Lists the child schools of the current profile's school. The schoolId passed to the
            // adapter marks the preselected one.
            List<School> schools = SchoolDao.listChildSchools(ProfileStore.getCurrentProfile().schoolId, -1);
            adapter.setSchoolItems(schools, schoolId);
            adapter.notifyDataSetChanged();
            break;
        case 3: 
            loadClasses(false);
            classId = args.getString("com.brinotro.xdd.class_id");
            break;
        case 4:
                roleType = args.getInt("com.brinotro.xdd.role_type");
                // The labels follow the same order as the predicate chain used to preselect a
                // role: master, admin, form master, doctor, teacher.
                List<String> roles = new ArrayList<String>();
                Resources res = getResources();
                roles.add(res.getString(R.string.common_master));
                roles.add(res.getString(R.string.common_admin));
                roles.add(res.getString(R.string.common_form_master));
                roles.add(res.getString(R.string.common_doctor));
                roles.add(res.getString(R.string.common_teacher));

                adapter.setRoleItems(roles);
                adapter.notifyDataSetChanged();
            break;
        }
    }
    
    /**
     * Shows the locally stored classes of schoolId. With forceRefresh false and no stored classes,
     * it starts a server load under a progress dialog and hands the result to
     * ClassAssignLoadCallback. With forceRefresh true, it shows the local list even when that list
     * is empty, and sends no request.
     */
    void loadClasses(boolean forceRefresh) {
        List<ClassEntity> classes = ClassDao.getClassesOfSchool(schoolId);
        // Fetch from the server only when nothing is stored locally and no reload was requested
        if (!forceRefresh && (classes == null || classes.size() <= 0)) {
            this.showTaskDialog(
                R.string.common_processing,
                TaskRunner.run(
                    ClassRequest.forSchool(schoolId),
                    new ClassAssignLoadCallback(this)
                ),
                true
            );
        } else {
            // Mode 1 keys rows by the class's user id, matching the ids kept in chargeOf. Mode 3
            // keys rows by class id, matching the class id it returns.
            switch (assignType) {
            case 1:
                adapter.setItemsByUserId(classes);
                break;
            case 3: 
                adapter.setItemsById(classes);
                break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInst) {
        // Saves the adapter's current picks, because the selectedIds field still holds the
        // starting selection.
        if (savedInst != null) {
            savedInst.putStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST, adapter.getSelectedIds());
        }
        super.onSaveInstanceState(savedInst);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInst) {
        this.selectedIds = savedInst.getStringArrayList(SAVED_BUNDLE_KEY_CLASS_USER_ID_LIST);
        super.onRestoreInstanceState(savedInst);
    }

    /**
     * Only modes other than 1 pass the flag to the right button's enabled state. In mode 1 the OK
     * button is left as it is.
     */
    public final void setTitleLoading(boolean isLoading) {
        if (this.assignType != 1) {
            titleBar.setRightEnabled(isLoading);
        }
    }
    
    @Override
    public final void onButtonClicked(int buttonId) {
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT) {
            super.onBackPressed();
        } else if (buttonId == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            switch (assignType) {
            case 1:
                // Converts each selected user id into its class id. Ids that have no stored class
                // are dropped, so an empty list can be sent, which assigns no classes.
                final ArrayList<String> classIds = new ArrayList<String>();
                if (adapter.getSelectedIds() != null) {
                    for (String userId : adapter.getSelectedIds()) {
                        ClassEntity eachClass = ClassDao.getClassByUserId(userId);
                        if (eachClass != null) {
                            classIds.add(eachClass.id);
                        }
                    }
                }
                TaskRunner.TaskHandle task = TaskRunner.run(
                    ClassRequest.assignClasses(classIds, studentId),
                    new SaveAssignmentCallback()
                );
                // The dialog follows the task. The screen closes only through
                // SaveAssignmentCallback.
                this.showTaskDialog(R.string.processing_setting_class, task, true);
                break;
            default:
                // Modes 2 to 4 commit only the first selection. With nothing selected, the button
                // does nothing and the screen stays open.
                List<String> selections = adapter.getSelectedIds();
                if (selections == null || selections.isEmpty()) {
                    break;
                }
                assert selections.size() == 1;

                switch (assignType) {
                case 2:
                    Intent result1 = new Intent();
                    result1.putExtra("com.brinotro.xdd.school_id", selections.get(0));
                    this.setResult(Activity.RESULT_OK, result1);
                    break;
                case 3:
                    Intent result2 = new Intent();
                    result2.putExtra("com.brinotro.xdd.class_id", selections.get(0));
                    this.setResult(Activity.RESULT_OK, result2);
                    break;
                case 4:
                    Intent result3 = new Intent();
                    String selection = selections.get(0);

                    try {
                        // For example, "3" becomes role 3. An empty or non-numeric selection falls
                        // back to User.getWhoTeacher().
                        roleType = Integer.parseInt(selection, 10);
                    } catch (NumberFormatException e) {
                        roleType = User.getWhoTeacher();
                    }
                    result3.putExtra("com.brinotro.xdd.role_type", roleType);
                    this.setResult(Activity.RESULT_OK, result3);
                    break;
                }

                // Closes after the result is set. For a mode outside 2 to 4, it closes without
                // setting a result.
                super.onBackPressed();
                break;
            }
        }
    }

    /**
     * Receives the outcome of the assignment request. The taskId is treated as a status code: 0
     * means success, 403 and 400 get their own dialogs, and anything else goes to handleError with
     * a fallback message.
     */
    final class SaveAssignmentCallback implements TaskRunner.TaskCallback {
        final ClassAssignActivity activity = ClassAssignActivity.this;

        @Override
        public final void onResult(int taskId, AppException ex) {
            // When the screen is not resumed, the result is dropped: the dialog is not hidden and
            // the screen does not close here.
            if (!isActivityResumed()) {
                return;
            }
            ClassAssignActivity.this.hideProgressDialog();
            // On success, the adapter's selected ids are stored as the user's chargeOf. The user
            // is then saved and put into ObjectCache under studentId, so later lookups see the new
            // list. The screen closes even if the user could not be found.
            if (taskId == 0) {
                String studentId = ClassAssignActivity.this.studentId;
                ArrayList<String> ownedClasses = ClassAssignActivity.this.adapter.getSelectedIds();
                User user = UserDao.findUser(studentId, false);
                if (user != null) {
                    if (ownedClasses != null) {
                        user.chargeOf = ownedClasses;
                    } else {
                        // No selection is stored as an empty list and not as null.
                        user.chargeOf = new ArrayList<String>();
                    }
                    UserDao.saveUser(user);

                    ObjectCache.getInstance().set(User.class, studentId, user);
                }
                ClassAssignActivity.this.finish();
            } else if (taskId == 403) {
                // Each dialog's OK button passes this callback to a listener that decides how the
                // screen continues.
                new AlertDialog.Builder(ClassAssignActivity.this).setMessage(R.string.admin_setting_failed_user_class)
                        .setNeutralButton(R.string.common_ok, new ClassAssignFinishDialogListener(this)).show();
            } else if (taskId == 400) {
                new AlertDialog.Builder(ClassAssignActivity.this).setMessage(
                        R.string.admin_setting_failed_user_wrong_class).setNeutralButton(R.string.common_ok,
                        new ClassAssignExitDialogListener(this)).show();
            } else {
                ClassAssignActivity.this.handleError(taskId, ex, R.string.admin_setting_error_user_class);
            }
        }
    }
}
