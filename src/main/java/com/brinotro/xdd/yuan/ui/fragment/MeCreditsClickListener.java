/*
 * Opens CreditsDetailsActivity for the profile shown in the fragment. It passes the profile's id
 * under the String key, a boolean true under Type and 1 under flag, then starts through
 * startWithTitle.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.CreditsDetailsActivity;

final class MeCreditsClickListener implements View.OnClickListener {

    MeCreditsClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CreditsDetailsActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", true);
        intent.putExtra("com.brinotro.xdd.yuan.flag", 1);
        intent.putExtra("com.brinotro.xdd.yuan.String", fragment.profile.id);
        fragment.startWithTitle(intent);
    }

    private final MeFragment fragment;
}
