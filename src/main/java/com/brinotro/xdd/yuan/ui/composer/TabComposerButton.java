/*
 * Inflates the composer button layout and wires a given menu to it: clicks on the menu view toggle
 * it, and each toggle rotates the given content view. toggleMenu shows the menu when it is not
 * visible and hides it otherwise. The item listener is passed through to the menu.
 */
package com.brinotro.xdd.yuan.ui.composer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;

public class TabComposerButton extends LinearLayout {

    /**
     * Package-visible so MenuToggleListener can animate it; it is not looked up from the inflated
     * layout.
     */
    View contentView;

    private ComposerMenu composerMenu;

    /**
     * Loaded once when the class initializes, so XddApp.appContext must already be set, and every
     * instance shares these two animations.
     */
    static Animation clockwiseAnim = AnimationUtils.loadAnimation(
            XddApp.appContext, R.anim.composer_clockwise);
    static Animation antiClockwiseAnim = AnimationUtils.loadAnimation(
            XddApp.appContext, R.anim.composer_anti_clockwise);

    public TabComposerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // not usable from xml, see TabComposerButton(Context, View, ComposerMenu) instead
        throw new RuntimeException(
                "TabComposerButton can only be constructed by \"new TabComposerButton(context, menuView)\"");
    }

    public TabComposerButton(Context context, View contentView, ComposerMenu composerMenu) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.composer_button, this, true);

        this.contentView = contentView;

        this.composerMenu = composerMenu;
        this.composerMenu.setOnClickListener(new TabButtonClickListener(this));
        this.composerMenu.setMenuToggleListener(new MenuToggleListener(this));
    }

    public final void setItemListener(OnComposerItemListener listener) {
        if (this.composerMenu != null) {
            this.composerMenu.setItemListener(listener);
        }
    }

    public final void toggleMenu() {
        // A click during the hide animation calls hide again, since the menu stays visible until
        // that animation ends.
        if (!composerMenu.isMenuShown()) {
            composerMenu.show();
        } else {
            composerMenu.hide();
        }
    }
}
