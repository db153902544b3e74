/*
 * Opens the place in an external map app when the map is tapped, using request code 40.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.Logger;

final class PlaceMapClickListener implements View.OnClickListener {
    final PlaceActivity activity;

    PlaceMapClickListener(final PlaceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        Uri uri;
        // In mode 0 rawLocation is parsed as a complete URI; otherwise it becomes the query of a
        // geo URI, e.g. text with spaces is percent-encoded by Uri.encode before being placed
        // after q=.
        if(this.activity.mode == 0) {
            uri = Uri.parse(this.activity.rawLocation);
        }
        else {
            uri = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(this.activity.rawLocation)));
        }
        Intent intent = new Intent("android.intent.action.VIEW", uri);

        try {
            this.activity.startActivityForResult(intent, 40);
            return;
        }
        catch(ActivityNotFoundException ex) {
            Toast.makeText(this.activity, R.string.timeline_unable_to_start_map_app, Toast.LENGTH_SHORT).show();
        }
        catch(RuntimeException e) {
            Logger.printDebug("start map engine activity fail");
        }
    }
}
