package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;

import com.brinotro.xdd.yuan.ui.activity.SettingActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

final class MeFragmentActionBarListener implements TitleActionBar.ButtonClickListener {

    MeFragmentActionBarListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onButtonClicked(int tabIndex) {
        // Button indexes are 1-based, hence the minus one; only the right button, the settings
        // icon, opens settings.
        switch (TitleActionBar.ClickTarget.values()[tabIndex - 1]) {
        case TitleActionBar.ClickTarget.TARGET_RIGHT:
            Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
            fragment.startWithTitle(intent);
            break;
        }
    }

    private final MeFragment fragment;
}
