/*
 * Handles the option list shown on the player. Only choice 0 acts: it saves at once when
 * videoCache already holds a file for videoUrl, and it starts a download otherwise.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class OptionSelectClickListener implements android.content.DialogInterface.OnClickListener {

    private final StreamingMediaPlayActivity activity;

    OptionSelectClickListener(StreamingMediaPlayActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // Other indexes match no case and skip the switch, so they only dismiss the dialog.
        switch (which) {
            case 0:
                // Save directly when a local copy exists, otherwise download first
                if (activity.videoCache.findFilePath(activity.videoUrl) != null) {
                    com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.saveVideo(activity);
                    break;
                } else {
                    com.brinotro.xdd.yuan.ui.activity.StreamingMediaPlayActivity.downloadVideo(activity);
                    break;
                }
        }
        dialog.dismiss();
    }

}
