/*
 * Toggles the button's composer menu on click; TabComposerButton attaches it to the menu view
 * itself.
 */
package com.brinotro.xdd.yuan.ui.composer;

import android.view.View;

final class TabButtonClickListener implements View.OnClickListener {
    final TabComposerButton button;

    TabButtonClickListener(TabComposerButton button) {
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        this.button.toggleMenu();
    }
}
