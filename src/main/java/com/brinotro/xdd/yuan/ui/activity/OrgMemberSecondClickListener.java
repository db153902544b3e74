package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class OrgMemberSecondClickListener implements View.OnClickListener {
    final /* synthetic */ OrgMemberActivity this$0;

    OrgMemberSecondClickListener(final OrgMemberActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Forwards the click to the activity. The view argument is ignored.
     */
    public final void onClick(final View arg1) {
        this.this$0.hideFoldedList();
    }
}
