/*
 * Task callback that reloads contacts on success. For failures other than 50000, it reports the
 * error and hides the progress bar.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ContactsResultListener implements TaskRunner.TaskCallback {
    final ContactsFragment fragment;

    ContactsResultListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            ContactsFragment.reloadContacts(this.fragment);
        } else if (result != 50000) {
            this.fragment.handleError(result, exception, -1);
            this.fragment.progressBar.setVisibility(8);
        }
    }
}
