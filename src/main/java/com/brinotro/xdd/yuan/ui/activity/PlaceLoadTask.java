/*
 * Background step that fetches a static map image for the place's coordinates and raw location at
 * the map view's size and stores it on the activity; a null image becomes an AppException with
 * code 120001, which the place result callback turns into the download-failure message.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.StaticMapLoader;

final class PlaceLoadTask extends BackgroundTask {
    final PlaceActivity activity;

    PlaceLoadTask(final PlaceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void execute() throws Exception {
        this.activity.mapBitmap = StaticMapLoader.loadMapBitmap(this.activity.latitude, this.activity.longitude, this.activity.rawLocation, this.activity.mapWidth, this.activity.mapHeight);
        if(this.activity.mapBitmap == null) {
            throw new AppException(120001);
        }
    }
}
