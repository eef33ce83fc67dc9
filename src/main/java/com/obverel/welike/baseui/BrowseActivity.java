/*
 * In-app browser that loads the address from the "URL" extra into a WebView. The action bar
 * follows the page title. Back first steps through the page history before leaving. The WebView is
 * destroyed along with the screen.
 */
package com.obverel.welike.baseui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.config.ApiURL;

/**
 * 应用内浏览器：显示extra "URL"给出的网页（商城、商品详情、帮助页）
 */
public class BrowseActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Pages run with JavaScript and DOM storage enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports replaces the action-bar title, so the title follows
                // navigation from page to page.
                getSupportActionBar().setTitle(title);
            }
        });

        // With no "URL" extra, nothing is loaded and the screen stays blank.
        String url = getIntent().getStringExtra("URL");
        // A path (the room's video help page, R.string.video_helpurl) is a page of the app's own site.
        if (url != null && url.startsWith("/")) url = ApiURL.DomainURL + url;
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only on the first page does it fall through to
        // closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so menu items other than Up are consumed with no effect.
        return true;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown, which releases the page and
        // its resources.
        webView.destroy();
        super.onDestroy();
    }
}
