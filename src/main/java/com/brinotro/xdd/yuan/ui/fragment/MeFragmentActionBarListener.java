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
        // Button indexes are 1-based, hence the minus one; only type 2 opens settings.
        switch (TitleActionBar.ClickTarget.values()[tabIndex - 1]) {
        case 2:
            Intent intent = new Intent(fragment.getActivity(), SettingActivity.class);
            fragment.startWithTitle(intent);
            break;
        }
    }

    private final MeFragment fragment;
}
