package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped place from the list as the activity result and finishes.
 */
final class PlaceItemClickListener implements AdapterView.OnItemClickListener {
    final PublishPlaceActivity activity;

    PlaceItemClickListener(PublishPlaceActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // listLock is held across the read and finish, the same lock PublishCheckCallback takes to
        // clear the adapter, so the entry is not read during a clear.
        synchronized (this.activity.listLock) {
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.Object", this.activity.placeAdapter.getPlace(position));
            this.activity.setResult(-1, intent);
            this.activity.finish();
        }
    }
}
