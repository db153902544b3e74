/*
 * Shows the name field's clear button only while the field has focus and holds text. In that case
 * it also enables the title bar's right button.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class AddClassFocusChangeListener implements View.OnFocusChangeListener {

    final AddClassActivity.RowTextWatcher holder;

    AddClassFocusChangeListener(AddClassActivity.RowTextWatcher holder) {
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        if (focused && (holder.nameEdit.getText().length() != 0)) {
            holder.activity.titleBar.setRightEnabled(true);
            holder.nameClearButton.setVisibility(View.VISIBLE);
        } else {
            // Losing focus or having an empty field hides the clear button. The right button's
            // enabled state is left as it was.
            holder.nameClearButton.setVisibility(View.GONE);
        }
    }
}
