/*
 * Removes an input row from the add-class screen when its remove button is clicked, then renumbers
 * the rows that remain; the button's tag holds the row's root view.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class AddClassRemoveListener implements View.OnClickListener {

    final AddClassActivity activity;

    AddClassRemoveListener(AddClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        View rootView = (View) view.getTag();
        // When only one row is left, the row stays and just its remove button is hidden.
        if (activity.itemContainer.getChildCount() == 1) {
            rootView.findViewById(R.id.remove_edit_class).setVisibility(View.INVISIBLE);
        } else {
            if (null != rootView) {
                activity.itemParent.removeView(rootView);
            }
            activity.refreshRowLabels();
        }
    }
}
