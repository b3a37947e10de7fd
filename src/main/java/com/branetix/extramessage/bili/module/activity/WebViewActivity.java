/*
 * Shows a web page in a WebView, taking the URL and title from the launching Intent's "url" and
 * "remarks" extras. configureWebView keeps http and https links inside the view and hands any
 * other scheme to an outside activity. The page callbacks and the progress callback show and hide
 * the loading view. Back first steps through the WebView history; after that, a second press
 * within two seconds is needed to close. The title bar's back button closes at once.
 */
package com.branetix.extramessage.bili.module.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.BaseActivity;
import com.branetix.extramessage.bili.util.ToastUtil;
import com.branetix.extramessage.bili.widget.LoadingView;
import com.branetix.extramessage.bili.widget.TitleBar;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private LoadingView loadingView;
    private TitleBar titleBarView;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first
     * qualifying press always shows the hint, because the current time minus 0 is far above 2000
     * ms.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.webview);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        titleBarView = (TitleBar) findViewById(R.id.title_bar_view);

        // Settings and clients are installed before loadUrl, so the first load already runs
        // through them.
        configureWebView(webView);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        webView.loadUrl(url);
        String name = intent.getStringExtra("remarks");
        titleBarView.setTitleBarMode(17);
        titleBarView.setTitle(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is paused and then destroyed when the activity goes away, which releases its
        // page.
        if (webView != null) {
            webView.onPause();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key navigates or exits; other keys keep their default handling
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // While the page has history, back navigates within it and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            // Example: with last at 0, a press at t=10000 shows the hint and records 10000. A
            // press at 11500 (1500 ms later) then finishes; a press at 12500 would show the hint
            // again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.showToastShort("再按一次退出当前网页");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
        // Returning true consumes the back key, so the default handling does not also finish the
        // activity.
        return true;
    }

    public void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        // 不使用缓存加载
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 启用javascript
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // File URLs may be loaded, but scripts running from them cannot read other files or
        // cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadWithOverviewMode(true);

        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("==w", "======shouldOverrideUrlLoading: url: " + url);
                // Only http and https stay in this WebView. Any other scheme becomes a browsable
                // ACTION_VIEW intent.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the system to pick a handler from
                    // the URI and category alone.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d("==w", "no activity for url: " + url);
                    }
                }

                // Returning true for every URL tells the WebView it has been handled here, so it
                // does not load it a second time.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.start();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                loadingView.stop();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("==w", "onReceivedError: webview出错了...");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Reaching 100 hides the loading view too, so whichever of this and onPageFinished
                // comes first stops it.
                if (newProgress >= 100) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
            }
        });
    }

    @Override
    public void onBackClick() {
        // The title bar button closes immediately, skipping both the history and the double-press
        // rule.
        super.onBackClick();
        finish();
    }
}
