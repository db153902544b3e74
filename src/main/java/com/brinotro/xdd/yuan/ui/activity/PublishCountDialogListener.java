package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.view.View;

final class PublishCountDialogListener implements android.content.DialogInterface.OnClickListener {
    final PublishActivity activity;

    PublishCountDialogListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	// Item i maps to choiceCount i + 2, so items 0..2 give 2..4; larger indexes only dismiss.
    	if (i <= 2) {
	        // Picking the current count skips the view and summary updates.
	        if (activity.choiceCount != i + 2) {
	        	activity.choiceCount = i + 2;
				activity.countView.setText(String.format("%d", activity.choiceCount));
				// Row A shows for counts 3 and 4, row B only for 4.
				if (activity.choiceCount > 2) {
					activity.countRowA.setVisibility(View.VISIBLE);
				} else {
					activity.countRowA.setVisibility(View.GONE);
				}
				if (activity.choiceCount > 3) {
					activity.countRowB.setVisibility(View.VISIBLE);
				} else {
					activity.countRowB.setVisibility(View.GONE);
				}
	            activity.refreshSummary();
	        }
    	}
        dialoginterface.dismiss();
    }
}
