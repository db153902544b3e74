/*
 * Handles the school load result for the timeline. On success it looks up the current school and
 * prepares the title bar's school chooser popup when that school is HQ and the profile manages HQ.
 * A 404 is ignored, and other failures are reported.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.SchoolChooserPopup;

final class TimelineSchoolCallback implements TaskCallback {

    TimelineSchoolCallback(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int status, AppException e) {
        if (status == 0) {
            School school =
                    SchoolDao.getSchoolById(AccountDao.getCurrentSchoolId());
            // A null school, meaning SchoolDao found no match for the id, skips the popup, as does
            // a non-HQ school or a profile not managing HQ.
            if (school != null && school.isHqSchool()
                    && fragment.currentProfile.isManagingHq()) {
                // An already active popup is kept rather than replaced.
                if (!fragment.titleBar.isPopupActive()) {
                    fragment.titleBar.setPopup(new SchoolChooserPopup(
                            (BaseActivity) fragment.getActivity(), fragment.titleBar));
                }
            }
        } else if (status != 404) {
            // Reached for every nonzero status except 404, which is dropped without any error
            // message.
            fragment.handleError(status, e, -1);
        }
    }

    private final TimelineFragment fragment;
}
