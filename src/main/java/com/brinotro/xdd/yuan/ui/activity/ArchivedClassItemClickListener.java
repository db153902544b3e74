/*
 * Handles taps in the archived-class list, whose rows depend on activity.level. At level 0 the
 * rows are years and at level 1 they are classes. Tapping a year moves the titles along, switches
 * to the class level and reloads the rows. Tapping a class opens that class owner's user timeline.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;

final class ArchivedClassItemClickListener implements AdapterView.OnItemClickListener {

    final ArchivedClass activity;

    ArchivedClassItemClickListener(ArchivedClass activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.level == 0) {
            activity.lineView.setVisibility(View.GONE);
            // The previous pendingTitle moves into title, and the new pendingTitle prompts the
            // user to choose a class.
            activity.title = activity.pendingTitle;
            activity.pendingTitle = activity.getString(R.string.choose_archived_classes);
            activity.initTitleBar();
            ArchivedClass.setClassLevel(activity);

            // The year is read from years by position before yearItems is cleared, and the adapter
            // then shows whatever loadClasses put in yearItems.
            activity.archivedYear = activity.years.get(position);
            activity.yearItems.clear();
            ArchivedClass.loadClasses(activity);
            activity.yearAdapter.setItems(activity.yearItems);
            activity.yearAdapter.notifyDataSetChanged();
            activity.getDialogContext();
        } else if (activity.level == 1) {
            ClassEntity classItem = (ClassEntity) activity.classes.get(position);
            // Expects UserDao to find a user for classItem.userId, because user.id is read next
            // and passed to the timeline as its String extra.
            User user = UserDao.getUser(classItem.userId);
            Intent intent = new Intent(activity, UserTimelineActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", user.id);
            activity.startWithTitle(intent, activity.pendingTitle);
        }
    }

}
