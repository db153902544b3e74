/*
 * Gallery adapter that builds one UrlTouchImageView per item string, with that string as its URL.
 * It makes the shown page's image the pager's currentImage, which GalleryViewPager uses for its
 * touch decisions. replaceItems swaps the list without notifying; because getItemPosition returns
 * POSITION_NONE, a later notifyDataSetChanged rebuilds every page.
 */
package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

public class FilePagerAdapter extends BasePagerAdapter {
    protected ImageReadyListener listener;

    public FilePagerAdapter(final Context context, final List<String> items) {
        super(context, items);
    }

    public final void replaceItems(final List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        // super runs first so the previous image is reset before currentImage switches to the new
        // page.
        super.setPrimaryItem(container, position, object);
        if (container != null && object != null) {
            final UrlTouchImageView imageView = (UrlTouchImageView)object;
            final GalleryViewPager pager = (GalleryViewPager)container;
            pager.currentImage = imageView.getImageView();
        }
    }

    public Object instantiateItem(final ViewGroup container, final int position) {
        final UrlTouchImageView imageView = new UrlTouchImageView(this.context);
        imageView.setUrl(this.items.get(position));
        // -1 for both sizes makes each page fill the pager.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        imageView.setCallback(new ImageTouchCallback(this, imageView));
        container.addView(imageView, 0);
        return imageView;
    }

    public final void setListener(final ImageReadyListener listener) {
        this.listener = listener;
    }

    public interface ImageReadyListener {
        void onReady();
    }
}
