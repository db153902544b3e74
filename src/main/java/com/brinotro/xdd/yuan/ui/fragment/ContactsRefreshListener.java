/*
 * Task callback that finishes a contacts load. It clears the in-progress flag and reports
 * failures. It then passes the loaded groups and each cached per-group user list to the fragment.
 * Last, it either shows the empty state or starts a contacts sync.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class ContactsRefreshListener implements TaskRunner.TaskCallback {
    final ContactsFragment fragment;
    final boolean emptyOnly;

    ContactsRefreshListener(ContactsFragment fragment, boolean emptyOnly) {
        this.fragment = fragment;
        this.emptyOnly = emptyOnly;
    }

    @Override
    public final void onResult(int code, AppException exception) {
        // The in-progress flag is cleared first, under loadLock, before any result handling.
        synchronized (this.fragment.loadLock) {
            ContactsFragment.clearLoadInProgress(this.fragment);
        }
        if (code != 0) {
            this.fragment.handleError(code, exception, -1);
        }
        // Code 50000 hides the progress bar and stops here. Because 50000 is nonzero, handleError
        // has already run for it just above.
        if (code == 50000) {
            this.fragment.progressBar.setVisibility(8);
            return;
        }
        ContactsFragment.onGroupsLoaded(this.fragment, this.fragment.groupItems);
        synchronized (this.fragment.cacheLock) {
            // Each cached group's users are passed to the fragment, then the cache is emptied, all
            // inside cacheLock.
            for (String clazz : this.fragment.userCache.keySet()) {
                ContactsFragment.onGroupUsersLoaded(this.fragment, clazz, (List) this.fragment.userCache.get(clazz));
            }
            this.fragment.userCache.clear();
        }
        // emptyOnly shows the empty label only when there are no groups, instead of syncing with
        // the server.
        if (this.emptyOnly) {
            // The values 0 and 8 are View.VISIBLE and View.GONE, so with no groups the empty label
            // shows and the list is hidden.
            if (this.fragment.adapter.getGroupCount() == 0) {
                this.fragment.emptyLabel.setVisibility(0);
                this.fragment.listView.setVisibility(8);
            }
            this.fragment.progressBar.setVisibility(8);
            return;
        }
        ContactsFragment.syncContacts(this.fragment);
    }
}
