/*
 * Lists the classes in charge from ClassDao as soon as the screen opens, then refreshes them
 * through a background request started on each resume. ClassAdapter renders one row per
 * ClassEntity, and ClassItemClickListener opens the tapped class. hideLoading ends the loading
 * state by choosing between nothing and the empty text. The stored list, the adapter and the two
 * status views are held on the activity, so onCreate has to set them up before onResume touches
 * them.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes a form master or teacher is in charge of. The stored ones show at once and the list
 * is fetched again; a class opens its kids in StudentListActivity.
 */
public class TeacherClassManageActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * One row per class: the class's icon and name, in class_list_item.
     */
    final class ClassAdapter extends BaseAdapter {

        /**
         * getCount treats a null list as zero rows, while getItem and getView expect the list to
         * be non-null.
         */
        List<ClassEntity> items = new ArrayList<ClassEntity>();

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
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
            // A recycled row is reused as it is, and its views are looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(TeacherClassManageActivity.this).inflate(
                        R.layout.class_list_item, parent, false);
            }
            ClassEntity clazz = items.get(position);
            EmotionHelper.setEmoticonText((TextView) convertView.findViewById(R.id.class_item_name), clazz.name);
            // The class's own user carries its icon.
            User classUser = UserDao.getUser(clazz.userId);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.class_item_icon);
            // The default icon is set for an unknown user so that a recycled row does not keep the
            // icon of the class it showed before.
            if (classUser != null) {
                ImageLoader.displayUserAvatar(iconView, TeacherClassManageActivity.this, classUser);
            } else {
                iconView.setImageResource(R.drawable.user_icon_default);
            }
            return convertView;
        }
    }

    /**
     * StudentListActivity in class mode, keyed by the class's user id.
     */
    private final class ClassItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header views are added to the list, so the click position indexes the adapter
            // directly.
            ClassEntity clazz = (ClassEntity) adapter.getItem(position);
            Intent intent = new Intent(TeacherClassManageActivity.this, StudentListActivity.class);
            // Both extras use the app's generic keys: the mode value 1, and the class's user id
            // rather than a class id.
            intent.putExtra("com.brinotro.xdd.yuan.Int", 1);
            intent.putExtra("com.brinotro.xdd.yuan.String", clazz.userId);
            startWithTitle(intent, pendingTitle);
        }
    }

    /**
     * After onCreate this field and adapter.items are the same list object, so a change through
     * one shows in the other until either is reassigned.
     */
    List<ClassEntity> classes;

    ClassAdapter adapter;

    private View loadingView;

    private View emptyView;

    /**
     * Ends the loading state: the empty text shows when no class is listed.
     */
    static void hideLoading(TeacherClassManageActivity activity) {
        activity.loadingView.setVisibility(View.GONE);
        // Example: if the adapter ends with 0 classes, the loading text hides and the empty text
        // shows; with 3 classes, both are hidden.
        activity.emptyView.setVisibility(activity.adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_class_manage_activity);
        if (contentViewFailed) {
            return;
        }

        pendingTitle = getString(R.string.menu_class_manager);
        TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);
        titleBar.setActionListener(this);

        loadingView = findViewById(R.id.teacher_class_manage_loading);
        emptyView = findViewById(R.id.teacher_class_manage_empty);
        ListView listView = (ListView) findViewById(R.id.teacher_class_manage_list);
        adapter = new ClassAdapter();
        // Stored classes are listed before any fetch, so onResume can skip the loading text when
        // there is already something to show.
        classes = ClassDao.getAllClasses();
        adapter.items = classes;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ClassItemClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, since onPause interrupts a fetch still running. The loading
        // text shows only while nothing is listed.
        loadingView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        // The empty text stays hidden while a fetch runs; hideLoading is what shows it.
        emptyView.setVisibility(View.GONE);
        addTask(TaskRunner.run(ClassRequest.forMyClasses(), new TeacherClassManageResultCallback(this)));
    }

    @Override
    public final void onButtonClicked(int target) {
        // Only the left button is handled; any other target is ignored.
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }
    }
}
