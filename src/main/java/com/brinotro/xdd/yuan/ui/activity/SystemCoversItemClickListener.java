/*
 * Gallery tap handler that takes the Picture at the tapped position in the activity's pictures
 * list and passes its URL to showCover as the new current cover.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Picture;

final class SystemCoversItemClickListener implements AdapterView.OnItemClickListener {

    final SystemCoversActivity activity;

    SystemCoversItemClickListener(SystemCoversActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String coverUrl = ((Picture) activity.pictures.get(position)).url;
        SystemCoversActivity.showCover(activity, coverUrl);
    }
}
