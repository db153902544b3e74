package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the after-camera screen for the captured video.
 */
final class AfterCameraLauncher implements View.OnClickListener {
    final PublishActivity activity;

    AfterCameraLauncher(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(this.activity, AfterCameraActivity.class);
        // Does nothing until a video has been captured; the result comes back under request code
        // 16.
        if (this.activity.isVideo) {
            intent.putExtra("com.brinotro.xdd.yuan.String", this.activity.videoPath);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
            intent.putExtra("com.brinotro.xdd.yuan.flag", true);
            this.activity.startActivityForResult(intent, 16);
        }
    }
}
