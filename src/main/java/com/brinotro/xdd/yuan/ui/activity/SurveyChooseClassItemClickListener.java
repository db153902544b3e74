/*
 * Forwards each list item tap to the activity's adapter, which toggles that row using the tapped
 * view and its position. Nothing else changes here.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class SurveyChooseClassItemClickListener implements AdapterView.OnItemClickListener {

    final SurveyChooseClassActivity activity;

    SurveyChooseClassItemClickListener(SurveyChooseClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.adapter.toggleItem(view, position);
    }
}
