/*
 * Lists recent push notifications from PushNotificationStore and sends a tapped one to the screen
 * it points at. onResume and onPushReceived both go through refreshList, which switches between
 * the empty text and the list and refills the adapter. handleNotification first checks whether the
 * push carries a school id other than the current one. If it does, it shows a reused confirm
 * dialog whose positive listener is built with that id. Otherwise it picks a target from the first
 * non-empty id among note, user, chat and topic, then marks the notification read and saves it.
 * Every call to finish deletes all stored PushNotification entities, so the next visit starts
 * empty.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.PushNotificationStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Overrides the BaseActivity hook onPushReceived, so pushes that arrive while this screen is open
 * are stored and listed here.
 */
public class NotificationCenterActivity extends BaseActivity {

    /**
     * Built on first use and then reused. Later calls replace its message and its positive button's
     * listener.
     */
    AlertDialog dialog = null;
    /**
     * The single adapter for the list; refreshList replaces its items wholesale rather than
     * appending.
     */
    NotificationAdapter adapter;

    private TextView emptyText;
    private ListView listView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_center_activity);
        TitleActionBar titleActionBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleActionBar.configure(1, getString(R.string.common_back), 0, getString(R.string.noti_center_title), -1, null, R.drawable.ic_homepage);
        titleActionBar.setActionListener(new NotificationTitleBarListener(this));
        emptyText = (TextView) findViewById(R.id.push_list_empty_text);
        listView = (ListView) findViewById(R.id.push_list);
        adapter = new NotificationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NotificationItemClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the list on every resume picks up read flags saved by handleNotification and
        // any deletions made while the screen was away.
        XddApp.suspend();
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK on back; goHome finishes without calling setResult here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and drops the
        // screens above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // This goes through the finish override below, so the stored notifications are cleared
        // here too.
        finish();
    }

    void handleNotification(PushNotification notification) {
        // A null or empty sid counts as the current school, so such pushes take the direct routing
        // branch.
        if (notification.sid != null && notification.sid.length() > 0
                && !notification.sid.equals(AccountDao.getCurrentSchoolId())) {
            // the push belongs to another school, ask before switching
            Logger.info("Received another school's push. current is " + AccountDao.getCurrentSchoolId()
                    + ", received is " + notification.sid);
            String schoolId = notification.sid;
            // The dialog is built only once. setButton below replaces the positive listener on
            // every call, so a later confirm switches to the newest school id, not the first one
            // shown.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(this)
                        .setPositiveButton(R.string.common_ok, new NotificationCenterConfirmListener(this, schoolId))
                        .setNegativeButton(R.string.common_cancel, new NotificationCenterDismissListener(this)).create();
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok),
                    new NotificationCenterConfirmListener(this, schoolId));
            // Falls back to the generic message when SchoolDao has no record for the id.
            School school = SchoolDao.getSchoolById(schoolId);
            String message = school != null
                    ? getString(R.string.notification_switch_school_alert_message_format, school.getAbbrName())
                    : getString(R.string.notification_switch_school_alert_message);
            dialog.setMessage(message);
            // This branch neither sets the read flag nor touches the store, so the row stays
            // unread.
            dialog.show();
        } else {
            Intent intent = null;
            boolean noteOpened;
            // Ids are checked in a fixed priority of note, user, chat, then topic, and only the
            // first non-empty one decides the target.
            if (notification.noteId != null && notification.noteId.length() > 0) {
                Note note = NoteStore.findById(notification.noteId);
                // A missing note still opens details unless the push was already read. A stored
                // note of an unsupported type opens nothing here and falls through to goHome.
                if (note == null || !note.unsupportedType()) {
                    // A read push whose note is gone counts as deleted: it is removed from the
                    // store, the list is rebuilt, and the method returns before any navigation or
                    // marking.
                    if (note == null && notification.isRead) {
                        toaster.showResMessage(R.string.activity_note_deleted, 0);
                        PushNotificationStore.delete(notification);
                        refreshList();
                        return;
                    }
                    // openNoteDetails starts its own screen, so intent stays null. noteOpened keeps the
                    // default page from also opening.
                    openNoteDetails(notification.noteId, false, false);
                    noteOpened = true;
                } else {
                    noteOpened = false;
                }
            } else if (notification.userId != null && notification.userId.length() > 0) {
                intent = new Intent(this, UserTimelineActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", notification.userId);
                noteOpened = false;
            } else if (notification.chatId != null && notification.chatId.length() > 0) {
                Chat chat = ChatDao.getChatById(notification.chatId);
                // For an unknown chat the method returns without navigating and without marking
                // the push read.
                if (chat == null) {
                    return;
                }
                boolean single = chat.type == 0;
                boolean canDelete;
                boolean canTalk;
                // In class chats the flags come from the current user's roles: anyone but a doctor
                // may delete, and only teachers or form masters may talk. Other chats allow
                // talking but not deleting.
                if (chat.isClassChat()) {
                    User user = UserDao.getUser(AccountDao.getCurrentUserId());
                    canDelete = !user.isDoctor();
                    canTalk = user.isTeacher() || user.isFormMaster();
                } else {
                    canTalk = true;
                    canDelete = false;
                }
                intent = new Intent(this, ChatEntryActivity.class);
                intent.putExtra("com.brinotro.xdd.chat_entry_activity.chat_id", notification.chatId);
                intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", single);
                intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", canDelete);
                intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", canTalk);
                noteOpened = false;
            } else if (notification.topicId != null && notification.topicId.length() > 0) {
                intent = new Intent(this, ForumTopicCommentsActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", notification.topicId);
                noteOpened = false;
            } else {
                noteOpened = false;
            }
            // With no intent and no note opened (an unsupported note, or no ids at all), the user
            // is sent home, which also finishes this screen.
            if (intent != null) {
                startActivity(intent);
            } else if (!noteOpened) {
                goHome();
            }
            // The push is marked read after navigating, so on the next refresh its row shows light
            // gray text and the plain arrow.
            notification.isRead = true;
            PushNotificationStore.update(notification);
        }
    }

    void switchSchool(String schoolId) {
        // The switch request runs through TaskRunner behind a processing dialog, and its callback
        // is built with this activity.
        showTaskDialog(R.string.common_processing,
                TaskRunner.run(SchoolSyncRequest.forSwitch(schoolId), new NotificationCenterResultCallback(this)), true);
    }

    final void refreshList() {
        List<PushNotification> list = PushNotificationStore.findRecent();
        // An empty result only swaps visibility; the adapter keeps its previous items.
        if (list.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setNotifications(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void finish() {
        // Runs on any finish, including the one goHome makes, so stored notifications do not
        // outlive the screen.
        EntityDao.deleteAll(PushNotification.class);
        super.finish();
    }

    @Override
    protected final boolean onPushReceived(PushNotification notification) {
        // A null push is ignored, and one whose save fails is not shown; true is returned in every
        // case.
        if (null != notification) {
            boolean success = PushNotificationStore.save(notification);
            if (success) {
                refreshList();
            }
        }
        return true;
    }

    final class NotificationAdapter extends BaseAdapter {

        /**
         * Holds its own list filled from the caller's list, so later changes to that list reach
         * the rows only through setNotifications.
         */
        private final List<PushNotification> items = new ArrayList<PushNotification>();

        public final void setNotifications(List<PushNotification> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        public final PushNotification getNotification(int position) {
            return items.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getNotification(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with a notification across
            // refreshes.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            NotificationViewHolder holder = null;
            // View-holder reuse: a new row is inflated once and its child views are cached in the
            // tag, and recycled rows read the holder back.
            if (convertView == null) {
                holder = new NotificationViewHolder();

                convertView = LayoutInflater.from(NotificationCenterActivity.this)
                        .inflate(R.layout.notification_center_push_list_item, null);
                assert (null != convertView);
                holder.alertText = (TextView) convertView.findViewById(R.id.push_item_alert);
                holder.timeText = (TextView) convertView.findViewById(R.id.push_item_time);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.push_item_arrow);
                convertView.setTag(holder);
            } else {
                holder = (NotificationViewHolder) convertView.getTag();
            }
            PushNotification item = getNotification(position);
            EmotionHelper.setEmoticonText(holder.alertText, item.alert);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(item.createTimeInMillis);
            holder.timeText.setText(DateUtil.formatRelativeTime(date));
            // Read rows get light gray text and the plain arrow; unread rows get darker text and
            // the unread arrow.
            if (item.isRead) {
                holder.alertText.setTextColor(getResources().getColor(R.color.light_gray));
                holder.arrowImage.setImageResource(R.drawable.notification_list_arrow);
            } else {
                holder.alertText.setTextColor(getResources().getColor(R.color.gray_black));
                holder.arrowImage.setImageResource(R.drawable.notification_list_arrow_unread);
            }
            return convertView;
        }

        private final class NotificationViewHolder {
            TextView alertText;
            TextView timeText;
            ImageView arrowImage;
        }
    }
}
