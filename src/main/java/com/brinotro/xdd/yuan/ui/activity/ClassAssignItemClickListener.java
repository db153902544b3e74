/*
 * Passes a tap in the class list to the adapter's toggleSelection with the tapped view and
 * position. The adapter keeps all selection state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

final class ClassAssignItemClickListener implements AdapterView.OnItemClickListener {
    final ClassAssignActivity activity;

    ClassAssignItemClickListener(ClassAssignActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.activity.adapter.toggleSelection(view, position);
    }
}
