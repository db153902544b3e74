/*
 * Opens UserTimelineActivity for a tapped class. It puts the class item's ownerId in the string
 * extra and passes pendingTitle through startWithTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.ui.adapter.ClassListAdapter;

final class ClassListItemClickListener implements AdapterView.OnItemClickListener {
    final ClassListActivity activity;

    ClassListItemClickListener(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is found by its list position in the adapter.
        ClassListAdapter.ClassItem item = this.activity.adapter.getClassItem(position);
        Intent intent = new Intent(this.activity, UserTimelineActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", item.ownerId);
        this.activity.startWithTitle(intent, this.activity.pendingTitle);
    }
}
