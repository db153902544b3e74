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
    	// Item i maps to optionCount i + 2, so items 0..2 give 2..4; larger indexes only dismiss.
    	if (i <= 2) {
	        // Picking the current count skips the view and submit button updates.
	        if (activity.optionCount != i + 2) {
	        	activity.optionCount = i + 2;
				activity.mOptionsCountContent.setText(String.format("%d", activity.optionCount));
				// Row A shows for counts 3 and 4, row B only for 4.
				if (activity.optionCount > 2) {
					activity.mSurveyPublicThreeopotion.setVisibility(View.VISIBLE);
				} else {
					activity.mSurveyPublicThreeopotion.setVisibility(View.GONE);
				}
				if (activity.optionCount > 3) {
					activity.mSurveyPublicFouroption.setVisibility(View.VISIBLE);
				} else {
					activity.mSurveyPublicFouroption.setVisibility(View.GONE);
				}
	            activity.updateSubmitButton();
	        }
    	}
        dialoginterface.dismiss();
    }
}
