package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.StaticMapLoader;

final class PlaceLoadTask extends BackgroundTask {
    final /* synthetic */ PlaceActivity this$0;

    PlaceLoadTask(final PlaceActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void execute() throws Exception {
        this.this$0.mapBitmap = StaticMapLoader.loadMapBitmap(this.this$0.latitude, this.this$0.m_Float, this.this$0.rawLocation, this.this$0.mapWidth, this.this$0.mapHeight);
        // A null map bitmap becomes status 120001, which the result callback turns into a
        // download-failure toast.
        if(this.this$0.mapBitmap == null) {
            throw new AppException(120001);
        }
    }
}
