/*
 * Click handler for a refresh control on the class management screen. It calls retryLoading, the
 * same call the retry button makes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class MasterClassRefreshClickListener implements View.OnClickListener {
    final MasterClassManageActivity activity;

    MasterClassRefreshClickListener(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        
        activity.retryLoading();
        
    }
    
}
