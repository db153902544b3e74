/*
 * A dialog item handler. The tapped option becomes activity.region, fills schoolInput with the
 * cursor at its end, and then the dialog is dismissed.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class KindergartenCityClickListener implements DialogInterface.OnClickListener {
    final EditKindgergartenActivity activity;
    final String[] options;
    
    KindergartenCityClickListener( final EditKindgergartenActivity activity, final String[] options ) {
        this.activity = activity;
        this.options = options;
    }
    
    @Override
    public final void onClick( final DialogInterface dialogInterface, final int index ) {
        this.activity.region = this.options[index];
        this.activity.schoolInput.setText( this.activity.region );
        // Selecting at the text length puts the cursor after the last character, for example at 4
        // for a four-character name.
        this.activity.schoolInput.setSelection( this.activity.region.length() );
        dialogInterface.dismiss();
    }
}
