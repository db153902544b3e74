/*
 * Title bar handler for the covers screen. The left button acts as back. The right button confirms
 * the current coverUrl, either by handing it back directly or by uploading it first.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class SystemCoversTitleBarListener implements TitleActionBar.ButtonClickListener {

    final SystemCoversActivity activity;

    SystemCoversTitleBarListener(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onButtonClicked(int target) {
        if (target == TitleActionBar.ClickTarget.TARGET_LEFT) {
            activity.onBackPressed();
        } else if (target == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            // With extraFlag set, the chosen URL goes back to the caller under the String extra;
            // otherwise the activity's uploadCover runs.
            if (activity.extraFlag) {
                // The result carries coverUrl with RESULT_OK, and finishing the activity delivers
                // it to the caller without any upload.
                Intent output = new Intent();
                output.putExtra("com.brinotro.xdd.yuan.String", activity.coverUrl);
                activity.setResult(Activity.RESULT_OK, output);
                activity.finish();
            } else {
                SystemCoversActivity.uploadCover(activity);
            }
        }
    }
}
