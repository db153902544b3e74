/*
 * Opens SingleEditorActivity to change the user's name. It passes user.id under the
 * com.brinotro.xdd.yuan.String key and the modified-name string as the editor title extra. Since
 * startActivity is used, no result is returned to this activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;

final class ProfileNameEditClickListener implements View.OnClickListener {
    final EditStudentProfileActivity activity;
    
    ProfileNameEditClickListener( final EditStudentProfileActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick( final View view ) {
        final Intent intent = new Intent( this.activity, SingleEditorActivity.class );
        intent.putExtra( "com.brinotro.xdd.yuan.String", this.activity.user.id );
        intent.putExtra( "com.brinotro.xdddev.multiline_editor_activity.extras.title_text",
                this.activity.getString( R.string.modified_name ) );
        this.activity.startActivity( intent );
    }
}
