package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.views.CustomEntryPanel;

/**
 * Listener for custom entry panel actions.
 */
final class EntryPanelActionListener implements CustomEntryPanel.EntryPanelListener {
    final ChatEntryActivity activity;

    EntryPanelActionListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    /**
     * Each action opens its target first, then hides the expression panel.
     */
    @Override
    public final void onEmotionClick() {
        ChatEntryActivity.showEmotionPanel(activity);
        activity.expressionPanel.hide();
    }

    @Override
    public final void onCameraClick() {
        ChatEntryActivity.openCamera(activity);
        activity.expressionPanel.hide();
    }

    @Override
    public final void onPhotoClick() {
        // The expression panel is not hidden for the photo action.
        ChatEntryActivity.openPhotoPicker(activity);
    }

    @Override
    public final void onVideoClick() {
        ChatEntryActivity.openVideoRecorder(activity);
        activity.expressionPanel.hide();
    }
}
