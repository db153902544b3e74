/*
 * Reuses one Toast for every message of an activity, created empty and anchored at the bottom of
 * the screen. Each show call replaces the text and duration, and it is dropped unless the activity
 * reports itself resumed.
 */
package com.brinotro.xdd.yuan.ui;

import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {
    
    Toast toast;
    
    private BaseActivity activity;
    
    public ToastHelper(final BaseActivity activity) {
        this.activity = activity;
        toast = Toast.makeText(this.activity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
    }
    
    public final void showResMessage(final int resId, final int duration) {
        if (activity.isActivityResumed()) {
            toast.setText(resId);
            toast.setDuration(duration);
            toast.show();
        }
    }
    
    public final void showMessage(final String text, final int duration) {
        if (activity.isActivityResumed()) {
            toast.setText(text);
            toast.setDuration(duration);
            toast.show();
        }
    }
}
