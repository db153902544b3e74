/*
 * Lists the students of one class for picking and leads on to the medal grid for that class. The
 * launching intent must carry a class user id whose User is stored locally, or the screen closes.
 * onCreate finds classId from the local class record and fills the list from the database through
 * loadStudents and buildStudentItems. It then starts a class student request handled by
 * StudentSelectResultCallback. When no local class is found, loadStudents requests the user's
 * classes instead of reading students.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.StudentSelectAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class StudentSelectActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * The class's User, found from the launch extra; its id is passed on again to the medal grid.
     */
    User user;
    private TitleActionBar titleBar;
    private ListView listView;
    private TextView emptyView;
    StudentSelectAdapter adapter;
    private List<StudentSelectAdapter.StudentSelectItem> items = new ArrayList<StudentSelectAdapter.StudentSelectItem>();
    /**
     * Null when no local class record exists for the user; loadStudents then requests the class
     * list instead of reading students.
     */
    String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_select_activity);

        if (contentViewFailed) {
            return;
        }

        String classUserId = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classUserId = extras.getString("com.brinotro.xdd.medal_grid.class_user_id");
            user = UserDao.getUser(classUserId);
        }
        if (classUserId == null || user == null) {
            finish();
            return;
        }

        ClassEntity classEntity = null;
        pendingTitle = this.getString(R.string.student_select_title);
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(1, title,
                titlePicId, pendingTitle, getString(R.string.student_select_medaling_btn_text));
        titleBar.setActionListener(this);
        listView = (ListView) findViewById(R.id.member_list);
        adapter = new StudentSelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StudentSelectItemClickListener(this));
        emptyView = (TextView) findViewById(R.id.empty_list);
        emptyView.setText(R.string.student_select_list_empty);

        // classId stays null while the class is not stored locally.
        classEntity = ClassDao.getClassByUserId(user.id);
        if (classEntity != null) {
            classId = classEntity.id;
        }
        loadStudents();

        // The blocking dialog appears only when the local build produced no items, and the empty
        // text is hidden behind it.
        TaskHandle task = TaskRunner.run(StudentRequest.createClassList(classId), new StudentSelectResultCallback(this));
        if (items == null || items.size() <= 0) {
            showTaskDialog(R.string.student_select_loading, task, true);
            emptyView.setVisibility(View.GONE);
        }
        addTask(task);

    }

    final void loadStudents() {
        if (classId == null) {
            final TaskHandle task = TaskRunner.run(ClassRequest.forMyClasses(), new StudentSelectClassRefreshCallback(this));
            addTask(task);
        } else {
            buildStudentItems();
        }
    }

    /**
     * Rebuilds items from the locally stored students of classId, keeping only students with a
     * non-empty user id whose User is stored. For example, three students, one with an empty user
     * id and one with no local User, give one row. The adapter is updated only when at least one
     * row exists; otherwise the list is hidden and the empty text shown.
     */
    final void buildStudentItems() {

        final List<Student> students = StudentDao.findByClass(classId);
        items.clear();
        for (final Student student : students) {
            final String userId = student.userId;
            if (userId.length() > 0) {
                User user = UserDao.getUser(userId);
                if (user != null) {
                    // StudentSelectItem is an inner class of the adapter, so it is created through
                    // the adapter instance.
                    items.add(this.adapter.new StudentSelectItem(student.name, user));
                }
            }
        }
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setStudents(items);
            adapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onButtonClicked(int buttonId) {
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT) {
            finish();
        } else if (buttonId == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            // Opens the medal grid with type 3 and this class's user id, under the same key this
            // screen was launched with.
            Intent intent = new Intent(this, MedalGridActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 3);
            intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", user.id);
            startWithTitle(intent, pendingTitle);
        }
    }
}
