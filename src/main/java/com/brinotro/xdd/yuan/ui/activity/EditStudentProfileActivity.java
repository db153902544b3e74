/*
 * Shows and edits one user's profile, keyed by the student id passed in the launching intent.
 * onCreate reads the student and class ids and takes the school id from saved state or from the
 * current profile. Every onResume looks the user up in UserDao: if the user is cached it binds
 * views through updateViews, otherwise it runs LoadUsersTask with a StudentProfileLoadCallback.
 * updateViews fills either the staff section or the kid section, with its transfer rows and any
 * cached parents. Transfer screens report back through onActivityResult, which updates classId and
 * schoolId before the next onResume rebinds, and schoolId is kept across recreation in the
 * instance state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.HashSet;
import java.util.Set;

public class EditStudentProfileActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Background job for onResume that preloads the given user ids through UserListRequest when
     * the user is not yet in UserDao; it keeps the set it was given rather than a copy.
     */
    private final class LoadUsersTask extends BackgroundTask {

        private final Set<String> userIds;

        LoadUsersTask(Set<String> paramStudentIds) {
            userIds = paramStudentIds;
        }

        @Override
        public final void execute() throws Exception {
            UserListRequest.preloadUsers(userIds, true);
        }
    }

    /**
     * Reports the outcome of a password reset: a what code of 0 shows the success message, any
     * other code shows the failure message, and the progress dialog is hidden in both cases.
     */
    final class ResetPasswordCallback implements TaskRunner.TaskCallback {

        @Override
        public final void onResult(int what, AppException e) {
            if (what == 0) {
                toaster.showResMessage(R.string.reset_inital_password_successed, 0);
            } else {
                toaster.showResMessage(R.string.reset_inital_password_failed, 0);
            }
            hideProgressDialog();
        }
    }

    /**
     * The user being edited; null until onResume finds it in UserDao. updateViews and the transfer
     * launchers read it, and the launchers dereference it, so they must not run before it is set.
     */
    User user;

    private Profile profile;

    private TitleActionBar titleBar;

    /**
     * Lookup key for UserDao and the id forwarded to each child screen; taken from the intent in
     * onCreate.
     */
    String studentId;

    /**
     * Class the kid is shown in; starts from the intent and is replaced by the class id a transfer
     * screen returns. The kid section is only built when it is non-empty.
     */
    String classId;

    /**
     * School used for the transfer-school row. It comes from saved state or the profile's current
     * school, is forced to the user's own school for staff in updateViews, and may be replaced by
     * a transfer result.
     */
    String schoolId;

    /**
     * Opens class assignment for this student with type 1; no result is requested, so nothing here
     * changes when that screen returns.
     */
    void startAssignClass() {
        Intent intent = new Intent(this, ClassAssignActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", studentId);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        startActivity(intent);
    }

    /**
     * Opens the school transfer under request code 62; staff pass their own schoolId and everyone
     * else passes the tracked schoolId. user must already be loaded, since it is dereferenced
     * here.
     */
    void startTransferSchool() {
        Intent intent = new Intent(this, TransferSchoolActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", studentId);
        intent.putExtra("com.brinotro.xdd.class_id", classId);
        intent.putExtra("com.brinotro.xdd.school_id", user.isStaff() ? user.schoolId : schoolId);
        startActivityForResult(intent, 62);
    }

    /**
     * Opens the class transfer under request code 61, and only for kid users; for anyone else the
     * call does nothing.
     */
    void startTransferClass() {
        if (user.isKid()) {
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", studentId);
            intent.putExtra("com.brinotro.xdd.yuan.String", classId);
            startActivityForResult(intent, 61);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_student_profile_activity);

        // When the inherited contentViewFailed flag is set, none of the ids below are read and the
        // fields stay null.
        if (contentViewFailed) return;

        final Bundle extras = getIntent().getExtras();
        studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
        classId = extras.getString("com.brinotro.xdd.class_id");

        // profile and schoolId are only set when a student id was passed. A saved school id wins
        // over the profile's current school, so a school picked through a transfer survives
        // recreation: after moving from school A to B and rotating, B is restored rather than A.
        if (studentId != null) {
            profile = ProfileStore.getCurrentProfile();
            if (savedInstanceState == null) {
                schoolId = profile.getCurrentSchoolId();
            } else {
                schoolId = savedInstanceState.getString("com.brinotro.xdddev.edit_student_profile_activity.school_id");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the user is re-read after a transfer screen returns. That
        // screen's onActivityResult arrives before onResume, so the rows are rebound with the new
        // classId and schoolId.
        user = UserDao.getUser(studentId);
        if (user == null) {
            // The user is not cached locally, so a set holding this one id is preloaded in the
            // background; this path binds no view itself.
            Set<String> userIds = new HashSet<String>();
            userIds.add(studentId);
            addTask(TaskRunner.run(new LoadUsersTask(userIds), new StudentProfileLoadCallback(this)));
        } else {
            updateViews();
        }
    }

    /**
     * Does nothing while user is null. Staff get the staff section, and kids get the kid section
     * only when classId is non-empty. In any other case neither section is shown, but the title
     * bar is still wired with whatever pendingTitle holds.
     */
    final void updateViews() {

        if (user != null) {

            // Staff always show their own school, overriding whatever came from the profile, saved
            // state or a transfer result.
            if (user.isStaff()) {
                schoolId = user.schoolId;
            }

            if (user.isStaff()) {

                // For staff
                pendingTitle = getResources().getString(R.string.student_edit_staff_title);
                final View staffSection = findViewById(R.id.edit_student_profile_section_staff);
                staffSection.setVisibility(View.VISIBLE);
                bindUserSection(staffSection, user);

            } else if (user.isKid() && (classId != null) && (classId.length() > 0)) {

                // For kid

                pendingTitle = getString(R.string.student_edit_title);

                final View kidSection = findViewById(R.id.kid_view);
                kidSection.setVisibility(View.VISIBLE);

                bindIconSection(kidSection, user);

                // Transfer class
                if (profile.canTransferClass(user)) {
                    // A class found in ClassDao shows its name with one listener. If the lookup
                    // misses, the row gets a different listener and shows the transfer-class label
                    // as both value and label; for example, a classId absent from ClassDao yields
                    // a row reading that label twice.
                    ClassEntity classEntity = ClassDao.getClassById(classId);
                    if (classEntity != null) {
                        bindItem(R.id.kid_edit_transfer_class, classEntity.name, getString(R.string.student_edit_transfer_class),
                                new ProfileOpenClickListener(this));
                    } else {
                        bindItem(R.id.kid_edit_transfer_class, getString(R.string.student_edit_transfer_class),
                                getString(R.string.student_edit_transfer_class), new ProfileCancelClickListener(this));
                    }
                } else {
                    hideView(R.id.kid_edit_transfer_class);
                }
                // Transfer school
                if (profile.canTransferSchool(user)) {
                    // Same fallback as the class row, but the lookup uses schoolId, which for kids
                    // comes from saved state, the profile or the last transfer result.
                    School schoolEntity = SchoolDao.getSchoolById(schoolId);
                    if (schoolEntity != null) {
                        bindItem(R.id.kid_transfer_school, schoolEntity.name, getString(R.string.student_edit_transfer_school),
                                new ProfileDoneClickListener(this));
                    } else {
                        bindItem(R.id.kid_transfer_school, getString(R.string.student_edit_transfer_school),
                                getString(R.string.student_edit_transfer_school), new ProfileConfirmClickListener(this));
                    }
                } else {
                    hideView(R.id.kid_transfer_school);
                }

                // Parents are only shown when their ids are non-empty and they are already cached
                // in UserDao; nothing here fetches a missing parent.
                User fatherUser = null;
                if ((user.dadUserId != null) && (user.dadUserId.length() > 0)) {
                    fatherUser = UserDao.getUser(user.dadUserId);
                }

                User motherUser = null;
                if ((user.momUserId != null) && (user.momUserId.length() > 0)) {
                    motherUser = UserDao.getUser(user.momUserId);
                }

                // The spacer above the parent sections appears when at least one parent will be
                // shown.
                if ((fatherUser != null) || (motherUser != null)) {
                    findViewById(R.id.edit_student_profile_parent_margin).setVisibility(View.VISIBLE);
                }
                // Father section
                if (fatherUser != null) {
                    final View fatherSection = findViewById(R.id.edit_student_profile_section_dad);
                    fatherSection.setVisibility(View.VISIBLE);
                    bindUserSection(fatherSection, fatherUser);
                }
                // Mother section
                if (motherUser != null) {
                    final View motherSection = findViewById(R.id.edit_student_profile_section_mom);
                    motherSection.setVisibility(View.VISIBLE);
                    bindUserSection(motherSection, motherUser);
                }
            }

            // The title bar is bound only once user is known, after the sections are filled, and
            // each rebind registers this activity as its listener again.
            titleBar = (TitleActionBar) findViewById(R.id.title_bar);
            titleBar.setActionListener(this);
            titleBar.setTitle(3, null, -1, pendingTitle, null);
        }
    }

    /**
     * Request codes 61 (class) and 62 (school) both take the returned class id. The school id is
     * only replaced when the result carries one, so a class transfer keeps the current school.
     * Results other than RESULT_OK leave both fields unchanged, and the views are refreshed by the
     * onResume that follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 61:
                case 62:

                    classId = data.getStringExtra("com.brinotro.xdd.class_id");
                    if (data.hasExtra("com.brinotro.xdd.school_id")) {
                        schoolId = data.getStringExtra("com.brinotro.xdd.school_id");
                    }

                    break;
                default:
                    // do nothing
            }
        }
    }

    /**
     * 绑定一个用户资料部分
     */
    private void bindUserSection(View section, User user) {

        // Staff get icon, number, password and mobile rows plus assign-class and transfer-school
        // rows. Parents get the same first four plus an extra mobile row when extMobile is
        // non-empty, and other users bind nothing. The assign and transfer rows are looked up in
        // the whole activity, not inside section.
        if (user.isStaff()) {

            bindIconSection(section, user);
            
            bindDoudouNo(section, user);
            
            bindPasswordItem(section, user);

            bindMobileItem(section, user);

            // Assign class
            if (profile.canAssignClassForStaff(user)) {
                bindItem(R.id.item_assign_class, getString(R.string.student_edit_assign_class), getString(R.string.student_edit_assign_class_op),
                        new ProfileSubmitAltClickListener(this));
            } else {
                hideView(R.id.item_assign_class);
            }

            // Transfer school
            if (profile.canTransferSchool(user)) {
                // Uses the staff member's own schoolId; if the school is missing, the row shows
                // the label as its value and gets a different listener.
                School schoolEntity = SchoolDao.getSchoolById(user.schoolId);
                if (schoolEntity != null) {
                    bindItem(R.id.item_transfer_school, schoolEntity.name, getString(R.string.student_edit_transfer_school),
                            new ProfileBackClickListener(this));
                } else {
                    bindItem(R.id.item_transfer_school, getString(R.string.student_edit_transfer_school),
                            getString(R.string.student_edit_transfer_school), new ProfileSubmitClickListener(this));
                }
            } else {
                hideView(R.id.item_transfer_school);
            }

        } else if (user.isParent()) {

            bindIconSection(section, user);

            bindDoudouNo(section, user);

            bindPasswordItem(section, user);

            bindMobileItem(section, user);
            
            if((user.extMobile != null) && (user.extMobile.length() > 0)) {
                final View extMobileItem = section.findViewById(R.id.item_ext_mobile);
                bindItemView(extMobileItem, getString(R.string.student_edit_ext_mobile), null, user.extMobile, null);
            }
        }
    }

    /**
     * 绑定逗逗号
     */
    private void bindDoudouNo(View section, User user) {
        final View dodoNoItem = section.findViewById(R.id.item_id);
        bindItemView(dodoNoItem, getString(R.string.student_edit_doudouNo), null, user.doudouNo, null);
    }

    /**
     * 绑定图标
     */
    private void bindIconSection(View section, User user) {
        // A null user hides the icon row. Parents get a hidden accessory view and a disabled icon
        // layout, while everyone else gets an enabled one; the name-edit listener is attached in
        // both cases, and only the enabled flag tells them apart.
        final View iconItem = section.findViewById(R.id.item_icon);
        if (user == null) {
            iconItem.setVisibility(View.GONE);
        } else {
            iconItem.setVisibility(View.VISIBLE);
            final RelativeLayout iconLayout = (RelativeLayout) iconItem.findViewById(R.id.edit_profile_icon_view);
            final ImageView accessoryView = (ImageView) iconItem.findViewById(R.id.accessory_view);
            if (user.isParent()) {
                accessoryView.setVisibility(View.GONE);
                iconLayout.setEnabled(false);
            } else {
                accessoryView.setVisibility(View.VISIBLE);
                iconLayout.setEnabled(true);
            }
            iconLayout.setOnClickListener(new ProfileNameEditClickListener(this));

            final ImageView iconImageView = (ImageView) iconItem.findViewById(R.id.icon_image_view);
            final TextView nameEditText = (TextView) iconItem.findViewById(R.id.name_edit_text);

            ImageLoader.displayUserAvatar(iconImageView, this, user);

            EmotionHelper.setEmoticonText(nameEditText, user.getFullName());
            nameEditText.setTextColor(getResources().getColor(R.color.common_theme_color));
        }
    }

    /**
     * Looks the id up in the whole activity, not in a section.
     */
    private void hideView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * Shows the row and fills value and label only when they are non-null, so a null keeps the
     * layout's text; the listener is set on the whole row.
     */
    private void bindItem(int id, String value, String opHint, View.OnClickListener opListener) {

        final View itemView = findViewById(id);
        itemView.setVisibility(View.VISIBLE);
        final TextView textView = (TextView) itemView.findViewById(R.id.item_value);
        if (value != null) {
            EmotionHelper.setEmoticonText(textView, value);
        }
        final TextView opView = (TextView) itemView.findViewById(R.id.item_label);
        if (opHint != null) {
            opView.setText(opHint);
        }
        itemView.setOnClickListener(opListener);
    }

    /**
     * The reset action and its listener are added only when the current profile allows resetting
     * this user's password. The listener receives the section user's id, which in a parent section
     * is the parent, not studentId. The value shown is the user's initialPasswd.
     */
    private void bindPasswordItem(View section, User user) {
        final View pwdItem = section.findViewById(R.id.item_pwd);
        String opHint = null;
        View.OnClickListener opListener = null;
        
        if (ProfileStore.getCurrentProfile().canResetPassword(user)) {
            opHint = getString(R.string.student_edit_reset_password);
            final String studentId = user.id;
            opListener = new PasswordResetClickListener(this, studentId);
        }
        
        bindItemView(pwdItem, getString(R.string.student_edit_password), opHint, user.initialPasswd, opListener);
    }

    /**
     * 绑定手机
     */
    private void bindMobileItem(View section, User user) {
        // With no mobile number the row is neither filled nor made visible, so it keeps the
        // visibility set by the layout.
        final View mobileItem = section.findViewById(R.id.item_mobile);
        if ((user.mobile != null) && (user.mobile.length() > 0)) {
            bindItemView(mobileItem, getString(R.string.student_edit_bind_mobile), null, user.mobile, null);
        }
    }

    /**
     * Fills hint, value and operation text only where the argument is non-null. The operation view
     * is recolored, shown and made clickable only when a listener is given; with operation text
     * but no listener it keeps its layout visibility.
     */
    private void bindItemView(View itemView, String hint, String opStr, String valueStr, View.OnClickListener opListener) {
        itemView.setVisibility(View.VISIBLE);
        final TextView hintView = (TextView) itemView.findViewById(R.id.hint_text_view);
        if (hint != null) {
            hintView.setText(hint);
        }

        final TextView valueView = (TextView) itemView.findViewById(R.id.text_view);
        if (valueStr != null) {
            valueView.setText(valueStr);
        }

        final TextView opView = (TextView) itemView.findViewById(R.id.op_text_view);
        if (opStr != null) {
            opView.setText(opStr);
        }
        if (opListener != null) {
            opView.setTextColor(getResources().getColor(R.color.edit_student_operator_text_color));
            opView.setVisibility(View.VISIBLE);
            opView.setOnClickListener(opListener);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate and onRestoreInstanceState read, so a transferred
        // school survives recreation.
        outState.putString("com.brinotro.xdddev.edit_student_profile_activity.school_id", schoolId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        schoolId = savedInstanceState.getString("com.brinotro.xdddev.edit_student_profile_activity.school_id");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onButtonClicked(int which) {
        // which is 1-based, so which 1 maps to the first ClickTarget constant. Only the left
        // button does anything, and it simply goes back.
        switch (TitleActionBar.ClickTarget.values()[which - 1]) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
