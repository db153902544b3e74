/*
 * Offers to add the current place: without a place name it prompts for one, otherwise it asks the
 * user to confirm the name already entered.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.brinotro.xdd.yuan.R;

final class PlaceAddClickListener implements View.OnClickListener {
    final PublishPlaceActivity activity;

    PlaceAddClickListener(PublishPlaceActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onClick(View v) {
        // A null or empty placeName leads to a free-text prompt whose OK is handled by
        // PlaceNameInputConfirmListener; the return keeps the confirmation dialog from also
        // opening.
        if (this.activity.placeName == null || this.activity.placeName.length() <= 0) {
            EditText editText = new EditText(this.activity);
            new AlertDialog.Builder(this.activity).setTitle(R.string.publish_place_input_current) //
                    .setView(editText) //
                    .setNegativeButton(R.string.common_cancel, new CancelDialogListener(this)) //
                    .setPositiveButton(R.string.common_ok, new PlaceNameInputConfirmListener(this, editText)) //
                    .show();
            return;
        }
        // The title resource is formatted with placeName, and OK is handled by
        // PlaceSelectConfirmListener.
        String title = String.format(this.activity.getResources().getString(R.string.publish_place_add_alert_title), new Object[]{this.activity.placeName});
        new AlertDialog.Builder(this.activity).setTitle(title) //
                .setNeutralButton(R.string.common_ok, new PlaceSelectConfirmListener(this)) //
                .setNegativeButton(R.string.common_cancel, new PlaceAddCancelListener(this)) //
                .show();
    }
}
