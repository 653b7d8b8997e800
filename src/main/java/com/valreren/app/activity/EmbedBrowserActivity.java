package com.valreren.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

/**
 * In-app browser for an outside page: loads the url of the "com.valreren.app.activity" extra as
 * it is, and keeps the links it follows inside the view.
 */
public class EmbedBrowserActivity extends ValrerenDrawerActivity {

    private static final String URL = "com.valreren.app.activity";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSection() != null) {
            setTitle(getSection().name);
        }
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (existsConnectionOrAlertUser()) {
            webView.loadUrl(getIntent().getStringExtra(URL));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_view;
    }
}
