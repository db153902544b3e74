/*
 * Routes a chosen section from SectionSelectAdapter. The key allStaff opens the all-staff
 * selection, and any other key is passed as it is to openClassSelection.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.ui.adapter.SectionSelectAdapter;

final class ForumMemberSelectListener implements SectionSelectAdapter.ItemSelectListener {
    final ForumAddMembersActivity activity;
    
    ForumMemberSelectListener( final ForumAddMembersActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemChosen( final SectionSelectAdapter.SectionItem sectionItem ) {
        // The match is exact and case-sensitive.
        if ( sectionItem.getKey().equals( "allStaff" ) ) {
            this.activity.openAllStaffSelection();
            return;
        }
        this.activity.openClassSelection( sectionItem.getKey() );
    }
}
