/*
 * Passes download progress from a video download task on to its activity. Updates are dropped
 * while the activity is not resumed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequest;

/**
 * Forwards progress to the activity while it is resumed.
 */
final class ChatEntryPanelCallback implements ApiRequest.ProgressListener {
    final ChatEntryActivity.VideoDownloadTask owner;

    ChatEntryPanelCallback(ChatEntryActivity.VideoDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        // The activity is reached through the owning task. Skipping updates while it is paused
        // keeps progress from being drawn to a hidden screen.
        if (owner.activity.isActivityResumed()) {
            owner.activity.updateProgress(progress);
        }
    }
}
