package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The school's classes, or its teachers, for a master or admin. What a row does depends on the
 * usage: the manage menu's rows open usages 7 (a class's kids), 10 (a teacher's classes), 4
 * (promote: rename the classes, then close) and 6 (modify: rename the classes and stay). In usages
 * 4 and 6 every class is an editable name and Done saves the names changed.
 */
public class MasterClassManageActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    static final int USAGE_PROMOTE = 4;
    static final int USAGE_MODIFY = 6;
    static final int USAGE_STUDENT_MODIFY = 7;
    static final int USAGE_CLASS_MANAGER_UPDATE = 10;

    /**
     * The usage and title of each manage-menu row, by the Int extra the row passes (0 to 3).
     */
    private static final int[] MENU_USAGES = { USAGE_STUDENT_MODIFY, USAGE_CLASS_MANAGER_UPDATE,
            USAGE_PROMOTE, USAGE_MODIFY };
    private static final int[] MENU_TITLES = { R.string.common_manager_class,
            R.string.common_set_teacher_class, R.string.common_promote_class,
            R.string.common_modified_class };

    /**
     * Rows for the clickable usages: the name of each item, an arrow, and a check box in usages 3
     * and 5. Each row's tag is its item, a class user id or a staff member's user id.
     */
    static final class ClassListAdapter extends BaseAdapter {

        final MasterClassManageActivity activity;

        final List<String> items = new ArrayList<String>();

        ClassListAdapter(MasterClassManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.master_class_manage_item,
                        parent, false);
                convertView.setOnClickListener(new MasterClassItemClickListener(this));
            }
            String item = items.get(position);
            convertView.setTag(item);
            // A class and a staff member are both users, so the user's name labels either.
            User user = UserDao.getUser(item);
            EmotionHelper.setEmoticonText(
                    (TextView) convertView.findViewById(R.id.class_manage_select_item_name),
                    user != null ? user.getFullName() : "");
            boolean multiple = activity.usage == 3 || activity.usage == 5;
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.class_manage_select_item_check_button);
            checkBox.setVisibility(multiple ? View.VISIBLE : View.GONE);
            checkBox.setChecked(activity.selectedItems.contains(item));
            convertView.findViewById(R.id.class_manage_select_item_arrow).setVisibility(
                    multiple ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Saves each changed class name in turn. The first failure ends the task, and its code reaches
     * MasterClassResultCallback.
     */
    private static final class RenameClassesTask extends BackgroundTask {

        private final List<String> classIds;

        private final List<String> names;

        RenameClassesTask(List<String> classIds, List<String> names) {
            this.classIds = classIds;
            this.names = names;
        }

        @Override
        public final void execute() throws Exception {
            for (int i = 0; i < classIds.size(); i++) {
                checkCancelled();
                ClassRequest.renameClass(classIds.get(i), names.get(i)).execute();
            }
        }
    }

    /**
     * Done follows the editors: it is enabled while some name differs from the stored one.
     */
    private final class NameWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public final void afterTextChanged(Editable s) {
            actionBar.setRightEnabled(hasChangedNames());
        }
    }

    /**
     * The usage that MasterClassItemClickListener and the callbacks test.
     */
    int usage;

    TitleActionBar actionBar;

    ListView listView;

    ClassListAdapter adapter;

    /**
     * Usages 3 and 5: the items checked now, and those checked when the list was loaded.
     */
    final List<String> selectedItems = new ArrayList<String>();

    final List<String> initialItems = new ArrayList<String>();

    private Profile profile;

    private String schoolId;

    private View retryView;

    private View emptyView;

    private View editScroll;

    /**
     * Usages 4 and 6: one name editor per class, each tagged with its class.
     */
    private LinearLayout editContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.master_class_manage_activity);
        if (contentViewFailed) {
            return;
        }

        profile = ProfileStore.getCurrentProfile();
        int menuRow = getIntent().getIntExtra("com.brinotro.xdd.yuan.Int", -1);
        if (profile == null || menuRow < 0 || menuRow >= MENU_USAGES.length) {
            finish();
            return;
        }
        usage = MENU_USAGES[menuRow];
        schoolId = profile.getCurrentSchoolId();

        pendingTitle = getString(MENU_TITLES[menuRow]);
        actionBar = (TitleActionBar) findViewById(R.id.title_bar);
        actionBar.setActionListener(this);
        if (isEditing()) {
            actionBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_done));
            actionBar.setRightEnabled(false);
        } else {
            actionBar.setTitle(3, title, titlePicId, pendingTitle, null);
        }

        listView = (ListView) findViewById(R.id.master_class_manage_list);
        adapter = new ClassListAdapter(this);
        listView.setAdapter(adapter);
        editScroll = findViewById(R.id.master_class_manage_edit_scroll);
        editContainer = (LinearLayout) findViewById(R.id.master_class_manage_edit_container);
        retryView = findViewById(R.id.master_class_manage_retry);
        retryView.setOnClickListener(new MasterClassRetryClickListener(this));
        emptyView = findViewById(R.id.master_class_manage_empty);
        emptyView.setOnClickListener(new MasterClassRefreshClickListener(this));

        retryLoading();
    }

    private boolean isEditing() {
        return usage == USAGE_PROMOTE || usage == USAGE_MODIFY;
    }

    /**
     * Fetches the list for the usage behind a progress dialog: the school's staff for usage 10,
     * its classes otherwise. The retry view stays up until MasterClassLoadCallback shows the list,
     * so a failed or cancelled load leaves it to tap.
     */
    final void retryLoading() {
        retryView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        editScroll.setVisibility(View.GONE);
        BackgroundTask request = usage == USAGE_CLASS_MANAGER_UPDATE ? UserListRequest.forSchool(schoolId)
                : ClassRequest.forSchool(schoolId);
        TaskRunner.TaskHandle task = TaskRunner.run(request, new MasterClassLoadCallback(this));
        addTask(task);
        showTaskDialog(R.string.loading_label, task, true);
    }

    /**
     * Shows the stored list: name editors when clickable is false, rows to tap otherwise.
     */
    final void updateViews(boolean clickable) {
        List<String> items = new ArrayList<String>();
        if (usage == USAGE_CLASS_MANAGER_UPDATE) {
            // Only staff whose classes this profile may set: teachers and form masters.
            for (User user : UserDao.getSchoolMembers(schoolId)) {
                if (profile.canAssignClassForStaff(user)) {
                    items.add(user.id);
                }
            }
        } else {
            for (ClassEntity clazz : ClassDao.getClassesOfSchool(schoolId)) {
                items.add(clazz.userId);
            }
        }

        retryView.setVisibility(View.GONE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (clickable) {
            editScroll.setVisibility(View.GONE);
            listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            editScroll.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
            bindEditors(items);
        }
    }

    private void bindEditors(List<String> classUserIds) {
        editContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String classUserId : classUserIds) {
            ClassEntity clazz = ClassDao.getClassByUserId(classUserId);
            View row = inflater.inflate(R.layout.master_class_manage_edit_item, editContainer, false);
            EmotionHelper.setEmoticonText((TextView) row.findViewById(R.id.master_class_manage_edit_item_label),
                    clazz.name);
            EditText nameEdit = (EditText) row.findViewById(R.id.master_class_manage_edit_item_name);
            nameEdit.setText(clazz.name);
            nameEdit.setTag(clazz);
            nameEdit.addTextChangedListener(new NameWatcher());
            editContainer.addView(row);
        }
        actionBar.setRightEnabled(false);
    }

    /**
     * True while some editor holds a name, other than blank, that differs from its class's.
     */
    private boolean hasChangedNames() {
        for (int i = 0; i < editContainer.getChildCount(); i++) {
            EditText nameEdit = (EditText) editContainer.getChildAt(i).findViewById(
                    R.id.master_class_manage_edit_item_name);
            String name = nameEdit.getText().toString().trim();
            if (name.length() > 0 && !name.equals(((ClassEntity) nameEdit.getTag()).name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a save in usage 6: the editors show the names as stored now.
     */
    final void refreshList() {
        updateViews(false);
    }

    /**
     * Usage 3: Done is enabled while something is checked.
     */
    final void onSelectionChanged() {
        actionBar.setRightEnabled(selectedItems.size() > 0);
    }

    private void saveNames() {
        List<String> classIds = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < editContainer.getChildCount(); i++) {
            EditText nameEdit = (EditText) editContainer.getChildAt(i).findViewById(
                    R.id.master_class_manage_edit_item_name);
            ClassEntity clazz = (ClassEntity) nameEdit.getTag();
            String name = nameEdit.getText().toString().trim();
            if (name.length() > 0 && !name.equals(clazz.name)) {
                classIds.add(clazz.id);
                names.add(name);
            }
        }
        if (classIds.isEmpty()) {
            return;
        }
        TaskRunner.TaskHandle task = TaskRunner.run(new RenameClassesTask(classIds, names),
                new MasterClassResultCallback(this));
        addTask(task);
        showTaskDialog(R.string.common_processing, task, true);
    }

    /**
     * The class behind a class user id; null when it is not stored.
     */
    private String getClassId(String classUserId) {
        ClassEntity clazz = ClassDao.getClassByUserId(classUserId);
        return clazz != null ? clazz.id : null;
    }

    /**
     * Usage 0: creates classes for the school in AddClassActivity.
     */
    final void handleClassCreate(String item) {
        Intent intent = new Intent(this, AddClassActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", 0);
        startWithTitle(intent, pendingTitle);
    }

    /**
     * Usage 1: opens the class editor, the modify row of the manage menu.
     */
    final void handleClassModify(String item) {
        Intent intent = new Intent(this, MasterClassManageActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", 3);
        startWithTitle(intent, pendingTitle);
    }

    /**
     * Usage 2: adds kids to the class in AddClassActivity.
     */
    final void handleStudentCreate(String item) {
        String classId = getClassId(item);
        if (classId != null) {
            Intent intent = new Intent(this, AddClassActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.Int", 1);
            intent.putExtra("com.brinotro.xdd.yuan.String", classId);
            startWithTitle(intent, pendingTitle);
        }
    }

    /**
     * Usage 7: the class's kids, in StudentListActivity's class mode.
     */
    final void handleStudentModify(String item) {
        Intent intent = new Intent(this, StudentListActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", 1);
        intent.putExtra("com.brinotro.xdd.yuan.String", item);
        startWithTitle(intent, pendingTitle);
    }

    /**
     * Usage 8: a staff member's profile, with the class, school and password rows a manager may
     * change.
     */
    final void handleSchoolManagerUpdate(String item) {
        Intent intent = new Intent(this, EditStudentProfileActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", item);
        startWithTitle(intent, pendingTitle);
    }

    /**
     * Usage 10: the classes of a teacher or form master, in ClassAssignActivity.
     */
    final void handleClassManagerUpdate(String item) {
        Intent intent = new Intent(this, ClassAssignActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", item);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        startWithTitle(intent, pendingTitle);
    }

    /**
     * Usage 9: a kid's profile with its parents' sections.
     */
    final void handleStudentParentUpdate(String item) {
        User kid = UserDao.getUser(item);
        if (kid != null) {
            Intent intent = new Intent(this, EditStudentProfileActivity.class);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", item);
            intent.putExtra("com.brinotro.xdd.class_id", getClassId(kid.clsUserId));
            startWithTitle(intent, pendingTitle);
        }
    }

    /**
     * Usage 11: moves a kid to another class in TransferActivity.
     */
    final void handleClassOwnerTransfer(String item) {
        User kid = UserDao.getUser(item);
        String classId = kid != null ? getClassId(kid.clsUserId) : null;
        if (classId != null) {
            Intent intent = new Intent(this, TransferActivity.class);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", item);
            intent.putExtra("com.brinotro.xdd.yuan.String", classId);
            startWithTitle(intent, pendingTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // Names typed and not saved are given up only after asking.
        if (isEditing() && hasChangedNames()) {
            new AlertDialog.Builder(this).setMessage(R.string.master_class_manage_activity_give_up)
                    .setPositiveButton(R.string.common_ok, new MasterClassExitDialogListener(this))
                    .setNegativeButton(R.string.common_cancel, new MasterClassDismissListener(this))
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT && isEditing()) {
            saveNames();
        }
    }
}
