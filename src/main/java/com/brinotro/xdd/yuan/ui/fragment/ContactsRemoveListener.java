/*
 * Task callback for one group key. It passes that key's cached user list to the fragment, removes
 * the key from the cache, and reports any nonzero code as an error.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class ContactsRemoveListener implements TaskRunner.TaskCallback {
    final ContactsFragment fragment;
    final String key;
    final boolean finished;

    ContactsRemoveListener(ContactsFragment fragment, String key) {
        this.fragment = fragment;
        this.key = key;
        this.finished = true;
    }

    @Override
    public final void onResult(int code, AppException exception) {
        // The cached list is handed over before the key is removed, so the handler still gets the
        // entry, whatever the result code.
        ContactsFragment.onGroupUsersLoaded(this.fragment, this.key, (List) this.fragment.userCache.get(this.key));
        synchronized (this.fragment.cacheLock) {
            this.fragment.userCache.remove(this.key);
        }
        if (code != 0) {
            this.fragment.handleError(code, exception, -1);
        }
        if (!this.finished) {
            ContactsFragment.syncContacts(this.fragment);
        }
    }
}
