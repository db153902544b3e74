/*
 * Opens the details screen for the tapped ranking row, passing that row's user id and the
 * currently selected credit type index.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Credits;

final class ParentsCreditsItemClickListener implements AdapterView.OnItemClickListener {
    final ParentsCreditsActivity activity;

    ParentsCreditsItemClickListener(final ParentsCreditsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Credits credit = (Credits) this.activity.adapter.getItem(position);
        // A null item makes the tap do nothing.
        if(credit != null) {
            this.activity.openDetails(credit.userId, this.activity.selectedIndex);
        }
    }
}
