/*
 * Opens the full-screen gallery for a tapped photo, passing its url and owner, the adapter's
 * parallel lists of urls, ids and creation times, and the tapped position as the index.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Photo;

final class PhotoGridItemClickListener implements AdapterView.OnItemClickListener {
    final PhotoGridActivity activity;

    PhotoGridItemClickListener(final PhotoGridActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Photo photo = (Photo) this.activity.photoAdapter.getItem(position);
        if(photo != null) {
            final Intent intent = new Intent(this.activity, GalleryCoverIconActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", photo.url);
            int galleryType = 1;
            // The grid type maps to the gallery type: 0 gives 1, 1 gives 5, and any other value
            // gives 0, e.g. a grid of type 2 opens the gallery with 0.
            if(this.activity.type == 0) {
                galleryType = 1;
            }
            else if(this.activity.type == 1) {
                galleryType = 5;
            }
            else {
                galleryType = 0;
            }

            intent.putExtra("com.brinotro.xdd.yuan.Type", galleryType);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", photo.owner);
            intent.putStringArrayListExtra("photos", this.activity.photoAdapter.getUrls());
            intent.putStringArrayListExtra("photoIds", this.activity.photoAdapter.getIds());
            intent.putStringArrayListExtra("photoCreateAt", this.activity.photoAdapter.getCreateTimes());
            intent.putExtra("index", position);
            // Started with request code 10, carrying the grid's pendingTitle along.
            this.activity.startForResultWithTitle(intent, 10, this.activity.pendingTitle);
        }
    }
}
