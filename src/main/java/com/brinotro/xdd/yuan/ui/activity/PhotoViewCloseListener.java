package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PhotoViewCloseListener implements View.OnClickListener {
    final /* synthetic */ PhotoViewActivity this$0;

    PhotoViewCloseListener(final PhotoViewActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Closes the viewer. The clicked view is ignored.
     */
    public final void onClick(final View arg1) {
        this.this$0.finish();
    }
}
