/*
 * Opens the credit details for a tapped ranking row.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.Credits;

final class CreditsItemClickListener implements AdapterView.OnItemClickListener {
	final CreditsActivity activity;

	CreditsItemClickListener(CreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Credits entity = (Credits) activity.adapter.getItem(position);
		// A position with no item is ignored. Otherwise that row's userId is passed along with the
		// activity's current creditType.
		if (entity != null) {
			activity.showCreditsDetails(entity.userId, activity.creditType);
		}
	}
}
