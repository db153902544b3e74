/*
 * Selects the PointsOfInterest stored as the clicked view's tag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.entity.PointsOfInterest;

final class PlaceTagClickListener implements View.OnClickListener {
    final PublishPlaceActivity.PlaceItemHolder holder;

    PlaceTagClickListener(PublishPlaceActivity.PlaceItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        PointsOfInterest poi = (PointsOfInterest) v.getTag();
        // Views without a tag are ignored; selectedPlace is recorded before selectPlace is called.
        if (poi != null) {
            this.holder.activity.selectedPlace = poi;
            this.holder.activity.selectPlace(poi);
        }
    }
}
