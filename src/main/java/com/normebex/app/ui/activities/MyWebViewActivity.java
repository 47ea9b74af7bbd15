/*
 * Hosts a WebView, created in code inside the layout's container, and drives it through the
 * activity lifecycle. onCreate picks the URL: the extra "url" first, then the post's "b_url", with
 * a saved-state URL winning over both. It remembers that URL in pageUrl, which later serves as the
 * fallback for saving state, the menu and resumePage. The download listener is attached in
 * onResume and removed in onStop. The interstitial and banner methods are driven from elsewhere,
 * and showInterstitial goes straight to restoreAfterInterstitial, which opens a pending link or
 * download or else resumes the page.
 */
package com.normebex.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.dialog.ExternalLinkMenuListener;
import app.ui.dialog.ExternalUrlMenuListener;
import app.ui.dialog.WebDownloadListener;

import com.normebex.app.R;

import webchrome.BackPressHandler;

/**
 * The in-app browser: opens the URL given as extra "url" (or the "b_url" of an "i_bundle" post),
 * offers it to an outside browser from the menu, and hands downloads to the browser. No interstitial
 * is ever ready here, so the interstitial steps never hold a link back.
 */
public class MyWebViewActivity extends AppCompatActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public BackPressHandler chromeClient;
    /**
     * The URL the activity was opened with, kept even after the user navigates elsewhere.
     */
    public String pageUrl;
    /** A link or download waiting for an interstitial to close. */
    public String pendingLink;
    /**
     * Opened in an outside app by restoreAfterInterstitial, then cleared.
     */
    public String pendingDownloadUrl;
    /** True when the page's progress bar sits at the bottom (the banner task then differs). */
    public boolean bottomProgressBar;

    /**
     * JavaScript is turned on below, and this lint suppression covers that.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);
        // The up arrow is routed through onOptionsItemSelected to onBackPressed.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FrameLayout container = findViewById(R.id.webViewContainer);
        View content = findViewById(R.id.content_frame);
        if (content != null) content.setVisibility(View.GONE);
        // The page takes the room the hidden content frame leaves under the toolbar.
        if (container.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) container.getLayoutParams()).weight = 1;
            container.getLayoutParams().height = 0;
        }
        progressBar = findViewById(R.id.progress_bar);
        // Added at index 0 so the container's other children are drawn over the page.
        webView = new WebView(this);
        container.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                setTitle(view.getTitle());
            }
        });
        chromeClient = new BackPressHandler(container, container);
        webView.setWebChromeClient(chromeClient);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Bundle post = intent.getBundleExtra("i_bundle");
        if (TextUtils.isEmpty(url) && post != null) url = post.getString("b_url");
        // A saved URL wins, so after recreation the page last shown is reopened rather than the
        // one in the intent.
        if (savedInstanceState != null && savedInstanceState.getString("url") != null) url = savedInstanceState.getString("url");
        pageUrl = url;
        if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current URL is saved, falling back to pageUrl before anything has loaded.
        outState.putString("url", webView != null && webView.getUrl() != null ? webView.getUrl() : pageUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String url = webView != null && webView.getUrl() != null ? webView.getUrl() : pageUrl;
        menu.add(0, 1, 0, R.string.player_open_in_browser).setOnMenuItemClickListener(new ExternalLinkMenuListener(this, url));
        // This item uses pageUrl, the page first opened, while the item above uses the URL
        // currently shown.
        menu.add(0, 2, 1, R.string.player_open_page).setOnMenuItemClickListener(new ExternalUrlMenuListener(this, pageUrl));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // A fresh listener is set on each resume and removed in onStop, so downloads are
            // handled only between onResume and onStop.
            webView.setDownloadListener(new WebDownloadListener(this));
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (webView != null) webView.setDownloadListener(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the back press first. Only if it declines does the WebView's
        // history handle it, and then the activity.
        if (chromeClient != null && chromeClient.handleBackPress()) return;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) webView.destroy();
        // Cleared after destroy so the null checks elsewhere skip the dead view.
        webView = null;
        super.onDestroy();
    }

    // ---- the interstitial and banner steps the preference listener drives ----

    /** An interstitial is shown before leaving for a link or download only when one is ready: never here. */
    public boolean shouldShowInterstitial() {
        return false;
    }

    public void showInterstitial(Activity activity) {
        restoreAfterInterstitial(activity);
    }

    /** Continues after an interstitial: the waiting link or download is opened, else the page resumes. */
    public void restoreAfterInterstitial(Activity activity) {
        // A pending link wins over a pending download. Each is cleared before use, so a repeated
        // call does not open it twice.
        if (!TextUtils.isEmpty(pendingLink)) {
            String link = pendingLink;
            pendingLink = null;
            webView.loadUrl(link);
        } else if (!TextUtils.isEmpty(pendingDownloadUrl)) {
            String url = pendingDownloadUrl;
            pendingDownloadUrl = null;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            resumePage(true);
        }
    }

    public void resumePage(boolean reload) {
        if (webView == null) return;
        webView.onResume();
        // Reloads only when the WebView has no URL of its own, e.g. when nothing has loaded yet,
        // and a pageUrl is known.
        if (reload && TextUtils.isEmpty(webView.getUrl()) && !TextUtils.isEmpty(pageUrl)) webView.loadUrl(pageUrl);
    }

    public boolean hasFanAd() {
        return false;
    }

    public void destroyBottomBanner() {
    }

    public void destroyFullscreenBanner() {
    }

    public void resetBanners() {
        destroyBottomBanner();
        destroyFullscreenBanner();
    }

    public void loadBanners() {
    }
}
