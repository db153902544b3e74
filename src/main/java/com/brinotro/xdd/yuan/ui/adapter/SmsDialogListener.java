/*
 * Sends an SMS to the parent picked in the dialog that OrgMemberAdapter's SMS button opens. The
 * member is read again from the stored row position when the choice is made.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.DialogInterface;

final class SmsDialogListener implements DialogInterface.OnClickListener {

    final OrgMemberAdapter.SmsClickListener owner;
    SmsDialogListener(OrgMemberAdapter.SmsClickListener smsClickListener) {
        this.owner = smsClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        final OrgMemberAdapter.MemberInfo member = owner.adapter.getMember(owner.position);
        // Decoding of which must match the label order in SmsClickListener. With both numbers, dad
        // is at 0 and mom at 1; a single number sits at 0. The trailing cancel entry reaches no
        // branch, so it just dismisses.
        if (OrgMemberAdapter.hasText(member.dadMobile) && OrgMemberAdapter.hasText(member.momMobile)) {
            if (which == 0) {
                owner.adapter.activity.sendSms(member.dadMobile);
            } else if (which == 1) {
                owner.adapter.activity.sendSms(member.momMobile);
            }
        } else if (OrgMemberAdapter.hasText(member.dadMobile)) {
            if (which == 0) {
                owner.adapter.activity.sendSms(member.dadMobile);
            }
        } else if (OrgMemberAdapter.hasText(member.momMobile)) {
            if (which == 0) {
                owner.adapter.activity.sendSms(member.momMobile);
            }
        }
        dialog.dismiss();
    }
}
