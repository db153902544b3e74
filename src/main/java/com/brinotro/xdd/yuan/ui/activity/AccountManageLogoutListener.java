/*
 * Handles a click on the account screen: it marks the account inactive through Account.deactivate
 * and then opens SignInActivity from the held activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.entity.Account;

final class AccountManageLogoutListener implements View.OnClickListener {
    final AccountManageActivity activity;

    AccountManageLogoutListener(AccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Runs before the sign-in screen starts, and the account screen itself is not finished
        // here.
        Account.deactivate();
        Intent intent = new Intent(this.activity, SignInActivity.class);
        this.activity.startActivity(intent);
    }
}
