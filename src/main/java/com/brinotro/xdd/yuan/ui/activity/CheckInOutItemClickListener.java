/*
 * Toggles a student's selection in the check-in/out grid. Tapping an UNCHECKED student adds their
 * userId to selectedIds and shows the checked icon, and tapping a CHECKED student reverses both.
 * Students already CHECKED_IN or CHECKED_OUT do not respond.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.views.TitleActionBar;

final class CheckInOutItemClickListener implements AdapterView.OnItemClickListener {
    final CheckInOutActivity activity;

    CheckInOutItemClickListener(CheckInOutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        CheckInOutActivity.StudentItem item = this.activity.adapter.getStudent(position);
        if (item.status != CheckInOutActivity.CheckStatus.CHECKED_OUT && item.status != CheckInOutActivity.CheckStatus.CHECKED_IN) {
            // The row's view holder is read from the tapped view's tag, so only the icon changes
            // and the adapter is not rebound.
            CheckInOutActivity.GridItemViewHolder holder = (CheckInOutActivity.GridItemViewHolder) view.getTag();
            if (item.status == CheckInOutActivity.CheckStatus.CHECKED) {
                this.activity.selectedIds.remove(item.userId);
                holder.statusIcon.setImageResource(R.drawable.check_in_out_unchecked);
                item.status = CheckInOutActivity.CheckStatus.UNCHECKED;
            } else if (item.status == CheckInOutActivity.CheckStatus.UNCHECKED) {
                this.activity.selectedIds.add(item.userId);
                holder.statusIcon.setImageResource(R.drawable.check_in_out_checked);
                item.status = CheckInOutActivity.CheckStatus.CHECKED;
            }
            TitleActionBar titleActionBar = this.activity.titleBar;
            // The right title button is enabled only when loading did not fail and at least one
            // student is selected. For example, two selections after a failed load still leave it
            // disabled.
            boolean z = !this.activity.loadFailed && this.activity.selectedIds.size() != 0;
            titleActionBar.setRightEnabled(z);
            this.activity.updateViews();
        }
    }
}
