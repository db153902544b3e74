package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.Logger;

/**
 * Once posted, this renumbers the rows and re-enables the title bar's right button.
 */
final class AddClassRunnable implements Runnable
{
    final AddClassActivity activity;

    AddClassRunnable(AddClassActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        this.activity.refreshRowLabels();
        String tag = this.activity.tag;
        Logger.printVerbose(" false");
        this.activity.titleBar.setRightEnabled(true);
    }
}
