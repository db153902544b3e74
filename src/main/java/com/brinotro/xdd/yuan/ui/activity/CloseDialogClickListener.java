/*
 * Dismisses the activity's emailDialog field rather than the dialog passed in, whichever button
 * index arrives with the click.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class CloseDialogClickListener implements android.content.DialogInterface.OnClickListener
{

    private final StudentListActivity activity;

    CloseDialogClickListener(StudentListActivity a)
    {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which)
    {
        activity.emailDialog.dismiss();
    }

}
