package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishEmojiToggleClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishEmojiToggleClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Ignored unless recordState is 0.
        if (activity.recordState == 0) {
            // 8 is View.GONE: a hidden panel is shown with the input and emoji views hidden;
            // otherwise the panel closes.
            if (activity.panelHelper.getVisibility() == 8) {
                activity.hideInputPanel();
                activity.panelHelper.show();
                activity.emojiPanel.setVisibility(8);
                
                activity.emojiBar.setVisibility(View.GONE);
            } else {
                activity.setPanelVisible(false);
            }
        }
    }
}
