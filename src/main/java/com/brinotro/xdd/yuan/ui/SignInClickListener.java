/*
 * Dialog button handler that opens sign-in for a result with request code 1. It passes the current
 * account's string when one exists, then deletes the current account and dismisses the dialog.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;

final class SignInClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    SignInClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent(activity, SignInActivity.class);
        final Account account = AccountDao.getCurrentAccount();
        if (account != null) {
            intent.putExtra("com.brinotro.xdd.yuan.String", account.accountString);
        }
        activity.startActivityForResult(intent, 1);
        // The account string has already been read, so deleting here does not lose the extra.
        AccountDao.deleteCurrentAccount();
        dialog.dismiss();
    }
}
