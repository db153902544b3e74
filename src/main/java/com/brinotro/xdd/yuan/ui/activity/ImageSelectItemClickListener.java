/*
 * Toggles an album grid image in or out of the selection, keeping the selection list, the
 * thumbnail strip and the adapter's copy in step.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.ui.adapter.ImageGridAdapter;

import java.util.ArrayList;

final class ImageSelectItemClickListener implements AdapterView.OnItemClickListener {

	final ImageSelectActivity activity;

	ImageSelectItemClickListener(ImageSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageEntry clickedImage = activity.albumAdapter.getImageAt(position);
		// Positions that have no entry are ignored.
		if(clickedImage == null){
			return;
		}
		// A negative id marks the entry that opens the image chooser, and only while the selection
		// is not full.
		if (clickedImage.id < 0) {
			if (!activity.isSelectionFull()) {
				activity.openImageChooser();
			}
			return;
		}
		boolean selected = false;
		ImageEntry selectedImage = null;
		// Matching is by id, so a different entry object with the same id still counts as
		// selected.
		for (ImageEntry image : activity.selectedImages) {
			if (image.id == clickedImage.id) {
				selectedImage = image;
				selected = true;
				break;
			}
		}
		if (selected) {
			activity.selectedImages.remove(selectedImage);
			activity.selectedStrip.removeThumbnail(selectedImage);
		} else {
			// Removing is always allowed; adding stops once isSelectionFull returns true.
			if (activity.isSelectionFull()) {
				return;
			}
			activity.selectedImages.add(clickedImage);
			activity.selectedStrip.addThumbnail(clickedImage, true);
		}
		// The adapter gets a fresh copy, so later changes to the list reach it only when it is set
		// again.
		activity.albumAdapter.setSelectedImages(new ArrayList<ImageEntry>(
				activity.selectedImages));
		// The tapped view's holder is updated in place to the new state, and without a holder the
		// whole grid is redrawn.
		ImageGridAdapter.ImageGridViewHolder holder = (ImageGridAdapter.ImageGridViewHolder) view.getTag();
		if (holder != null) {
			holder.setSelected(!selected);
		} else {
			activity.albumAdapter.notifyDataSetChanged();
		}
	}

}
