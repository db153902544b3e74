/*
 * Hides the given RelativeLayout by setting it to GONE when the view it is attached to is clicked.
 * GONE also removes the layout's space from its parent.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

final class HideLayoutClickListener implements View.OnClickListener
{
    final SearchActivity activity;
    final RelativeLayout layout;

    HideLayoutClickListener(SearchActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.layout.setVisibility(View.GONE);
    }
}
