/*
 * A background task that runs a CityListRequest and copies its three results into provinces,
 * citiesByProvince and regionMap.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CityListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class KindergartenLoadDataTask extends BackgroundTask {
    final EditKindgergartenActivity activity;
    
    KindergartenLoadDataTask( final EditKindgergartenActivity activity ) {
        this.activity = activity;
    }
    
    @Override
    public final void execute() throws Exception {
        final CityListRequest request = new CityListRequest();
        
        // If execute throws, the exception propagates and none of the three fields is assigned.
        request.execute();
        this.activity.provinces = request.getProvinceNames();
        this.activity.citiesByProvince = request.getProvinceCities();
        this.activity.regionMap = request.getCityProvinces();
    }
}
