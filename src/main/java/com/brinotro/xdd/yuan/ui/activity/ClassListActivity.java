/*
 * Lists the classes of the current school, with a count header and the school's name. onCreate
 * wires the views and click listeners, then fills the list from the local store through
 * refreshList. Every onResume, including the first one, starts ClassListLoadTask under a progress
 * dialog, with ClassListCallback handling the result. Profiles that manage a school see the
 * archived-classes entry and their own classes. Other profiles see every stored class.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ClassListAdapter;

import java.util.List;

public class ClassListActivity extends BaseActivity {
    ClassListAdapter adapter;
    private ListView listView;
    private TextView headerView;
    private TextView emptyView;
    private TextView archivedView;
    private TextView schoolNameView;
    Profile profile;
    School school;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.class_list_activity);
        if (this.contentViewFailed) {
            return;
        }
        profile = ProfileStore.getCurrentProfile();

        this.pendingTitle = getString(R.string.class_list_title_text);

        listView = (ListView) findViewById(R.id.classes_list);
        headerView = (TextView) findViewById(R.id.class_list_header);
        emptyView = (TextView) findViewById(R.id.class_list_empty);
        schoolNameView = (TextView) findViewById(R.id.tv_school_item);
        archivedView = (TextView) findViewById(R.id.archived_class);
        // The archived-classes entry is visible only when the profile manages a school, but its
        // click listener is attached either way.
        if (profile.isManagingSchool()) {
            archivedView.setVisibility(View.VISIBLE);
        } else {
            archivedView.setVisibility(View.GONE);
        }

        archivedView.setOnClickListener(new ClassListArchiveClickListener(this));

        // The school is looked up once here. Later calls to refreshList reuse this object for the
        // name.
        school = SchoolDao.getSchoolById(profile.getCurrentSchoolId());
        if (school != null) {
            schoolNameView.setText(school.getName());
        }

        final RelativeLayout schoolItem = (RelativeLayout) findViewById(R.id.class_list_school_item);
        schoolItem.setOnClickListener(new ClassListTimelineClickListener(this));

        adapter = new ClassListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ClassListItemClickListener(this));
        this.refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A load runs on every resume. It is also registered with addTask, in addition to being
        // shown in the dialog.
        TaskRunner.TaskHandle task = TaskRunner.run(new ClassListLoadTask(this), new ClassListCallback(this));
        this.showTaskDialog(R.string.class_list_loading, task, true);
        this.addTask(task);
    }

    /**
     * The source of the rows follows the same profile rule as the archived entry. The list and the
     * empty label are swapped so that exactly one of them is visible.
     */
    final void refreshList() {
        List<ClassEntity> classes;
        if (this.profile.isManagingSchool()) {
            classes = ClassDao.getMyClasses();
        } else {
            classes = ClassDao.getAllClasses();
        }
        adapter.setClassEntities(classes);
        adapter.notifyDataSetChanged();

        // Stays 0 when the adapter is empty, so the header still shows a count.
        int numClass = 0;
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            numClass = adapter.getCount();
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // A count of 1 uses the singular format. Counts of 0, 2 or more use the plural one, for
        // example "3".
        headerView.setText(this.getString(
            numClass == 1 ? R.string.class_list_header_format : R.string.class_list_header_format_pl, numClass));

        if (this.school != null) {
            this.schoolNameView.setText(school.getName());
        }
    }
}
