/*
 * Opens the member list of the forum being viewed. First it hides the soft keyboard if an input
 * method is active, using the name field's window token. Then it starts ForumMembersActivity with
 * the forum id, titled with pendingTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ForumInfoMembersClickListener implements View.OnClickListener {
    
    final ForumInfoActivity activity;
    
    ForumInfoMembersClickListener(ForumInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // When no input method is active, the keyboard step is skipped and the member list still
        // opens.
        if (imeManager.isActive()) {
            imeManager.hideSoftInputFromWindow(activity.nameEdit.getWindowToken(), 0);
        }
        Intent intent = new Intent(activity, ForumMembersActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.forumId);
        activity.startWithTitle(intent, activity.pendingTitle);
    }
}
