/*
 * Shows a confirm or cancel choice for a scanned code uuid taken from the launching intent. The
 * confirm and cancel buttons each get their own listener object, while the back key and the title
 * bar's left button both call startRequest with the uuid. sendConfirm runs a QrCodeRequest pull
 * task for the uuid and registers it with addTask.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.QrCodeRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * @Description :Lets the user confirm or cancel the sign-in for the scanned
 *              code uuid.
 */
public class ScanFinishConfirmActivity extends BaseActivity
		implements TitleActionBar.ButtonClickListener {

	private Button confirmButton;
	private Button cancelButton;
	String uuid;
	boolean fromManageFragment;

	/**
	 * ScanFinishCallback receives the outcome of the pull request.
	 */
	void sendConfirm() {
		addTask(TaskRunner.run(QrCodeRequest.createPull(uuid), new ScanFinishCallback(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_finish_confirm_layout);

	
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			uuid = bundle.get("uuid").toString();
			fromManageFragment = bundle.getBoolean("com.brinotro.xdd.yuan.from.manage.fragment");
		}
		// With no extras bundle, uuid stays null and the screen finishes before the title bar or
		// the buttons are set up.
		if( uuid == null || uuid.length() < 0 ){
			finish();
		}else{
			TitleActionBar titleActionBar = (TitleActionBar) this.findViewById(R.id.common_title);
			titleActionBar.configure(3,
					getString(R.string.common_back), 0, null, 0, null, 0);
			titleActionBar.setActionListener(this);
			
			confirmButton = (Button) findViewById(R.id.confirm_signin);
			cancelButton = (Button) findViewById(R.id.common_cancel);
			
			confirmButton.setOnClickListener(new ScanFinishToggleListener(this));
			cancelButton.setOnClickListener(new ScanFinishBackListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 处理返回的点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Back does not close the screen directly but calls startRequest with the uuid; every key
		// other than back and menu is consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startRequest(uuid);
			break;
		case KeyEvent.KEYCODE_MENU:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		return handle;
	}

	@Override
	public void onButtonClicked(int buttonIndex) {
		// Indexes are one-based into ClickTarget.values(); only the left button acts.
		int target = TitleActionBar.ClickTarget.values()[buttonIndex - 1];
		switch (target) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			startRequest(uuid);
			break;
		default:
			break;
		}
	}

}
