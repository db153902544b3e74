/*
 * Starts ImageChooseActivity for result with request code 20, using the activity's helper that
 * takes the pending title and title picture id. It passes type 31, a false flag and a length limit
 * of 1.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class PublishImageChooseClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishImageChooseClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
		// 开始图片选择界面
		Intent intent = new Intent(activity,ImageChooseActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.Type", 31);
		intent.putExtra("com.brinotro.xdd.yuan.flag", false);
		intent.putExtra("com.brinotro.xdddev.camera_activity.length_limitation", 1);
		activity.startForResultWithTitleOrPic(intent, 20, activity.pendingTitle, activity.pendingTitlePicId);
    }
}
