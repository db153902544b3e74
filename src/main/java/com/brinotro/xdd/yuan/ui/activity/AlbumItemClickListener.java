package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ImageInfo;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    final AlbumsListActivity activity;

    AlbumItemClickListener(AlbumsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item is ignored. Otherwise the album name is returned to the caller.
        ImageInfo info = (ImageInfo) activity.albumsAdapter.getItem(position);
        if(info != null){
            AlbumsListActivity.returnResult(activity, info.albumsName);
        }
    }

}
