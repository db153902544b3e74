/*
 * Click handler that forwards every click to the member screen's showFoldedList, ignoring which
 * view was clicked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class OrgMemberFirstClickListener implements View.OnClickListener {
    final OrgMemberActivity activity;

    OrgMemberFirstClickListener(final OrgMemberActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        this.activity.showFoldedList();
    }
}
