/*
 * Handles taps on the image grid, either starting image selection or opening FilterImageActivity
 * on the whole image list at the tapped index.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ImageEntry;

import java.util.ArrayList;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
    final PublishActivity activity;

    ImageItemClickListener(PublishActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Valid positions run from 0 to images.size() inclusive; with 3 images, positions 0 to 2
        // are images, 3 is the add cell and anything else is ignored.
        if (position < 0 || position > this.activity.images.size()) {
            return;
        }
        // the cell after the last image adds a new one
        if (position == this.activity.images.size()) {
            this.activity.openImageSelect();
            return;
        }
        Intent intent = new Intent(this.activity, FilterImageActivity.class);
        if (this.activity.images.size() > 0) {
            // Every image is serialized with toJson so the filter screen receives the full list
            // plus the tapped index; its result comes back under request code 25.
            ArrayList<String> list = new ArrayList<String>();
            for (ImageEntry entry : this.activity.images) {
                list.add(entry.toJson());
            }
            intent.putStringArrayListExtra("com.brinotro.xdd.filter_image_list", list);
            intent.putExtra("com.brinotro.xdd.yuan.Int", position);
            this.activity.startActivityForResult(intent, 25);
        }
    }
}
