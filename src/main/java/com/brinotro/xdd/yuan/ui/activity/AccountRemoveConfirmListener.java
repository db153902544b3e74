/*
 * Click listener for a dialog button that keeps the activity and account it was built with; on any
 * button it closes the dialog before handing both to AccountManageActivity.relogin.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

import com.brinotro.xdd.yuan.entity.Account;

/**
 * Dismisses the dialog and signs the confirmed account out.
 */
final class AccountRemoveConfirmListener implements DialogInterface.OnClickListener {
    final AccountManageActivity activity;
    final Account account;

    AccountRemoveConfirmListener(AccountManageActivity activity, Account account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AccountManageActivity.relogin(activity, account);
    }
}
