package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class PlaceTitleBarListener implements TitleActionBar.ButtonClickListener {
    final /* synthetic */ PlaceActivity this$0;
    final /* synthetic */ boolean val$saveEnabled;

    PlaceTitleBarListener(final PlaceActivity arg1, final boolean saveEnabled) {
        super();
        this.this$0 = arg1;
        this.val$saveEnabled = saveEnabled;
    }

    public final void onButtonClicked(final int target) {
        // 1 is the left button and 3 the right one. The right one returns RESULT_OK (-1) with an
        // empty intent, but only when saving is enabled.
        switch(target) {
            case 1: {
                this.this$0.onBackPressed();
                break;
            }
            case 3: {
                if(this.val$saveEnabled) {
                    final Intent v0 = new Intent();
                    this.this$0.setResult(-1, v0);
                    this.this$0.finish();
                }

                break;
            }
        }
    }
}
