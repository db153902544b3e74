/*
 * Timer task that asks the input method service to show the soft keyboard for the activity's name
 * input, with no flags. When scheduled on a java.util.Timer, it runs on the Timer's thread.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class SurveyOptionNameShowKeyboardTask extends TimerTask {

    final SurveyOptionNameActivity activity;

    SurveyOptionNameShowKeyboardTask(SurveyOptionNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                activity.nameInput, 0);
    }
}
