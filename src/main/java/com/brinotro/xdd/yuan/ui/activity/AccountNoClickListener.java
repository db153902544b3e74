/*
 * Opens the sign-out dialog on the account screen, labelled with an account number from stored
 * data. The current account's accountString is tried first, then the current profile's doudouNo.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.views.SignOutDialog;

final class AccountNoClickListener implements View.OnClickListener {

    final AccountManageActivity activity;

    AccountNoClickListener(AccountManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Stays null when neither source has a non-empty value, and the dialog is then built with
        // null.
        String accountNo = null;
        Account account = AccountDao.getCurrentAccount();
        if (account != null && account.accountString != null && account.accountString.length() > 0) {
            accountNo = account.accountString;
        } else {
            Profile currentProfile = ProfileStore.getCurrentProfile();
            if (currentProfile != null && currentProfile.doudouNo != null && currentProfile.doudouNo.length() > 0) {
                accountNo = currentProfile.doudouNo;
            }
        }
        new SignOutDialog(activity, accountNo).show();
    }

}
