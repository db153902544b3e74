/*
 * Feeds a grid of image thumbnails, each loaded by its image id through the image cache. An image
 * gets an overlay and a flag when its id is among the selected ids. Selection is matched by id, so
 * an entry counts as selected even when it is a different ImageEntry object.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdddev.image.cache.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public final class ImageGridAdapter extends BaseAdapter {
    private List<ImageEntry> images = new ArrayList<ImageEntry>();
    private List<Long> selectedIds = new ArrayList<Long>();
    private LayoutInflater inflater;
    
    public ImageGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }
    
    public void clearImages() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is copied, so later changes to imgs don't reach the grid; unlike clearImages this
     * does not call notifyDataSetChanged, so callers refresh the grid themselves.
     */
    public void setImages(List<ImageEntry> imgs) {
        images.clear();
        if (imgs != null) {
            images.addAll(imgs);
        }
    }

    /**
     * Only the ids are kept; as with setImages, the grid redraws only when the caller notifies it.
     */
    public void setSelectedImages(List<ImageEntry> selection) {
        selectedIds.clear();
        if (selection != null) {
            for (ImageEntry ie : selection) {
                selectedIds.add(ie.id);
            }
        }
    }
    
    
    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    public ImageEntry getImageAt(int position) {
        return images != null ? images.get(position) : null;
    }
    
    @Override
    public Object getItem(int position) {
        return getImageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageGridViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_item, null);
            holder = new ImageGridViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_item);
            holder.selectedOverlay = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.selectedFlag = (ImageView) convertView.findViewById(R.id.iv_selected_flag);
            
            convertView.setTag(holder);
        } else {
            holder = (ImageGridViewHolder) convertView.getTag();
        }
        
        ImageEntry item = images.get(position);
        long imgId = item.id;
        // A negative id marks an entry with no image to load: the thumbnail is released and both
        // selection views are hidden.
        if (imgId < 0) {
            ImageCacheManager.getInstance();
            ImageCacheManager.releaseImage(holder.thumb);
            holder.selectedOverlay.setVisibility(View.GONE);
            holder.selectedFlag.setVisibility(View.GONE);
        } else {
            // The bitmap is cleared first so a recycled cell doesn't keep showing the previous
            // image until the new one is set.
            holder.thumb.setImageBitmap(null);
            ImageCacheManager.getInstance().loadImage(holder.thumb, imgId);
            // contains with a long autoboxes it to Long, so it matches the stored ids by value.
            holder.setSelected(selectedIds.contains(imgId));
        }
        
        return convertView;
    }

    public static final class ImageGridViewHolder {
        private ImageView thumb;
        private ImageView selectedOverlay;
        private ImageView selectedFlag;
        
        /**
         * Visibility and the overlay image are both set in each branch so a recycled cell carries
         * no state from its previous use.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                selectedOverlay.setVisibility(View.VISIBLE);
                selectedOverlay.setImageResource(R.color.selected_image);
                selectedFlag.setVisibility(View.VISIBLE);
            } else {
                selectedOverlay.setVisibility(View.GONE);
                selectedOverlay.setImageResource(R.color.clear);
                selectedFlag.setVisibility(View.GONE);
            }
        }
    }
}
