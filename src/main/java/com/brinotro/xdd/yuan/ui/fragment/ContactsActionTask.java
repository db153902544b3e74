/*
 * Background task that runs one contacts request chosen by an action code. Code 1 fetches users
 * for the given school value, and code 2 fetches the users of the given class value.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ContactsActionTask extends BackgroundTask {
    final ContactsFragment fragment;
    final int action;
    final String value;

    ContactsActionTask(ContactsFragment fragment, int action, String value) {
        this.fragment = fragment;
        this.action = action;
        this.value = value;
    }

    @Override
    public final void execute() throws Exception {
        switch (this.action) {
            case 1:
                UserListRequest.forSchool(this.value).execute();
                return;
            case 2:
                ClassRequest.forClassUsers(this.value).execute();
                return;
            // Any other action code returns without running a request.
            default:
                return;
        }
    }
}
