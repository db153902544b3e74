package com.brinotro.xdd.yuan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.adapter.ContactsExpandableAdapter;
import com.brinotro.xdd.yuan.ui.adapter.ContactsExpandableAdapter.ContactGroup;
import com.brinotro.xdd.yuan.ui.adapter.ContactsExpandableAdapter.ContactItem;
import com.brinotro.xdd.yuan.ui.widget.ProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
                                                              ExpandableListView.OnGroupCollapseListener,
                                                              ExpandableListView.OnGroupExpandListener {

    ExpandableListView listView;
    ContactsExpandableAdapter adapter;
    TextView emptyLabel;
    ProgressView progressBar;
    public static boolean loading = false;
    final Object loadLock = new Object();
    boolean loadInProgress = false;
    List<ContactsExpandableAdapter.ContactGroup> groupItems;
    final Object cacheLock = new Object();
    HashMap<String, List<User>> userCache = new HashMap<String, List<User>>();
    final Object adapterLock = new Object();
    Profile profile;

    /**
     * Starts at most one member load per group key. Putting null into the cache under cacheLock
     * marks the key as requested, so repeated or concurrent requests for the same group return
     * early instead of queuing duplicate loaders.
     */
    static void requestGroupUsers(ContactsFragment fragment, String groupKey, int groupType) {
        synchronized (fragment.cacheLock) {
            if (fragment.userCache.containsKey(groupKey)) {
                return;
            }
            fragment.userCache.put(groupKey, null);
        }
        fragment.addTask(TaskRunner.run(fragment.new UserListLoader(groupKey, groupType),
                new ContactsRemoveListener(fragment, groupKey)));
    }

    /**
     * A null list leaves the group unchanged. Otherwise the group's children are replaced, the
     * static loading flag is cleared, and the list is refreshed, all under adapterLock.
     */
    static void onGroupUsersLoaded(ContactsFragment fragment, String groupKey, List list) {
        if (list != null) {
            synchronized (fragment.adapterLock) {
                List<ContactItem> items = new ArrayList<>();
                for (User user : (List<User>) list) {
                    // Null users are skipped rather than producing empty rows.
                    if (user != null) {
                        // Parents are listed together with their mobile number
                        if (user.isParent()) {
                            items.add(new ContactItem(user.id, groupKey, user.getFullName(), user.icon,
                                    user.mobile));
                            continue;
                        }
                        items.add(new ContactItem(user.id, groupKey, user.getFullName(), user.icon));
                    }
                }
                fragment.adapter.setChildren(groupKey, items);
                loading = false;
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null result keeps the groups already shown. Groups are replaced and redrawn under
     * adapterLock, the same lock the member updates use.
     */
    static void onGroupsLoaded(ContactsFragment fragment, List list) {
        if (list != null) {
            synchronized (fragment.adapterLock) {
                fragment.adapter.setGroups(list);
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }

    static void reloadContacts(ContactsFragment fragment) {
        fragment.loadData(true);
    }

    // Clears the in-progress flag; the result is always false.
    static boolean clearLoadInProgress(ContactsFragment fragment) {
        fragment.loadInProgress = false;
        return false;
    }

    static void syncContacts(ContactsFragment fragment) {
        fragment.addTask(TaskRunner.run(new ContactsLoadTask(fragment), new ContactsResultListener(fragment)));
    }

    public static ContactsFragment newInstance() {

        ContactsFragment fragment = new ContactsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.contacts_fragment, container, false);
        profile = ProfileStore.getCurrentProfile();
        emptyLabel = (TextView) v.findViewById(R.id.contacts_empty_label);
        emptyLabel.setVisibility(View.GONE);
        progressBar = (ProgressView) v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        listView = (ExpandableListView) v.findViewById(R.id.contacts_list);
        listView.setOnGroupExpandListener(this);
        listView.setOnGroupCollapseListener(this);
        listView.setOnChildClickListener(this);
        // The adapter is recreated on every view inflation, so groups and children must be loaded
        // again after the view is rebuilt.
        adapter = new ContactsExpandableAdapter((BaseActivity) getActivity());
        listView.setAdapter(adapter);
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadData(false);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    OnChildClickListener Impl
    /////////////////////////////////////////////////////////////////////////// 
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        boolean ret = false;
        // Missing items and placeholder rows return false, so the list handles the click itself.
        ContactItem ExpandableItem = adapter.getChildAt(groupPosition, childPosition);
        if (ExpandableItem != null && !ExpandableItem.isPlaceholder()) {
            ((BaseActivity) getActivity()).openUserPage(ExpandableItem.userId);
            ret = true;
        }
        return ret;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    OnGroupCollapseListener Impl
    /////////////////////////////////////////////////////////////////////////// 
    
    @Override
    public void onGroupCollapse(int groupPosition) {

    }

    ///////////////////////////////////////////////////////////////////////////
    //                    OnGroupExpandListener Impl
    /////////////////////////////////////////////////////////////////////////// 
    
    @Override
    public void onGroupExpand(int groupPosition) {

        // Members are requested only when the group shows no children yet. Groups that were
        // already filled expand without another query.
        ContactGroup G = adapter.getGroupAt(groupPosition);
        if (adapter.getChildCountForDisplay(groupPosition) <= 0) {
            String groupKey = G.groupKey;
            int groupType = G.groupType;
            loading = true;
            addTask(TaskRunner.run(new ContactsActionTask(ContactsFragment.this, groupType, groupKey), new ContactsNameListener(this, groupKey, groupType)));
        }
    }

    /**
     * The check and the set happen under loadLock, so only one load runs at a time. Later calls
     * return at once until clearLoadInProgress resets the flag.
     */
    private void loadData(boolean resetAdapter) {

        synchronized (loadLock) {
            if (loadInProgress) {
                return;
            }
            loadInProgress = true;
        }
        emptyLabel.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // resetAdapter is passed through to the refresh listener.
        TaskRunner.TaskHandle handle = TaskRunner.run(new ContactListLoader(), new ContactsRefreshListener(this, resetAdapter));
        progressBar.setVisibility(View.VISIBLE);
        addTask(handle);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                    ListLoader
    /////////////////////////////////////////////////////////////////////////// 
      
    private final class ContactListLoader extends BackgroundTask {

        @Override
        public final void execute() throws Exception {

            String schoolId = AccountDao.getCurrentSchoolId();
            School curSchool = SchoolDao.getSchoolById(schoolId);
            // An unknown current school ends the load without touching groupItems.
            if (curSchool == null) {
                return;
            }
            checkCancelled();

            List<School> schools = new ArrayList<School>();
            // A headquarters school lists its parent school and every child of that parent; any
            // other school lists only itself.
            if (curSchool.isHqSchool()) {
                School parent = SchoolDao.getSchoolById(curSchool.parentSchoolId);
                if (parent != null) {
                    schools.add(parent);
                }
                List<School> children = SchoolDao.listChildSchools(curSchool.parentSchoolId, -1);
                schools.addAll(children);
            } else {
                schools.add(curSchool);
            }
            checkCancelled();
            // Group order is: colleague header, one type-1 group per school, a class header only
            // when there is at least one class, then one type-2 group per class. Headers use the
            // title-only constructor.
            List<ContactGroup> ECL = new ArrayList<ContactGroup>();
            ECL.add(new ContactGroup(getString(R.string.chat_with_colleague)));
            for (School school : schools) {
                ECL.add(new ContactGroup(school.id, school.getName(), 1));
            }
            checkCancelled();
            List<ClassEntity> C;
            // Profiles that manage classes see every class; the rest see only the current school's
            // classes.
            if (profile.isManagingClasses()) {
                C = ClassDao.getAllClasses();
            } else {
                C = ClassDao.getClassesOfSchool(curSchool.id);
            }
            if (C.size() > 0) {
               ECL.add(new ContactGroup(getString(R.string.chat_with_class)));
            }
            for (ClassEntity Cls : C) {
                ECL.add(new ContactGroup(Cls.id, Cls.getUserName(), 2)); 
            }
            // Member lists are loaded for every group in advance, inline on this background
            // thread. The null entry marks each key as requested, so requestGroupUsers will not
            // queue it again. Cancellation is checked before each group because each one is a
            // separate query.
            for (ContactGroup EC : ECL) {
                checkCancelled();
                // Type 0 groups are headers and have no members.
                if (EC.groupType != 0) {
                    synchronized (cacheLock) {
                        userCache.put(EC.groupKey, null);
                    }
                    UserListLoader L = new UserListLoader(EC.groupKey, EC.groupType);
                    L.execute();
                }
            }
            checkCancelled();
            // groupItems is assigned only after every group's members have been loaded.
            groupItems = ECL;

        }
    }
   
    /**
     * Fills userCache for one group: type 1 stores the school's members, type 2 stores the class's
     * parents. Any other type stores nothing, so the cache entry keeps whatever value it already
     * had.
     */
    private final class UserListLoader extends BackgroundTask {

        private String id;
        private int type;
        private List<User> collected;

        public UserListLoader(String id, int type) {

            this.id = id;
            this.type = type;
            this.collected = new ArrayList<User>();
        }

        @Override
        public final void execute() throws Exception {

            switch (type) {
                case 1:
                    List<User> users = UserDao.getSchoolMembers(id);
                    userCache.put(id, users);
                    break;
                case 2:
                    ClassEntity classEntity = ClassDao.getClassByIdWithParent(id);
                    // A class without parents still stores an empty list, so the key does not stay
                    // at null.
                    if (classEntity.parents != null) {
                        collected.addAll(classEntity.parents);
                    }
                    userCache.put(id, collected);
                    break;
                default:
                    // Do nothing
            }
        }
    }
}
