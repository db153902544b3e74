/*
 * Handles a tap in the call dialog that OrgMemberAdapter's call button opens. It looks the member
 * up again from the stored row position and dials the parent whose label was at the tapped index.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.DialogInterface;

final class CallDialogListener implements DialogInterface.OnClickListener {

    final OrgMemberAdapter.CallClickListener owner;
    CallDialogListener(OrgMemberAdapter.CallClickListener callClickListener) {
        this.owner = callClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final OrgMemberAdapter.MemberInfo member = owner.adapter.getMember(owner.position);
        // The branches follow the label order built in CallClickListener. With both numbers, index
        // 0 is dad and 1 is mom; with one number, index 0 is that parent. The trailing cancel
        // entry reaches no branch, so it only dismisses.
        if (OrgMemberAdapter.hasText(member.dadMobile) && OrgMemberAdapter.hasText(member.momMobile)) {
            if (which == 0) {
                owner.adapter.activity.dialNumber(member.dadMobile);
            } else if (which == 1) {
                owner.adapter.activity.dialNumber(member.momMobile);
            }
        } else if (OrgMemberAdapter.hasText(member.dadMobile)) {
            if (which == 0) {
                owner.adapter.activity.dialNumber(member.dadMobile);
            }
        } else if (OrgMemberAdapter.hasText(member.momMobile)) {
            if (which == 0) {
                owner.adapter.activity.dialNumber(member.momMobile);
            }
        }
        dialog.dismiss();
    }
}
