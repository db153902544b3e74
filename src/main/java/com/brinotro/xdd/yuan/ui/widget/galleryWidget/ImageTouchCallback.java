package com.brinotro.xdd.yuan.ui.widget.galleryWidget;

import android.view.View;

/**
 * A tap on a gallery page. Once the page's image has loaded, the tap goes to the adapter's
 * ImageReadyListener (the gallery screens show or hide their tool bar on it).
 */
final class ImageTouchCallback implements View.OnClickListener {
    final FilePagerAdapter adapter;
    final UrlTouchImageView page;

    ImageTouchCallback(FilePagerAdapter adapter, UrlTouchImageView page) {
        this.adapter = adapter;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.isImageReady() && adapter.listener != null) {
            adapter.listener.onReady();
        }
    }
}
