/*
 * Base ViewPager adapter over its own copy of a list of item strings. The page count comes from
 * that list, destroyItem removes the page view from the container, and a page object matches a
 * view when the two are equal. setPrimaryItem tracks the shown position and resets the pager's
 * current image when that position changes, so the container must be a GalleryViewPager. State is
 * neither saved nor restored.
 */
package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BasePagerAdapter extends PagerAdapter {
    protected final Context context;
    protected final List<String> items;
    /**
     * Starts at -1, so the first setPrimaryItem call always counts as a page change.
     */
    protected int currentPosition;

    public BasePagerAdapter() {
        this.items = new ArrayList<String>();
        this.currentPosition = -1;
        this.context = null;
    }

    public BasePagerAdapter(Context context, List<String> items) {
        this.items = new ArrayList<String>();
        this.currentPosition = -1;
        // The items go into a new ArrayList, so later changes to the caller's list are not seen
        // here.
        this.items.addAll(items);
        this.context = context;
    }

    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.currentPosition != position) {
            // reset the image that was shown before the page changed
            final  GalleryViewPager pager = (GalleryViewPager)container;
            if (pager.currentImage != null) {
                pager.currentImage.reset();
            }
            this.currentPosition = position;
        }
    }

    public void finishUpdate(final ViewGroup container) {
    }

    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View)object);
    }

    public int getCount() {
        return this.items.size();
    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }

    public boolean isViewFromObject(final View view, final Object object) {
        return view.equals(object);
    }

    public void startUpdate(final ViewGroup container) {
    }
}
