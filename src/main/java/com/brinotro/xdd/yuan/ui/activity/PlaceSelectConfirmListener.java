/*
 * OK handler for confirming the current place name: packs placeName and the activity's coordinates
 * into a PointsOfInterest with an empty address and returns it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.brinotro.xdd.yuan.entity.PointsOfInterest;

final class PlaceSelectConfirmListener implements DialogInterface.OnClickListener {
    final PlaceAddClickListener owner;

    PlaceSelectConfirmListener(PlaceAddClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PointsOfInterest poi = new PointsOfInterest();
        poi.name = this.owner.activity.placeName;
        // These may be the 10000.0f values LocationResultRunnable stores when a coordinate was
        // missing.
        poi.latitude = this.owner.activity.latitude;
        poi.longitude = this.owner.activity.longitude;
        poi.address = "";
        Intent intent = new Intent();
        intent.putExtra("com.brinotro.xdd.yuan.Object", poi);
        this.owner.activity.setResult(-1, intent);
        this.owner.activity.finish();
        dialog.dismiss();
    }
}
