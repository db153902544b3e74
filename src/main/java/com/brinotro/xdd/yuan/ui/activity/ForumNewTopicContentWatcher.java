/*
 * Watches the topic body field. Every change updates the release button. Once the text reaches the
 * length cap, a centred long toast warns that the limit has been reached.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class ForumNewTopicContentWatcher implements TextWatcher {
    
    /**
     * The cap is counted in Java String length, which is UTF-16 chars.
     */
    private static final int MAX_CONTENT_LEN = 5000;
    
    final ForumNewTopicActivity activity;
    
    ForumNewTopicContentWatcher(ForumNewTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        ForumNewTopicActivity.updateReleaseButton(activity);
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        // The check uses greater-or-equal, so 4999 chars shows nothing and 5000 shows the toast.
        // The toast appears again after each edit that leaves the text at or above the cap.
        if ((text != null) && (text.length() > 0) && (text.length() >= MAX_CONTENT_LEN)) {
            Toast toast = Toast.makeText(activity, R.string.common_input_reach_limit,
                    Toast.LENGTH_LONG);
            // Gravity 17 is Gravity.CENTER, and the y offset of -100 lifts the toast 100 pixels
            // above the centre.
            toast.setGravity(17, 0, -100);
            toast.show();
        }
    }
}
