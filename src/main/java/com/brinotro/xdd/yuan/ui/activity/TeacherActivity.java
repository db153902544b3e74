/*
 * Lists teachers for an organisation user, either to pick which ones it is assigned (select mode)
 * or to view and edit the staff list (manage mode). The org id and mode come from the extras, and
 * onCreate starts a user list request whose callback receives the activity. refreshTeacherList
 * rebuilds the rows from UserDao, skipping masters and sorting by the pinyin of full names.
 * initialTeacherIds and selectedTeacherIds hold non-form-master ids, and isSelectionChanged
 * compares them by size and membership. In select mode the right button sends a staff request, and
 * TeacherRequestCallback reloads the profile, finishes the screen, or reports an error.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    TitleActionBar titleBar;
    private LinearLayout listContainer;
    /**
     * Ids of users from findUsersByCharge that are not form masters, filled by
     * loadInitialTeachers.
     */
    List<String> initialTeacherIds;
    /**
     * Starts as a copy of initialTeacherIds, and isSelectionChanged compares it against that list.
     */
    List<String> selectedTeacherIds;
    String orgId;
    private User currentUser;

    // 老师列表显示形式
    public static final int MODE_SELECT = 0;
    public static final int MODE_MANAGE = 1;

    /**
     * Overwritten from the extras; any value other than the two modes makes onCreate finish the
     * screen.
     */
    private int mode = MODE_SELECT;

    private boolean editing = false;

    static void loadInitialTeachers(TeacherActivity activity) {
        List<User> users = UserDao.findUsersByCharge(activity.orgId);
        for (int i = 0; i < users.size(); i++) {
            if (!users.get(i).isFormMaster()) {
                activity.initialTeacherIds.add(users.get(i).id);
            }
        }
        // The selection starts equal to the initial list, so isSelectionChanged reports false
        // until an id is added or removed.
        activity.selectedTeacherIds.addAll(activity.initialTeacherIds);
    }

    /**
     * Same size with every initial id present counts as unchanged. For example, initial [a,b]
     * against selected [b,a] gives false, while [a] against [a,b] gives true on size alone.
     */
    static boolean isSelectionChanged(TeacherActivity activity) {
        if (activity.selectedTeacherIds.size() == activity.initialTeacherIds.size()) {
            for (int i = 0; i < activity.initialTeacherIds.size(); i++) {
                if (!activity.selectedTeacherIds.contains(activity.initialTeacherIds.get(i))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    static void refreshProfile(TeacherActivity activity) {
        // Reloads the current profile with an empty profile request; TeacherFinishCallback
        // receives the activity.
        TaskRunner.run(ProfileRequest.createEmpty(), new TeacherFinishCallback(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_activity);
        if (contentViewFailed) {
            return;
        }
        Bundle args = getIntent().getExtras();
        if (args != null) {
            orgId = args.getString("com.brinotro.xdd.yuan.String");
            currentUser = UserDao.getUser(orgId);
            mode = args.getInt("com.brinotro.xdd.yuan.Type");
        }
        // currentUser comes from UserDao.getUser(orgId). If either is missing the title cannot be
        // built, so the screen finishes; with no extras at all orgId stays null.
        if (orgId == null || currentUser == null) {
            finish();
            return;
        }

        initialTeacherIds = new ArrayList<String>();
        selectedTeacherIds = new ArrayList<String>();

        String title = currentUser.getFullName();
        String rightBtText = null;
        String leftBtText;
        int leftBtType;
        switch (mode) {
            case MODE_SELECT:
                leftBtText = title;
                title = getString(R.string.choose_teacher_title);
                rightBtText = getString(R.string.common_ok);
                // Select mode shows an OK button on the right, while manage mode passes no right
                // text; both modes label the left button with the user's full name.
                leftBtType = 1;
                break;

            case MODE_MANAGE:
                leftBtText = title;
                title = getString(R.string.staff_list_title);
                leftBtType = 3;
                break;
            default:
                finish();
                return;
        }

        titleBar = (TitleActionBar) findViewById(R.id.teacher_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(leftBtType, leftBtText, 0, title, rightBtText);
        // The right button starts disabled in both modes.
        titleBar.setRightEnabled(false);

        listContainer = (LinearLayout) findViewById(R.id.teacher_list);

        TextView selectTeacherInfo = (TextView) findViewById(R.id.select_teacher_info);
        if (mode != MODE_SELECT) {
            selectTeacherInfo.setVisibility(View.GONE);
        } else {
            selectTeacherInfo.setVisibility(View.VISIBLE);
            // The hint shows the user's full name through the string's format argument.
            selectTeacherInfo.setText(getString(R.string.set_teacher_info, leftBtText));
        }

        TaskRunner.TaskHandle task = TaskRunner.run(
                UserListRequest.create(), new TeacherResultCallback(this));
        addTask(task);
        showTaskDialog(R.string.progress_get_teachers_list, task, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressWarnings("unchecked")
    final void refreshTeacherList() {
        listContainer.removeAllViews();

        List<User> users = null;
        List<Map<String, Object>> orderTeachers = new ArrayList<Map<String, Object>>();

        if (mode == MODE_MANAGE) {
            // In manage mode the source list depends on orgType: 3 uses the users in charge of the
            // org, 2 uses the grade's users, and anything else uses all school teachers. Select
            // mode always uses all school teachers.
            if (currentUser.orgType == 3)
                users = UserDao.findUsersByCharge(orgId);
            else if (currentUser.orgType == 2)
                users = UserDao.getUsersOfGrade(orgId);
            else
                users = UserDao.getSchoolTeachers();
        } else {
            users = UserDao.getSchoolTeachers();
        }

        // 排序老师列表
        if (users != null && users.size() > 1) {
            for (User u : users) {
                if (u.isMaster())
                    continue;
                Map<String, Object> tmp = new HashMap<String, Object>();
                tmp.put("user", u);
                tmp.put("pinyin", PinyinSegmenter.segment(u.getFullName()));
                orderTeachers.add(tmp);
            }
            Collections.sort(orderTeachers, new PinyinSorter.PinyinComparator());
            PinyinSorter.moveNonLetterKeysToEnd(orderTeachers);
        } else if (users != null && users.size() == 1) {
            if (users.get(0).isMaster())
                return;
            Map<String, Object> tmp = new HashMap<String, Object>();
            tmp.put("user", users.get(0));
            orderTeachers.add(tmp);
        }

        // 插入老师列表
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < orderTeachers.size(); i++) {
            User u = (User) orderTeachers.get(i).get("user");
            if (u == null) {
                continue;
            }
            if (inflater != null) {
                View contactItem = inflater.inflate(R.layout.teacher_item, null);
                ImageView icon = (ImageView) contactItem.findViewById(R.id.teacher_icon);
                ImageLoader.displayUserAvatar(icon, this, u);
                TextView nameView = (TextView) contactItem.findViewById(R.id.teacher_name);
                EmotionHelper.setEmoticonText(nameView, u.getFullName());
                // The row's tag is the user id, so the click listeners can tell which user a row
                // belongs to.
                contactItem.setTag(u.id);

                if (mode == MODE_SELECT) {
                    CheckBox check = (CheckBox) contactItem.findViewById(R.id.cb_teacher);
                    check.setVisibility(View.VISIBLE);
                    // The checkbox ignores direct taps and starts checked when the id is in
                    // initialTeacherIds; taps on the row go to TeacherItemClickListener.
                    check.setClickable(false);
                    if (initialTeacherIds.contains(u.id))
                        check.setChecked(true);

                    contactItem.setOnClickListener(new TeacherItemClickListener(this));
                } else {
                    contactItem.setOnClickListener(new TeacherNoopClickListener(this));
                }

                // The divider is hidden on the last entry of the ordered list.
                if (i == orderTeachers.size() - 1) {
                    contactItem.findViewById(R.id.line).setVisibility(View.GONE);
                }
                listContainer.addView(contactItem);
            }
            if (listContainer.getChildCount() == 0) {
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onButtonClicked(int whichButton) {
        if (whichButton == TitleActionBar.ClickTarget.TARGET_LEFT) {
            finish();
        } else if (whichButton == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            if (mode == MODE_SELECT) {
                // Select mode sends the staff request built from initialTeacherIds and orgId, and
                // TeacherRequestCallback handles its result.
                TaskRunner.TaskHandle task = TaskRunner.run(ClassRequest.forOrgStaff(initialTeacherIds, orgId),
                        new TeacherRequestCallback());
                showTaskDialog(R.string.processing_setting_permission, task, true);
            } else {
                // In manage mode the right button toggles editing and switches its label between
                // the dismiss text and done, then rebuilds the rows.
                if (editing) {
                    editing = false;
                    titleBar.setRightText(getString(R.string.dismiss_teacher));
                } else {
                    editing = true;
                    titleBar.setRightText(getString(R.string.common_done));
                }
                refreshTeacherList();
            }
        }
    }

    final class TeacherRequestCallback implements TaskRunner.TaskCallback {
        final TeacherActivity activity = TeacherActivity.this;

        @Override
        public final void onResult(int code, AppException ex) {
            // Results that arrive after the screen has left the resumed state are ignored
            // entirely, including hiding the dialog.
            if (isActivityResumed()) {
                hideProgressDialog();
                // On code 0, if the current profile's id is in either list the profile is reloaded
                // through refreshProfile; otherwise the screen simply closes.
                if (code == 0) {
                    Profile profile = ProfileStore.getCurrentProfile();
                    if (selectedTeacherIds.contains(profile.id)
                            || initialTeacherIds.contains(profile.id)) {
                        refreshProfile(TeacherActivity.this);
                    } else {
                        finish();
                    }
                } else if (code == 404) {
                    AlertDialog.Builder b = new AlertDialog.Builder(TeacherActivity.this);
                    b.setMessage(R.string.class_not_exist);
                    b.setNeutralButton(R.string.common_ok, new TeacherExitDialogListener(this));
                    b.show();
                } else {
                    handleError(code, ex, R.string.set_manager_failed);
                }
            }
        }
    }

}
