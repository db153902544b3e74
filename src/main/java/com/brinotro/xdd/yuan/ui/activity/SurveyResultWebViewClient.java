/*
 * WebView client for the survey result page. It turns load errors into the activity's error page
 * and stops pages that have certificate errors.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SurveyResultWebViewClient extends
        WebViewClient {

    final SurveyResultActivity activity;

    SurveyResultWebViewClient(final SurveyResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The error page is shown and the dialog closed only while loading is set; errors after
        // that change nothing.
        if (activity.loading) {
            SurveyResultActivity.showErrorPage(activity);
            activity.hideProgressDialog();
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // cancel() stops the load instead of going past the certificate error.
        handler.cancel();
    }
}
