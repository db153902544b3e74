/*
 * Opens PhotoViewActivity for a tapped photo in PublishRangeActivity's gallery, passing the
 * entry's actualPath and type 6, with a zoom-in enter and fade-out exit animation.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.R;

final class PhotoViewItemClickListener implements AdapterView.OnItemClickListener {
    final PublishRangeActivity activity;
    final PublishRangeActivity.PhotoAdapter adapter;

    PhotoViewItemClickListener(PublishRangeActivity owner, PublishRangeActivity.PhotoAdapter adapter) {
        this.activity = owner;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = this.adapter.getEntry(position).actualPath;
        // Only positions within the adapter's count whose entry has a non-empty path open the
        // viewer; other taps are ignored.
        if (position >= 0 && position < this.adapter.getCount() && path != null
                && path.length() > 0) {
            Intent intent = new Intent(this.activity, PhotoViewActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.String", path);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 6);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(R.anim.anim_photoview_zoom_enter,
                    R.anim.anim_splash_fade_out);
        }
    }
}
