/*
 * Routes a tap on a row of the activity feed list. The tapped list position is converted to an
 * adapter index by removing the header rows; the row just after the last entry loads the next
 * page. Otherwise the entry's numeric type chooses the screen to open, and some types are ignored.
 * Any type that no branch handles starts an update check instead.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.util.UpdateChecker;

final class ActivityItemClickListener implements AdapterView.OnItemClickListener {

    final ActivityActivity activity;

    ActivityItemClickListener(ActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows first, so with 1 header and 20 entries the entries sit at
        // positions 1 to 20 and position 21 is the load-more row.
        int headerCount = activity.listView.getHeaderViewsCount();
        if (position == activity.adapter.getCount() + headerCount) {
            ActivityActivity.loadMore(activity);
            return;
        }

        ActivityEntity entity = activity.adapter.getEntity(position - headerCount);
        if (entity == null)
            return;

        // Types 0, 4 and 5 open the sender's timeline. When the entity has no sender yet, the
        // sender is looked up by senderId and stored back on the entity, so later taps on it skip
        // the lookup.
        if (entity.type == 0 || entity.type == 4 || entity.type == 5) {
            User user = entity.sender;
            if (user == null) {
                user = UserDao.getUser(entity.senderId);
                entity.sender = user;
            }
            Intent intent = new Intent(activity, UserTimelineActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", user.id);
            activity.startWithTitle(intent, activity.pendingTitle);
            return;
        }

        // Types 1, 2, 3, 16 and 20 open note details by targetId, but only when a target object is
        // loaded. Only type 1 passes the report flag as true.
        if (entity.type == 1 || entity.type == 3 || entity.type == 2 || entity.type == 16 || entity.type == 20) {
            if (entity.target == null)
                return;
            boolean isReport = entity.type == 1;
            activity.openNoteDetails(entity.targetId, false, isReport);
            return;
        }

        if (entity.type == 7 || entity.type == 8)
            return;

        // Type 9 opens the medal grid in its mode 4 for the student whose id is targetId.
        if (entity.type == 9) {
            Intent intent = new Intent(activity, MedalGridActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 4);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", entity.targetId);
            activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
            return;
        }

        if (entity.type == 23) {
            Intent intent = new Intent(activity, ForumTopicCommentsActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", entity.topicId);
            activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
            return;
        }

        if (entity.type == 12 || entity.type == 18) {
            return;
        }

        // Reached by every type not handled above, for example type 6 or 10.
        UpdateChecker.checkUpdate(activity, false);
    }
}
