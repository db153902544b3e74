/*
 * Click handler that dismisses the given MagicMenuPopup; MagicMenuPopup attaches it to its own
 * content view.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

final class MagicMenuDismissListener implements View.OnClickListener {
    final MagicMenuPopup menu;

    MagicMenuDismissListener(MagicMenuPopup magicMenuPopup) {
        this.menu = magicMenuPopup;
    }

    @Override
    public final void onClick(View v) {
        this.menu.dismiss();
    }
}
