/*
 * Background task that first syncs school info and then fetches classes. It fetches the user's own
 * classes when the profile manages classes, and otherwise all classes of the current school.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ContactsLoadTask extends BackgroundTask {
    final ContactsFragment fragment;

    ContactsLoadTask(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() throws Exception {
        SchoolSyncRequest.forSchoolInfo().execute();
        // The school sync always runs first; this branch only chooses which class request follows
        // it.
        if (this.fragment.profile.isManagingClasses()) {
            ClassRequest.forMyClasses().execute();
        } else {
            ClassRequest.forSchool(AccountDao.getCurrentSchoolId()).execute();
        }
    }
}
