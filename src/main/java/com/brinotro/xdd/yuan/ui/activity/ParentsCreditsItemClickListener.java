package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Credits;

final class ParentsCreditsItemClickListener implements AdapterView.OnItemClickListener {
    final /* synthetic */ ParentsCreditsActivity this$0;

    ParentsCreditsItemClickListener(final ParentsCreditsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Rows whose adapter item is null are ignored. Otherwise the clicked user's id is passed with
     * the current credit type.
     */
    public final void onItemClick(final AdapterView<?> arg1, final View arg2, final int position, final long arg4) {
        final Credits credit = (Credits) this.this$0.adapter.getItem(position);
        if(credit != null) {
            this.this$0.openDetails(credit.userId, this.this$0.selectedIndex);
        }
    }
}
