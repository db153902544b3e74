/*
 * Shows the notification settings screen, edits the profile's notification levels and saves them.
 * onCreate binds one checkbox per settings row. The tone checkbox is read from and handed to
 * DictionaryDao-backed state directly. onResume starts an asynchronous profile request and shows a
 * progress dialog. updateCheckBoxes and saveSettings read the profile field, which this class
 * never assigns itself. Back and the title bar's left button both save: a request is sent only
 * when the edited profile differs from ProfileStore's current one.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class SettingNotifyActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    private TitleActionBar titleBar;
    /**
     * Read by updateCheckBoxes and saveSettings but never assigned in this class; while it is
     * null, saveSettings just finishes the activity.
     */
    Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_notify_activity);

        // When the base class reports that the layout could not be set, stop before looking up
        // views that would not exist.
        if (contentViewFailed) {
            return;
        }
        pendingTitle = getResources().getString(R.string.sys_notice_setting);
        titleBar = (TitleActionBar) findViewById(R.id.profile_title_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3,
                getResources().getString(R.string.common_back),
                0, pendingTitle, null);

        // Every settings row uses the same child ids setting_key and setting_chkbox_value_push, so
        // rows are told apart only by the root view looked up first.
        View tmpRoot = findViewById(R.id.settings_notify_tune);
        TextView keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
        keyCtrl.setText(R.string.notification_tone);
        tuneCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);
        tuneCheckBox.setButtonDrawable(R.drawable.settings_checkbox_selector);
        // The listener is attached before the stored value is applied, so applying a stored true
        // value also invokes it.
        tuneCheckBox.setOnCheckedChangeListener(new NotifySoundListener(this));
        tuneCheckBox.setChecked(DictionaryDao.getNotifySound());

        tmpRoot = findViewById(R.id.settings_notif_comment);
        keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
        keyCtrl.setText(R.string.settings_item_notify_comment);
        commentCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);
        // For teachers the emotion row and its divider are hidden, but emotionCheckBox is still
        // bound, so later code that reads it does not meet a null field.
        if (ProfileStore.getCurrentProfile().isTeacher()) {
            tmpRoot = findViewById(R.id.settings_notif_emotion);
            keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
            keyCtrl.setText(R.string.settings_item_notify_emotion);
            emotionCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);
            tmpRoot.setVisibility(View.GONE);
            findViewById(R.id.settings_notif_emotion_divider).setVisibility(View.GONE);
        } else {
            tmpRoot = findViewById(R.id.settings_notif_emotion);
            keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
            keyCtrl.setText(R.string.settings_item_notify_emotion);
            emotionCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);
        }
        tmpRoot = findViewById(R.id.settings_notif_chat);
        keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
        keyCtrl.setText(R.string.settings_item_notify_chat);
        chatCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);

        tmpRoot = findViewById(R.id.settings_notif_yuan);
        keyCtrl = (TextView) tmpRoot.findViewById(R.id.setting_key);
        keyCtrl.setText(R.string.settings_item_notify_yuan);
        yuanCheckBox = (CheckBox) tmpRoot.findViewById(R.id.setting_chkbox_value_push);
    }

    @Override
    protected void onResume() {
        super.onResume();

        showTaskDialog(R.string.processing_setting_info, null, true);
        // The task handle goes to addTask so the base activity keeps track of it alongside the
        // progress dialog shown just before.
        TaskRunner.TaskHandle task = TaskRunner.run(ProfileRequest.createEmpty(), new SettingNotifyCallback(this));
        addTask(task);
    }

    // Index 0: notifications enabled (levels 2 and 3); index 1: set only for level 3.
    private static boolean[] toCheckedStates(int notificationStatus) {
        boolean[] checkedState = {false, false};

        // Any value other than 2 or 3, including 0, 1 and negatives, clears both flags: 3 gives
        // {true, true}, 2 gives {true, false}, 1 gives {false, false}.
        switch (notificationStatus) {
        default:
            checkedState[0] = false;
            checkedState[1] = false;
            break;
        case 2:
            checkedState[0] = true;
            checkedState[1] = false;
            break;
        case 3:
            checkedState[0] = true;
            checkedState[1] = true;
            break;
        }

        return checkedState;
    }

    CheckBox commentCheckBox;
    CheckBox chatCheckBox;
    CheckBox emotionCheckBox;
    CheckBox yuanCheckBox;
    private CheckBox tuneCheckBox;

    /**
     * Only index 0 is used, so each box shows just on or off. The emotion box is updated only for
     * master profiles.
     */
    void updateCheckBoxes() {
        boolean[] checkedState = toCheckedStates(profile.notificationComment);
        commentCheckBox.setChecked(checkedState[0]);
        if (profile.isMaster()) {
            checkedState = toCheckedStates(profile.notificationEmotion);
            emotionCheckBox.setChecked(checkedState[0]);
        }
        checkedState = toCheckedStates(profile.notificationChat);
        chatCheckBox.setChecked(checkedState[0]);
        checkedState = toCheckedStates(profile.notificationYuan);
        yuanCheckBox.setChecked(checkedState[0]);
    }

    private void saveSettings() {
        if (profile == null) {
            finish();
            return;
        }
        // Checked maps to 2 and unchecked to 0. A level 3 loaded as checked is therefore written
        // back as 2, and a level 1 is written back as 0.
        profile.notificationComment = commentCheckBox.isChecked() ? 2 : 0;
        if (profile.isMaster()) {
            profile.notificationEmotion = emotionCheckBox.isChecked() ? 2 : 0;
        }
        profile.notificationChat = chatCheckBox.isChecked() ? 2 : 0;
        profile.notificationYuan = yuanCheckBox.isChecked() ? 2 : 0;

        // If the edited profile equals ProfileStore's current one, the screen closes without
        // sending a request.
        if (profile.equals(ProfileStore.getCurrentProfile())) {
            finish();
            return;
        }
        showTaskDialog(R.string.processing_saving_settings, null, false);
        TaskRunner.TaskHandle task = TaskRunner.run(ProfileRequest.forNotificationSettings(profile), new SettingNotifyFinishCallback(this));
        addTask(task);
    }

    @Override
    public void onBackPressed() {
        // Super is not called. Back only closes the screen through the finish calls in
        // saveSettings, and not while a save request is started.
        saveSettings();
    }

    @Override
    public final void onButtonClicked(final int btnId) {
        switch (btnId) {
        case TitleActionBar.ClickTarget.TARGET_LEFT:
            saveSettings();
            break;
        default:
            break;
        }
    }
}
