/*
 * Handles the keyboard's search action on the search field. It trims the text and runs
 * searchKeyword when something is left, or shows a toast when the text is empty.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final SearchActivity activity;
    final RelativeLayout layout;

    SearchEditorActionListener(SearchActivity activity, RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final boolean onEditorAction(TextView paramTextView, int paramInt,
            KeyEvent paramKeyEvent)
    {
        boolean result = false;
        // The layout is hidden for every editor action, not just for search.
        this.layout.setVisibility(View.GONE);
        if (paramInt == EditorInfo.IME_ACTION_SEARCH)
        {
            String keyword = "";
            if (paramTextView.getText() != null)
            {
                // Input of "  cat " becomes "cat". Whitespace-only input becomes empty and gets
                // the toast.
                keyword = paramTextView.getText().toString().trim();
            }
            if (keyword.length() > 0)
            {
                this.activity.currentKeyword = keyword;
                this.activity.searchKeyword(keyword);
            }
            else
            {
                this.activity.toaster.showResMessage(R.string.keyword_text_cannot_be_empty,
                        Toast.LENGTH_LONG);
            }
            // Only IME_ACTION_SEARCH is consumed. Other actions return false, so the default
            // handling still happens.
            result = true;
        }
        return result;
    }
}
