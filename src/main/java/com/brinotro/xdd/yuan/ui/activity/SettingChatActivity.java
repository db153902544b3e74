/*
 * Edits three on/off chat settings, each held as an int where 1 means checked. onCreate starts
 * SettingsLoadTask under a progress dialog with SettingChatCallback for the result, and
 * refreshChecks copies the int values onto the boxes. Leaving by back or by the title's left
 * button always goes through saveSettings. It finishes at once when nothing changed, and otherwise
 * starts SettingChatSaveTask with SettingChatFinishCallback.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * 语音模式设置
 */
public class SettingChatActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	// UI
	CheckBox masterCheck;
	CheckBox teacherCheck;
	CheckBox classCheck;
	private TitleActionBar titleBar;

	/**
	 * Last loaded or saved values, 1 for on; saveSettings compares the boxes against them.
	 */
	int masterValue;
	int teacherValue;
	int classValue;

	/** Shows the loaded values on the check boxes. */
	static void refreshChecks(SettingChatActivity activity) {
		activity.masterCheck.setChecked(activity.masterValue == 1);
		activity.teacherCheck.setChecked(activity.teacherValue == 1);
		activity.classCheck.setChecked(activity.classValue == 1);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_chat_activity);
        if(contentViewFailed){
            return;
        }
        this.pendingTitle = this.getResources().getString(R.string.settings_chat);
        titleBar=(TitleActionBar)this.findViewById(R.id.setting_chat_title);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, this.title, 0, pendingTitle, null);
        View masterView = findViewById(R.id.settings_chat_master);
    	((TextView) masterView.findViewById(R.id.setting_item_desc)).setText(R.string.settings_chat_master);
    	masterCheck = (CheckBox) masterView.findViewById(R.id.setting_check_button);
    	View teacherView = findViewById(R.id.settings_chat_teacher);
    	((TextView) teacherView.findViewById(R.id.setting_item_desc)).setText(R.string.settings_chat_teacher);
    	teacherCheck = (CheckBox) teacherView.findViewById(R.id.setting_check_button);
    	View classView = findViewById(R.id.settings_chat_class);
    	((TextView) classView.findViewById(R.id.setting_item_desc)).setText(R.string.settings_chat_class);
    	classCheck = (CheckBox) classView.findViewById(R.id.setting_check_button);
    	// The load handle is registered with addTask and also shown in the processing dialog.
    	TaskRunner.TaskHandle th = TaskRunner.run(new SettingsLoadTask(), new SettingChatCallback(this));
    	this.addTask(th);
    	this.showTaskDialog(R.string.processing_setting_info, th, true);
    }
	@Override
    public void onBackPressed() {
	    // Back never calls super; the screen closes only through saveSettings.
	    saveSettings();
    }
    @Override
    public final void onButtonClicked(final int idAsAction) {
        switch (idAsAction) {
        case TitleActionBar.ClickTarget.TARGET_LEFT:
            saveSettings();
            break;
        }
    }
	private void saveSettings() {
		// Each box is compared with its stored value, and the field is overwritten even when
		// unchanged, so the fields hold the box states before the save task starts. Example:
		// master loaded as 1 and now unchecked gives 0, modified becomes true and the save runs;
		// if all three match, the screen simply finishes.
		Boolean modified = false;
		int i = masterCheck.isChecked() ? 1: 0;;
		if (masterValue != i) {
			modified = true;
		}
		masterValue = i;
		i = teacherCheck.isChecked() ? 1: 0;;
		if (teacherValue != i) {
			modified = true;
		}
		teacherValue = i;
		i = classCheck.isChecked() ? 1: 0;;
		if (classValue != i) {
			modified = true;
		}
		classValue = i;
		if (!modified) {
			finish();
			return;
		}
		// The save is registered and shown in a dialog the same way as the load task.
		TaskRunner.TaskHandle th = TaskRunner.run(new SettingChatSaveTask(this), new SettingChatFinishCallback(this));
    	this.addTask(th);
    	this.showTaskDialog(R.string.processing_saving_settings, th, true);
	}

    /**
     * The three values are read only after execute() returns. If execute throws, the fields keep
     * their previous values, which are 0 before the first load.
     */
    private final class SettingsLoadTask extends BackgroundTask {
        @Override
        public final void execute() throws Exception {
        	final ApiRequests api = ApiRequests.getSetting();
        	api.execute();
    		masterValue = api.getSettingM();
    		teacherValue = api.getSettingT();
    		classValue = api.getCoEduEnabled();
        }
    }
}
