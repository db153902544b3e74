/*
 * Fills a list with one row per album entry, each showing the album name with its picture count
 * and a micro thumbnail from the system media store, looked up by the album's first image id.
 * setImages copies the given entries into the adapter's own list but does not notify observers, so
 * the list redraws only once the caller notifies the adapter. Rows reuse inflated views through a
 * holder kept in each view's tag.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Owned by the adapter and never reassigned: setImages only replaces its contents, so later
     * changes to the caller's list do not reach the rows.
     */
    private List<ImageInfo> images = new ArrayList<ImageInfo>();

    public AlbumListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Clears and then copies, so an empty list gives zero rows and a null list makes addAll throw
     * NullPointerException after the old entries are already gone.
     */
    public final void setImages(List<ImageInfo> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int paramInt) {
        // The position goes straight to the list, so an index at or past the count throws
        // IndexOutOfBoundsException instead of returning null.
        return images != null ? images.get(paramInt) : null;
    }

    @Override
    public long getItemId(int paramInt) {
        return 0;
    }

    /**
     * Keeps the two child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
     */
    private final class AlbumViewHolder {
        private TextView titleView;
        private ImageView thumb;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        AlbumViewHolder holder = null;
        if(paramView == null) {
            paramView = inflater.inflate(R.layout.albums_item, null);
            assert (paramView != null);
            holder = new AlbumViewHolder();
            holder.thumb = (ImageView)paramView.findViewById(R.id.iv_item);
            holder.titleView = (TextView)paramView.findViewById(R.id.tv_item);
            paramView.setTag(holder);
        } else {
            holder = (AlbumViewHolder)paramView.getTag();
        }

        // For an album named "Camera" with picCount 12, the title reads "Camera  (12)", with two
        // spaces before the parenthesis.
        ImageInfo imageInfo = images.get(paramInt);
        if(imageInfo != null) {
            holder.titleView.setText(imageInfo.albumsName + "  (" + imageInfo.picCount + ")");
            try {
                // firstImageId is a string. A null or non-numeric value makes Integer.valueOf
                // throw NumberFormatException, and the recycled thumbnail is cleared.
                holder.thumb.setImageBitmap(android.provider.MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                        Integer.valueOf(imageInfo.firstImageId),
                        MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options()));
            } catch (NumberFormatException e) {
                // no valid image id, so no thumbnail is shown
                holder.thumb.setImageBitmap(null);
            }
        }
        return paramView;
    }
}
