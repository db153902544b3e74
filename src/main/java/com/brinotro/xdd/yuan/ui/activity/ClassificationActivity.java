/*
 * Shows the current profile's classes as a list. Each row shows the full name and avatar of the
 * user that the class entry's userId points to, and a fixed parent-share row sits above the rows.
 * onCreate builds the title bar, the header row and the adapter, then calls refreshClassList,
 * which reads classes from ClassDao, hands that same list to ClassAdapter and switches between the
 * list and the empty-state text. onResume starts a background class request and ties a progress
 * dialog to its handle. Which request and callback run depends on whether the profile manages a
 * school. The classes field and the adapter's own list point at the same list after each refresh.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.LabelView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class ClassificationActivity extends BaseActivity implements
                TitleActionBar.ButtonClickListener {
        private ClassAdapter adapter;
        ListView classesListView;
        /**
         * Replaced on each refresh, never edited in place. refreshClassList passes this same
         * reference to the adapter, so rows show whichever list was handed over last.
         */
        List<ClassEntity> classes;
        private TextView noStudentView;
        private Profile profile;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.home_classification_layout);
                profile = ProfileStore.getCurrentProfile();
                classes = new ArrayList<ClassEntity>();
                // Stored in the inherited pendingTitle field and also used as the title-bar text
                // just below.
                pendingTitle = getString(R.string.edit_kindergarten_kinds);

                TitleActionBar titleActionBar = (TitleActionBar) findViewById(R.id.common_title);
                // Only the back text on the left and the title are filled in; the right-hand text
                // is null.
                titleActionBar.configure(3,
                                getString(R.string.common_back), 0, pendingTitle, 0,
                                null, 0);
                titleActionBar.setActionListener(this);
                classesListView = (ListView) findViewById(R.id.classes_list_listView);
                noStudentView = (TextView) findViewById(R.id.item_view_no_student);

                // Inflated from the same item layout as the class rows so the share entry looks
                // like a row. The 24 px of bottom padding sets it apart from the first class.
                View listHeaderView = LayoutInflater.from(ClassificationActivity.this).inflate(
                                R.layout.classification_list_item_layout, null);
                listHeaderView.setPadding(0, 0, 0, 24);
                listHeaderView.setOnClickListener(new ClassificationShareClickListener(this));
                LabelView labelView = (LabelView) listHeaderView.findViewById(R.id.class_item_view);
                labelView.setLabelText(getString(R.string.classification_parent_shared_text));
                labelView.setIconResource(R.drawable.view_parent_share);
                // The header becomes list position 0, so positions passed to the item click
                // listener are one higher than adapter indexes; for example, the first class
                // arrives as position 1.
                classesListView.addHeaderView(listHeaderView);
                classesListView.setHeaderDividersEnabled(false);
                adapter = new ClassAdapter(this);
                classesListView.setAdapter(adapter);
                classesListView.setOnItemClickListener(new ClassificationItemClickListener(this));
                // Fills the list from local data right away, before onResume starts the network
                // request.
                refreshClassList();
        }

        @Override
        protected void onResume() {
                super.onResume();
                TaskRunner.TaskHandle task = null;
                // School managers reload their own classes and request the whole school's list
                // with ClassificationCallback. Other users request their own classes with
                // ClassificationRetryCallback.
                if(profile.isManagingSchool()) { // 管理员
                        classes = ClassDao.getMyClasses();
                        task = TaskRunner.run(ClassRequest.forSchool(profile.getCurrentSchoolId()),
                                        new ClassificationCallback(ClassificationActivity.this));
                } else { // 普通用户
                        task = TaskRunner.run(ClassRequest.forMyClasses(),
                                        new ClassificationRetryCallback(ClassificationActivity.this));
                }

                // The dialog is bound to the task handle, which is null only if TaskRunner.run
                // returned null.
                showTaskDialog(R.string.class_list_loading, task, true);
        }

        /**
         * School managers see getMyClasses and everyone else sees getAllClasses. The header row
         * lives inside the ListView, so an empty list hides the parent-share row along with the
         * classes.
         */
        final void refreshClassList() {
                if(profile.isManagingSchool()) { // 管理员
                        classes = ClassDao.getMyClasses();
                } else {
                        classes = ClassDao.getAllClasses();
                }
                if (classes.size() > 0) {
                        classesListView.setVisibility(View.VISIBLE);
                        noStudentView.setVisibility(View.GONE);
                } else {
                        classesListView.setVisibility(View.GONE);
                        noStudentView.setVisibility(View.VISIBLE);
                }
                // setClasses only swaps the reference; notifyDataSetChanged is what makes the
                // ListView ask again for getCount and getView.
                adapter.setClasses(classes);
                adapter.notifyDataSetChanged();
        }

        @Override
        public final void onButtonClicked(int buttonId) {
                // Button ids are 1-based: id 1 selects values()[0]. An id of 0, or one past the
                // number of targets, throws ArrayIndexOutOfBoundsException. Only the left target
                // is handled, and it closes the screen.
                switch (TitleActionBar.ClickTarget.values()[buttonId - 1]) {

                case TitleActionBar.ClickTarget.TARGET_LEFT:
                        finish();
                        break;
                }
        }

        /**
         * Turns the shared class list into rows, keeping one ItemHolder per recycled row view.
         */
        final class ClassAdapter extends BaseAdapter {

                private Context context;

                private List<ClassEntity> classes;

                @Override
                public final Object getItem(int position) {
                        return getClassAt(position);
                }

                ClassAdapter(Context context) {
                        this.context = context;
                        classes = new ArrayList<ClassEntity>();
                }

                public final void setClasses(List<ClassEntity> classes) {
                        this.classes = classes;
                }

                @Override
                public final int getCount() {

                        // A null list counts as empty, so the ListView asks for no rows.
                        return (classes == null || classes.size() <= 0) ? 0
                                        : classes.size();
                }

                /**
                 * Returns null for a null or empty list; otherwise it calls classes.get(i) with no
                 * range check of its own.
                 */
                private ClassEntity getClassAt(int i) {
                        ClassEntity classItem = (classes == null || classes.size() <= 0) ? null
                                        : classes.get(i);
                        return classItem;
                }

                @Override
                public final long getItemId(int position) {

                        // The row id is simply the position and carries no class identity.
                        return position;
                }

                @Override
                public final View getView(final int position, View convertView,
                                ViewGroup parent) {
                        ItemHolder holder;
                        // Row views are inflated once and then reused: the holder is stored in the
                        // view's tag, so findViewById runs only for new views.
                        if (convertView == null) {
                                convertView = LayoutInflater.from(context).inflate(
                                                R.layout.classification_list_item_layout, null);
                                holder = new ItemHolder();
                                holder.labelView = (LabelView) convertView
                                                .findViewById(R.id.class_item_view);
                                convertView.setTag(holder);
                        } else {
                                holder = (ItemHolder) convertView.getTag();
                        }

                        ClassEntity myClassItem = getClassAt(position);
                        // Each row is labelled by the user linked to the class entry, looked up by
                        // userId on every getView call.
                        User user = UserDao.getUser(myClassItem.userId);

						holder.labelView.setLabelText(EmotionHelper
								.buildEmoticonText(user.getFullName(), 21.0F));
                        // The avatar load gets both the icon and the gender of the user.
                        ImageLoader.displayAvatar(holder.labelView.getIconView(),
                                        ClassificationActivity.this, user.icon, user.gender);

						// Every row shows the arrow.
						holder.labelView.setArrowVisible(true);

                        return convertView;
                }

        }

        /**
         * Caches a row's LabelView so a recycled row skips the lookup.
         */
        private final class ItemHolder {

                LabelView labelView;
        }
}
