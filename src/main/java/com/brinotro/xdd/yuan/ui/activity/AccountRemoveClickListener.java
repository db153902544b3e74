/*
 * Removes an account row. Accounts with status 1 go through the activity's confirmation step, and
 * any other account is deleted and its row dropped at once.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;

/**
 * Click listener for removing account.
 */
final class AccountRemoveClickListener implements View.OnClickListener {
    final AccountManageActivity activity;

    AccountRemoveClickListener(AccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The button's tag is its row view, and the row's own tag is the Account, so one lookup
        // gives both the row to remove and the data. A row without an Account is ignored.
        View accountView = (View) v.getTag();
        Account account = (Account) accountView.getTag();
        if (account != null) {
            if (account.status == 1) {
                AccountManageActivity.confirmRemoveAccount(activity, account);
            } else {
                // The stored account is deleted first, and then the row is taken out of the
                // visible list.
                AccountDao.deleteAccount(account.userid);
                activity.accountList.removeView(accountView);
            }
        }
    }
}
