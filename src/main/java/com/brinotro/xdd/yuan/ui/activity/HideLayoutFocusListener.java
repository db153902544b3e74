/*
 * Hides the given RelativeLayout whenever focus changes on the view this listener is attached to.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

final class HideLayoutFocusListener implements View.OnFocusChangeListener
{
    final SearchActivity activity;
    final RelativeLayout layout;

    HideLayoutFocusListener(SearchActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onFocusChange(View paramView, boolean paramBoolean)
    {
        // The focus flag is ignored, so both gaining and losing focus hide the layout.
        this.layout.setVisibility(View.GONE);
    }
}
