/*
 * Runs on the UI thread to show a loaded bitmap in its request's view, unless the view has since
 * been tagged for a newer request; gray-keyed images get alpha 80, all others 255.
 */
package com.brinotro.xdd.yuan.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageDisplayRunnable implements Runnable {
    final ImageLoader.LoaderThread.LoadRequest request;
    final Bitmap bitmap;

    ImageDisplayRunnable(ImageLoader.LoaderThread.LoadRequest request, Bitmap bitmap) {
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // A greater tag on the view means it was rebound, so this bitmap is dropped.
        if (ImageLoader.isStale(request)) {
            return;
        }
        synchronized (this) {
            ImageView imageView = request.getView();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                if (ImageCache.isGrayKey(request.url)) {
                    imageView.setAlpha(80);
                } else {
                    imageView.setAlpha(255);
                }
            }
        }
    }
}
