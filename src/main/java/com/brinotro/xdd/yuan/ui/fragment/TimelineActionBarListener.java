/*
 * Routes timeline title bar presses. One case opens the note menu, and another starts
 * ClassificationActivity with a left slide transition. A third case toggles a school chooser popup
 * for profiles managing HQ, and otherwise scrolls the timeline to the top.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;

import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ClassificationActivity;
import com.brinotro.xdd.yuan.ui.widget.SchoolChooserPopup;
import com.brinotro.xdd.yuan.views.TitleActionBar;

final class TimelineActionBarListener implements TitleActionBar.ButtonClickListener {

    TimelineActionBarListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClicked(int tabIndex) {
        // The 1-based button index is shifted down by one to pick from the ClickTarget values.
        switch (TitleActionBar.ClickTarget.values()[tabIndex - 1]) {
        case 3:
            fragment.openNoteMenu();
        break;

        case 1:
            Intent intent =
                    new Intent((BaseActivity) fragment.getActivity(), ClassificationActivity.class);
        fragment.startWithTitle(intent);
        fragment.applyLeftSlideTransition();
        break;

        case 2:
            if (fragment.currentProfile.isManagingHq()) {
                // The popup is built only when none is active, so repeated presses toggle the same
                // popup instead of replacing it.
                if (!fragment.titleBar.isPopupActive()) {
                    fragment.titleBar.setPopup(new SchoolChooserPopup(
                            (BaseActivity) fragment.getActivity(), fragment.titleBar));
                }
                fragment.titleBar.togglePopup();
            } else {
                fragment.scrollToTop();
            }
            break;
        }
    }

    private final TimelineFragment fragment;
}
