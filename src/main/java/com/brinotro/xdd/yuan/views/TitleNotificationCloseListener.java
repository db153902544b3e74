/*
 * Hides the title notification bar with GONE when the attached close view is clicked, so it stops
 * taking up space.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class TitleNotificationCloseListener implements View.OnClickListener {
        final TitleNotificationBar bar;
        TitleNotificationCloseListener(final TitleNotificationBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onClick(final View v) {
            bar.setVisibility(View.GONE);
        }
    }
