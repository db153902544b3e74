package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Photo;

final class PhotoGridItemClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ PhotoGridActivity this$0;

    PhotoGridItemClickListener(final PhotoGridActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onItemClick(final AdapterView<?> arg1, final View arg2, final int position, final long arg4) {
        final Photo v0 = (Photo) this.this$0.photoAdapter.getItem(position);
        if(v0 != null) {
            final Intent v1 = new Intent(this.this$0, GalleryCoverIconActivity.class);
            v1.putExtra("com.brinotro.xdd.yuan.String", v0.url);
            // Maps the grid type to the gallery's Type extra: 0 becomes 1, 1 becomes 5, and
            // anything else becomes 0.
            int v2 = 1;
            if(this.this$0.type == 0) {
                v2 = 1;
            }
            else if(this.this$0.type == 1) {
                v2 = 5;
            }
            else {
                v2 = 0;
            }

            v1.putExtra("com.brinotro.xdd.yuan.Type", v2);
            v1.putExtra("com.brinotro.xdd.medal_grid.student_id", v0.owner);
            // Parallel url, id and creation-time lists are passed along with the tapped position.
            // That position indexes into these lists. The result comes back under request code 10.
            v1.putStringArrayListExtra("photos", this.this$0.photoAdapter.getUrls());
            v1.putStringArrayListExtra("photoIds", this.this$0.photoAdapter.getIds());
            v1.putStringArrayListExtra("photoCreateAt", this.this$0.photoAdapter.getCreateTimes());
            v1.putExtra("index", position);
            this.this$0.startForResultWithTitle(v1, 10, this.this$0.pendingTitle);
        }
    }
}
