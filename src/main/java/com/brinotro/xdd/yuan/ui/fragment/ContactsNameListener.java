package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ContactsNameListener implements TaskRunner.TaskCallback {
    final ContactsFragment fragment;
    final String name;
    final int index;

    ContactsNameListener(ContactsFragment fragment, String name, int index) {
        this.fragment = fragment;
        this.name = name;
        this.index = index;
    }

    @Override
    public final void onResult(int code, AppException exception) {
        // The group's users are loaded only on success. Code 50000 fails without loading and
        // without reporting an error.
        if (code == 0) {
            ContactsFragment.requestGroupUsers(this.fragment, this.name, this.index);
        } else if (code != 50000) {
            this.fragment.handleError(code, exception, -1);
        }
    }
}
