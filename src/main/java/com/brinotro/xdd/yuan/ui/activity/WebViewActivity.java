/*
 * Shows a web page in a WebView under a title bar whose left button goes back. A flag extra of 1,
 * the default, picks a URL and title from two parallel string arrays using the Type extra. Any
 * other flag loads the parent points rules page under the API base URL, and turns on zoom controls
 * only when the flag is exactly 2. A load that throws shows a toast and finishes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class WebViewActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Read once when the class is loaded, so XddApp.appContext must already be set. Both arrays
     * are indexed by the same type, so their entries must line up.
     */
    private static final String[] pageUrls = XddApp.appContext.getResources().getStringArray(R.array.web_page_urls);
    private static final String[] pageTitles = XddApp.appContext.getResources().getStringArray(R.array.web_page_titles);
    
    private String url;
    private final String rulesUrl = XddApp.apiBaseUrl + "app/parents-points-rule.htm";
    private WebView webView;
    private TitleActionBar titleBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        if (contentViewFailed) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // With no extras there is no page to choose, so the activity closes.
        if (bundle == null) {
            finish();
            return;
        }
        // Flag 1 shows a predefined page chosen by type, otherwise the credits rules page
        int flag = bundle.getInt("com.brinotro.xdd.yuan.flag", 1);
        if (flag == 1) {
            int type = bundle.getInt("com.brinotro.xdd.yuan.Type", 0);
            // type defaults to 0, the first entry, and must be below the length of both arrays.
            url = pageUrls[type];
            pendingTitle = pageTitles[type];
        } else {
            url = rulesUrl;
            pendingTitle = getString(R.string.credits_rules);
            // Only this branch sets title, while the flag 1 branch keeps the inherited title and
            // titlePicId.
            title = getString(R.string.common_back);
        }
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);
        webView = (WebView) findViewById(R.id.web_page);
        if (flag == 2) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        }
        try {
            webView.loadUrl(url);
        } catch(Exception e){
            Toast.makeText(this, R.string.webview_failed_to_load, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    public final void onButtonClicked(int buttonType) {
        switch (buttonType) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            default:
                break;
        }
    }
    
}
