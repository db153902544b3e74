/*
 * Stores each change of the notify-sound switch for the current user through DictionaryDao, with
 * no other screen update.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.CompoundButton;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;

final class NotifySoundListener implements CompoundButton.OnCheckedChangeListener {
    final SettingNotifyActivity activity;

    NotifySoundListener(SettingNotifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // String.valueOf turns the checked state into the text "true" or "false".
        DictionaryDao.setDictionaryValue("com.brinotro.dictionary.key.notify_sound_setting",
                AccountDao.getCurrentUserId(), String.valueOf(isChecked));
    }
}
