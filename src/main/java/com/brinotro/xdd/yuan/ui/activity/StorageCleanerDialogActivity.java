/*
 * Cancels the storage notification and shows a confirmation dialog over this activity. OK and
 * Cancel each go to a listener that is given the activity. Dialog id 11 ties showDialog to
 * onCreateDialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.NotificationUtil;

public class StorageCleanerDialogActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser_activity);
		NotificationUtil.cancelStorageNotification();
		// The first showDialog call with id 11 makes the framework call onCreateDialog(11).
		showDialog(11);
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog result = null;
        if (id == 11) {
        	result = new AlertDialog.Builder(this).setMessage(R.string.storage_clean_confirmation)
        		.setPositiveButton(R.string.common_ok, new StorageCleanStartClickListener(this))
        		.setNegativeButton(R.string.common_cancel, new StorageCleanerDismissClickListener(this)).create();
        	// Runs on every dismissal but the one after OK starts a cleaning.
        	result.setOnDismissListener(new StorageCleanerDismissFinishListener(this));
        } else {
        	// Ids other than 11 are left to the base class.
        	result = super.onCreateDialog(id);
        }
        return result;
    }

	
}
