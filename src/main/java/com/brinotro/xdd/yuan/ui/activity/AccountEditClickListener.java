/*
 * Handles a tap on an account row by reading the Account stored as the tapped view's tag and
 * passing it, with the owning activity, to the activity's static account switch.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.entity.Account;

/**
 * Click listener for editing account.
 */
final class AccountEditClickListener implements View.OnClickListener {
    final AccountManageActivity activity;

    AccountEditClickListener(AccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tapped view must carry an Account as its tag; any other tag type throws
        // ClassCastException here.
        Account account = (Account) v.getTag();
        AccountManageActivity.switchAccount(activity, account);
    }
}
