/*
 * Click handler for the retry control. It calls retryLoading exactly as the refresh listener does,
 * so both controls restart the same load.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class MasterClassRetryClickListener implements View.OnClickListener {
    final MasterClassManageActivity activity;

    MasterClassRetryClickListener(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        
        activity.retryLoading();
        
    }
    
}
