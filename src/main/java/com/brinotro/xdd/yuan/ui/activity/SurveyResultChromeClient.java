/*
 * WebView progress hook that closes the activity's progress dialog once a page reports 100
 * percent, but only while the activity's loading flag is set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SurveyResultChromeClient extends WebChromeClient {

    final SurveyResultActivity activity;

    SurveyResultChromeClient(final SurveyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if ((newProgress == 100) && activity.loading) {
            activity.hideProgressDialog();
        }
    }
}
