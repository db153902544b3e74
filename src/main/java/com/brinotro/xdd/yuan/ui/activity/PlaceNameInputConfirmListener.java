/*
 * OK handler for the typed place-name prompt: builds a PointsOfInterest from the text and the
 * activity's current coordinates and returns it as the result.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;

import com.brinotro.xdd.yuan.entity.PointsOfInterest;

final class PlaceNameInputConfirmListener implements DialogInterface.OnClickListener {
    final PlaceAddClickListener owner;
    final EditText text;

    PlaceNameInputConfirmListener(PlaceAddClickListener owner, EditText text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable editable = this.text.getText();
        // Empty input sets no result and does not finish the activity.
        if (editable != null && editable.toString().length() != 0) {
            PointsOfInterest poi = new PointsOfInterest();
            poi.name = editable.toString();
            poi.latitude = this.owner.activity.latitude;
            poi.longitude = this.owner.activity.longitude;
            poi.address = "";
            Intent intent = new Intent();
            intent.putExtra("com.brinotro.xdd.yuan.Object", poi);
            // The result is set before finish so the caller receives it with RESULT_OK (-1).
            this.owner.activity.setResult(-1, intent);
            this.owner.activity.finish();
            dialog.dismiss();
        }
    }
}
