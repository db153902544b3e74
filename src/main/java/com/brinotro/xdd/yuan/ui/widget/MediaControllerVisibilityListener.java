package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

final class MediaControllerVisibilityListener implements View.OnClickListener {
    final KMediaController controller;

    MediaControllerVisibilityListener(KMediaController kMediaController) {
        this.controller = kMediaController;
    }

    @Override
    public final void onClick(View view) {
        // Runs doPauseResume first, then shows the controller with 0, in that order.
        KMediaController.doPauseResume(this.controller);
        this.controller.show(0);
    }
}
