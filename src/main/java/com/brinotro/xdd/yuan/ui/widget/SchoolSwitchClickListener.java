/*
 * Click handler that starts SchoolSwitchActivity from the popup's activity and then dismisses the
 * popup, so the activity reference is used while the popup is still open.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.SchoolSwitchActivity;

final class SchoolSwitchClickListener implements View.OnClickListener {
    final SchoolChooserPopup popup;

    SchoolSwitchClickListener(SchoolChooserPopup schoolchooserpopup) {
        this.popup = schoolchooserpopup;
    }

    public final void onClick(View v) {
        Intent localIntent = new Intent(this.popup.activity, SchoolSwitchActivity.class);
        this.popup.activity.startActivity(localIntent);
        this.popup.dismiss();
    }
}
