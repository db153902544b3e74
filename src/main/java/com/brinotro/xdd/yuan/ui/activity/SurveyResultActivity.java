/*
 * Shows a survey's results in a WebView for a note found by the id given in the intent extras. The
 * page URL is the API base URL with the note id appended. All stored cookies are removed first,
 * and the current account's session is sent as an explicit Cookie header. The loading flag and a
 * progress dialog are set when the load starts. The web view clients built here receive the
 * activity, and showErrorPage clears the flag, blanks the page and shows a toast. Without a note
 * the screen finishes; without an account it goes back.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.HashMap;
import java.util.Map;

public class SurveyResultActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
    /**
     * Format string for String.format, where %s receives the note id.
     */
    private static final String surveyUrlFormat = XddApp.apiBaseUrl + "service/survey/%s";

    /** For loading html */
    public WebView webView;
    private TitleActionBar titleBar;

    private Note note;

    /**
     * True from the moment the survey page request starts until showErrorPage resets it.
     */
    boolean loading = false;

    /**
     * Clears the failed page from the web view and tells the user that it could not be loaded.
     */
    static void showErrorPage(SurveyResultActivity activity) {
        activity.loading = false;
        activity.webView.loadUrl("about:blank");
        activity.toaster.showResMessage(R.string.webview_failed_to_load, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A NullPointerException while setting the layout closes the screen instead of crashing
        // it.
        try {
            setContentView(R.layout.survey_result_activity);
        } catch (NullPointerException e) {
            finish();
            return;
        }

        Bundle args = getIntent().getExtras();
        if (args != null) {
            String noteId = args.getString("com.brinotro.xdd.yuan.String");
            if (noteId != null) {
                note = NoteStore.findById(noteId);
            }
        }

        // Covers missing extras, a missing id and an id that NoteStore cannot find.
        if (note == null) {
            finish();
            return;
        }

        String title = getString(R.string.survey_title);
        titleBar = (TitleActionBar) findViewById(R.id.survey_result_title_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3,
                getResources().getString(R.string.common_back), 0, title, null);

        webView = (WebView) findViewById(R.id.wv_survey_detail);
        webView.setWebViewClient(new SurveyResultWebViewClient(this));
        webView.setWebChromeClient(new SurveyResultChromeClient(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(false);

        // Remove all cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies stay accepted, but the stored ones are cleared, so this load's session comes
        // from the header built below.
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        Account account = AccountDao.getCurrentAccount();
        if (account == null) {
            // Without an account the screen goes back without loading anything.
            onBackPressed();
        } else {
            // The cookie value is sessionid=<userid>-<token>; for example, user 42 with token abc
            // sends sessionid=42-abc.
            String sessionId = "sessionid=" + account.userid + "-" + account.token;
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Cookie", sessionId);

            loading = true;
            String surveyUrl = String.format(surveyUrlFormat, note.id);
            webView.loadUrl(surveyUrl, extraHeaders);

            // The progress dialog is shown with a null task handle because this load is not a
            // TaskRunner task.
            showTaskDialog(R.string.processing_setting_info, null, true);
        }
    }

    @Override
    public final void onButtonClicked(int whichButton) {
        if (whichButton == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }
    }
}
