/*
 * Click handler that closes the photo viewer by finishing its activity, whichever view was
 * clicked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PhotoViewCloseListener implements View.OnClickListener {
    final PhotoViewActivity activity;

    PhotoViewCloseListener(final PhotoViewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.finish();
    }
}
