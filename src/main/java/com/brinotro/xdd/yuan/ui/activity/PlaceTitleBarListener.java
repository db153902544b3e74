package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class PlaceTitleBarListener implements TitleActionBar.ButtonClickListener {
    final PlaceActivity activity;
    final boolean saveEnabled;

    PlaceTitleBarListener(final PlaceActivity activity, final boolean saveEnabled) {
        super();
        this.activity = activity;
        this.saveEnabled = saveEnabled;
    }

    public final void onButtonClicked(final int target) {
        // 1 is the left button and 3 the right one. The right one returns RESULT_OK (-1) with an
        // empty intent, but only when saving is enabled.
        switch(target) {
            case TitleActionBar.ClickTarget.TARGET_LEFT: {
                this.activity.onBackPressed();
                break;
            }
            case TitleActionBar.ClickTarget.TARGET_RIGHT: {
                if(this.saveEnabled) {
                    this.activity.setResult(Activity.RESULT_OK, new Intent());
                    this.activity.finish();
                }

                break;
            }
        }
    }
}
