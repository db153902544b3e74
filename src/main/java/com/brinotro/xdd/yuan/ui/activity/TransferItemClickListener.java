/*
 * List tap handler that takes the ClassEntity at the tapped position from the adapter. It stores
 * that entity's id in the activity's schoolId field and passes the entity to selectClass.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ClassEntity;

final class TransferItemClickListener implements AdapterView.OnItemClickListener {

    final TransferActivity activity;

    TransferItemClickListener(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClassEntity clazz = (ClassEntity) activity.adapter.getItem(position);
        // A null item is ignored, leaving schoolId unchanged.
        if (clazz != null) {
            activity.schoolId = clazz.id;
            TransferActivity.selectClass(activity, clazz);
        }
    }
}
