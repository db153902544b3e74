/*
 * Removes a tapped thumbnail from the strip of selected images. The view's tag holds the
 * ImageEntry. That entry is removed from editImages if it is there, otherwise from selectedImages.
 * Then the view is dropped, the strip is scrolled to its end, and the confirm button state is
 * refreshed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.brinotro.xdd.yuan.entity.ImageEntry;

final class ImageTagRemoveListener implements View.OnClickListener {
    final ImageSelectActivity.SelectedImageStrip adapter;

    ImageTagRemoveListener(ImageSelectActivity.SelectedImageStrip adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {

        ImageEntry entry = (ImageEntry) v.getTag();
        // An entry found in editImages is removed there alone. The album grid is resynced and
        // redrawn only when the entry is taken from selectedImages.
        if (!adapter.activity.editImages.remove(entry)) {
            adapter.activity.selectedImages.remove(entry);
            adapter.activity.albumAdapter.setSelectedImages(adapter.activity.selectedImages);
            adapter.activity.albumAdapter.notifyDataSetChanged();
        }
        adapter.container.removeView(v);
        // After the removal, the strip jumps to its right end.
        adapter.scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        adapter.activity.updateSureButton();

    }
    
}
