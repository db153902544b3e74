/*
 * Rotates the button's content view clockwise when the menu is shown and anticlockwise when it is
 * hidden, using the button's shared static animations.
 */
package com.brinotro.xdd.yuan.ui.composer;

final class MenuToggleListener implements ComposerMenu.OnMenuToggleListener {
    final TabComposerButton button;

    MenuToggleListener(TabComposerButton button) {
        this.button = button;
    }

    @Override
    public final void onMenuToggled(boolean menuShown) {
        if (menuShown) {
            this.button.contentView.startAnimation(TabComposerButton.clockwiseAnim);
        } else {
            this.button.contentView.startAnimation(TabComposerButton.antiClockwiseAnim);
        }
    }
}
