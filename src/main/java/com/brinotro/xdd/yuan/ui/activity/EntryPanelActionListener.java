/*
 * Maps entry panel buttons to activity actions. Emotion, camera and video each start their action
 * and then hide the expression panel.
 */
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

    @Override
    public final void onEmotionClick() {
        activity.showExpressionPanel();
        activity.expressionPanel.hide();
    }

    @Override
    public final void onCameraClick() {
        activity.openMediaLibrary();
        activity.expressionPanel.hide();
    }

    @Override
    public final void onPhotoClick() {
        // Photo starts image picking but leaves the expression panel as it is.
        activity.pickImage();
    }

    @Override
    public final void onVideoClick() {
        activity.pickVideo();
        activity.expressionPanel.hide();
    }
}
