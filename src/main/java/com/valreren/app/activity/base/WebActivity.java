/*
 * Shows a web page for a drawer section. The WebView is set up in onCreate only when a connection
 * exists, and its client records the URL of each page that starts loading. On each resume the
 * activity logs a page event and runs an ApiTask that picks the URL to load. That URL is the
 * remembered one if present; otherwise it is built from getUrl (with a section) or the URL extra
 * (without one), plus a hide_header flag and the access token when logged in. The remembered URL
 * survives saved state, so a recreated screen reopens the page the user had reached.
 */
package com.valreren.app.activity.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.FlurryTools;

import java.io.IOException;

public abstract class WebActivity extends ValrerenDrawerActivity {

    /**
     * Intent extra key that supplies the page when the activity has no section.
     */
    public static final String URL = "com.valreren.app.activity.base.WebActivity.URL";

    private static final String BUNDLE_REMEMBER_URL = "BUNDLE_REMEMBER_URL";

    WebView webView;

    /**
     * Updated on every page start, including links followed inside the WebView. Null means the URL
     * has to be built fresh.
     */
    String rememberUrl = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSection() != null) {
            setTitle(getSection().name);
        }

        // When the connection check fails, webView stays null and the later load is skipped.
        if (existsConnectionOrAlertUser()) {
            webView = (WebView) findViewById(R.id.web_view);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    rememberUrl = url;
                    super.onPageStarted(view, url, favicon);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the last started URL lets onResume reload that exact page after recreation
        // instead of the section's start page.
        outState.putString(BUNDLE_REMEMBER_URL, rememberUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            rememberUrl = savedInstanceState.getString(BUNDLE_REMEMBER_URL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (section != null) {
            AppEvent event = valrerenContext.getCurrentAppEvent();
            flurryFragment.pageLogEvent(section.type, FlurryTools.getParams(section.id, section.type, section.name, event != null ? event.id : null));
        }

        // The URL is chosen inside doAction. The load is posted with runOnUiThread because WebView
        // methods must be called on the UI thread.
        new ApiTask(apiTaskFragment) {

            @Override
            protected Object doAction() throws ApiException, IOException {
                final OAuth2Client client = valrerenContext.getApiManager().getClient();
                String url;
                if (rememberUrl == null) {
                    if (section != null) {
                        url = WebActivity.this.getUrl();
                    } else {
                        url = getIntent().getStringExtra(URL);
                    }

                    // Assumes the base URL has no query. For example, /agenda becomes
                    // /agenda?hide_header=1, and /agenda?hide_header=1&access_token=abc when the
                    // user is logged in.
                    url = url + "?hide_header=1";
                    if (valrerenContext.getApiManager().isUserLogged()) {
                        Token token = client.getGlobalAccessToken();
                        url = url + "&access_token=" + token.getAccessToken();
                    }
                } else {
                    // Used as is. A remembered URL already carries whatever parameters it was
                    // loaded with.
                    url = rememberUrl;
                }

                final String finalUrl = url;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // the web view is not created when there is no connection
                        if (webView != null) {
                            webView.loadUrl(finalUrl);
                        }
                    }
                });


                return null;
            }

            @Override
            protected Integer getAction() {
                return null;
            }
        }.execute();

    }

    /**
     * Called only when the activity has a section. Without one, the URL extra is used instead.
     */
    protected abstract String getUrl();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web_view;
    }

}
