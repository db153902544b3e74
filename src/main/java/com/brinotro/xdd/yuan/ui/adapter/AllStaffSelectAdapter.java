/*
 * Member selector that lists every member of the current school as a single section keyed
 * allStaff, with no header row.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.ui.BaseActivity;

public final class AllStaffSelectAdapter extends ClassMemberSelector {

    @Override
    protected final SectionItem createSectionItem(final String key) {
        // Null is never used, because load adds its section with addSectionItem false, so no
        // header is requested.
        return null;
    }

    @Override
    public final int load() {
        addSection("allStaff",
                toMemberItems(UserDao.getSchoolMembers(AccountDao.getCurrentSchoolId()), "allStaff"),
                false);
        // The count covers all loaded rows.
        return getCount();
    }

    public AllStaffSelectAdapter(final BaseActivity act) {
        super(act, "allStaff");
    }
}
