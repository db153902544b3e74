package com.brinotro.xdd.yuan.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.util.Logger;

final class PlaceMapClickListener implements View.OnClickListener {
    final /* synthetic */ PlaceActivity this$0;

    PlaceMapClickListener(final PlaceActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        Uri v1;
        // Mode 0 treats rawLocation as a complete URI. Other modes wrap it as a geo query around
        // the point 0,0.
        if(this.this$0.mode == 0) {
            v1 = Uri.parse(this.this$0.rawLocation);
        }
        else {
            v1 = Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(this.this$0.rawLocation)));
        }
        Intent v1_1 = new Intent("android.intent.action.VIEW", v1);

        // A missing map app gives a short toast. Other runtime failures are only logged.
        try {
            this.this$0.startActivityForResult(v1_1, 40);
            return;
        }
        catch(ActivityNotFoundException ex) {
            Toast.makeText(PlaceMapClickListener.this.this$0, R.string.timeline_unable_to_start_map_app, Toast.LENGTH_SHORT).show();
        }
        catch(RuntimeException e) {
            Logger.printDebug("start map engine activity fail");
        }
    }
}
