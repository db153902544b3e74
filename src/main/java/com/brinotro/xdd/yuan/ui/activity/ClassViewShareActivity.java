/*
 * Shows classes as expandable groups, with their members as children. Tapping a member opens that
 * user's timeline. Each onResume runs ClassTreeLoader in the background. It builds the group rows
 * from locally stored classes and fills membersByClass for every class by running
 * ClassMembersLoader inline. Expanding a group that shows no children starts a server request for
 * that class's student list. membersByClass, the adapter's children and the loading flags are
 * shared between these tasks and the UI thread, and lock guards the map reservations and the child
 * updates.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ClassificationAdapter;
import com.brinotro.xdd.yuan.ui.adapter.ClassificationAdapter.ChildItem;
import com.brinotro.xdd.yuan.ui.adapter.ClassificationAdapter.GroupItem;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassViewShareActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, TitleActionBar.ButtonClickListener {

    List<ClassificationAdapter.GroupItem> groups;
    ClassificationAdapter adapter;
    ExpandableListView listView;
    TextView emptyView;
    List<ClassEntity> classes;
    /**
     * Maps a class id to its members. A key that is present with a null value means a load for
     * that class has been reserved and not yet finished.
     */
    HashMap<String, List<User>> membersByClass = new HashMap<String, List<User>>();
    Profile profile;
    /**
     * Guards the reservations in membersByClass and the adapter's child updates in showMembers.
     */
    final Object lock = new Object();
    /**
     * loadGroups starts a tree load only while this is false, and sets it before starting one.
     */
    boolean loadingClasses = false;
    /**
     * A static field, so it is shared by every instance. An expand request sets it to true, and
     * showMembers sets it to false.
     */
    public static boolean loadingMembers = false;

    /**
     * Reserves the class id under the lock, then starts the loader outside the lock. A second call
     * for the same id, even while the first is still running, returns at once, so each class loads
     * at most once through this path.
     */
    void loadMembers(String classId) {
        synchronized (lock) {
            if (membersByClass.containsKey(classId)) {
                return;
            }
            membersByClass.put(classId, null);
        }
        this.addTask(TaskRunner.run(new ClassMembersLoader(classId),
                new ClassViewShareRemoveCallback(this, classId)));
    }

    /**
     * A null list is ignored. Null users are skipped, so a member whose stored user was not found
     * gets no row.
     */
    void showMembers(String classId, List<User> members) {
        if (members != null) {
            synchronized (lock) {
                List<ChildItem> children = new ArrayList<ChildItem>();
                for (User user : members) {
                    if (user != null) {
                        children.add(new ChildItem(user.id, classId, user.getFullName(), user.icon));
                    }
                }
                adapter.setChildren(classId, children);
                loadingMembers = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Managing profiles reload their own classes from the store, then request the whole school's
     * classes. Other profiles request only their own classes. Each branch uses a different
     * callback.
     */
    void refreshClasses() {
        if (profile.isManagingSchool()) {
            classes = ClassDao.getMyClasses();
            this.showTaskDialog(R.string.class_list_loading,
                    TaskRunner.run(ClassRequest.forSchool(profile.getCurrentSchoolId()),
                    new ClassViewShareRetryCallback(this)), true);
        } else {
            this.showTaskDialog(R.string.class_list_loading,
                    TaskRunner.run(ClassRequest.forMyClasses(), new ClassViewShareLoadCallback(this)), true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.class_view_parent_share_layout);
        TitleActionBar title = (TitleActionBar) this.findViewById(R.id.common_title);
        Bundle extras = this.getIntent().getExtras();
        String titleStr = getString(R.string.common_back);
        if (extras != null) {
            // When the extras exist but have no title key, getString returns null, which replaces
            // the default back-label text.
            titleStr = extras.getString("com.brinotro.xdd.yuan.title");
        }
        title.configure(3, titleStr, 0,
                getString(R.string.parent_shared_timeline_title), 0, null, 0);
        title.setActionListener(this);

        classes = new ArrayList<ClassEntity>();
        listView = (ExpandableListView) findViewById(R.id.class_contacts);
        emptyView = (TextView) findViewById(R.id.contacts_empty_label);
        profile = ProfileStore.getCurrentProfile();
        listView.setOnChildClickListener(this);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);
        adapter = new ClassificationAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the groups on every resume, passing forceRefresh false.
        this.loadGroups(false);
    }

    void loadGroups(boolean forceRefresh) {
        if (!loadingClasses) {
            loadingClasses = true;
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            this.addTask(TaskRunner.run(new ClassTreeLoader(),
                    new ClassViewShareRefreshCallback(this, forceRefresh)));
        }
    }

    @Override
    public final void onButtonClicked(int buttonId) {
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT) {
            finish();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ChildItem item = adapter.getChildItem(groupPosition, childPosition);
        // Placeholder children, and positions with no item, open nothing. The method returns false
        // in every case.
        if (item != null && !item.isPlaceholder()) {
            pendingTitle = item.title.toString();
            Intent intent = new Intent(this, UserTimelineActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", item.userId);
            this.startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
        }

        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // collapse, do nothing.
    }

    @Override
    public void onGroupExpand(int groupPosition) {

        GroupItem parent = adapter.getGroupItem(groupPosition);
        int memberCount = adapter.getDisplayChildCount(groupPosition);

        // A fetch happens only when the group currently shows no children. It goes to the server
        // through StudentRequest, separately from the local ClassMembersLoader.
        if (memberCount <= 0) {
            String classId = parent.groupId;
            loadingMembers = true;
            this.addTask(TaskRunner.run(StudentRequest.createClassList(classId),
                    new ClassViewSharePageCallback(this, classId)));
        }

    }

    /**
     * Builds the member list of one class from the local store. It resolves the class, finds its
     * students, and keeps only students with a non-empty userId. Each one is looked up as a User,
     * and a missing user is added as null. The finished list replaces the null reservation for the
     * class.
     */
    final class ClassMembersLoader extends BackgroundTask {
        private String classId;
        private List<User> members;

        public ClassMembersLoader(String classId) {
            this.classId = classId;
            this.members = new ArrayList<User>();
        }

        @Override
        public final void execute() throws Exception {
            List<Student> students = StudentDao.findByClass(ClassDao.getClassById(classId).id);
            for (Student st : students) {
                if (st.userId != null && st.userId.length() > 0) {
                    User user = UserDao.getUser(st.userId);
                    members.add(user);
                }
            }
            membersByClass.put(classId, members);
        }

    }

    /**
     * Chooses classes with the same profile rule as the class list screen, and names each group by
     * the class's getUserName().
     */
    private final class ClassTreeLoader extends BackgroundTask {

        @Override
        public final void execute() throws Exception {
            ArrayList<GroupItem> groupItems = new ArrayList<GroupItem>();
            if (profile.isManagingSchool()) {
                classes = ClassDao.getMyClasses();
            } else {
                classes = ClassDao.getAllClasses();
            }

            for (ClassEntity classEntity : classes) {
                groupItems.add(new GroupItem(classEntity.id, classEntity.getUserName()));
            }
            // Each class is reserved and then its members are loaded synchronously. Cancellation
            // is checked before each class, so a cancelled task stops partway without publishing
            // groups.
            for (GroupItem group : groupItems) {
                this.checkCancelled();
                synchronized (lock) {
                    membersByClass.put(group.groupId, null);
                }
                new ClassMembersLoader(group.groupId).execute();
            }
            this.checkCancelled();
            // Groups are published only after every member load has finished and a final
            // cancellation check has passed.
            groups = groupItems;
        }

    }

}
