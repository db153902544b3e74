/*
 * Handles a row tap in the call dialog: the first row re-reads the contact by its stored positions
 * and dials its number if it has one.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.DialogInterface;

final class CallChoiceListener implements DialogInterface.OnClickListener {
    final ContactsExpandableAdapter.CallClickListener owner;

    CallChoiceListener(ContactsExpandableAdapter.CallClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            ContactsExpandableAdapter.ContactItem child = owner.adapter.getChildAt(owner.groupPosition,
                    owner.childPosition);
            if (ContactsExpandableAdapter.isNonEmpty(child.phoneNumber)) {
                owner.adapter.activity.dialNumber(child.phoneNumber);
            }
        }
        // Reached for every row, so the cancel row just closes the dialog.
        dialog.dismiss();
    }
}
