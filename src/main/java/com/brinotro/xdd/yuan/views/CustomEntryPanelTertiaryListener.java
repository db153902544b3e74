/*
 * Turns a click on the attached view into the panel listener's photo callback; with no listener
 * set, the click is ignored.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class CustomEntryPanelTertiaryListener implements View.OnClickListener {
        final CustomEntryPanel panel;
        CustomEntryPanelTertiaryListener(final CustomEntryPanel panel) {
            this.panel = panel;
        }
        @Override
		public final void onClick(final View v) {
            if (panel.listener != null) {
                panel.listener.onPhotoClick();
            }
        }
    }
