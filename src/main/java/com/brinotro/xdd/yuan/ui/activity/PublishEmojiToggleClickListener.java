package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishEmojiToggleClickListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishEmojiToggleClickListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Ignored unless inputState is 0 (text).
        if (activity.inputState == 0) {
            // 8 is View.GONE: a hidden panel is shown with the input container and voice views hidden;
            // otherwise the panel closes.
            if (activity.expressionPanel.isVisible() == 8) {
                activity.hideKeyboard();
                activity.expressionPanel.show();
                activity.inputContainer.setVisibility(8);
                
                activity.voiceLayout.setVisibility(View.GONE);
            } else {
                activity.onPanelToggled(false);
            }
        }
    }
}
