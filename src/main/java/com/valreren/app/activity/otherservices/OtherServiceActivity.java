/*
 * Runs a third-party sign-in inside a WebView and finishes with RESULT_OK once a login event
 * arrives. The service is chosen from the type extra, and only the LinkedIn type yields one; for
 * it the WebView loads the OAuth authorization page. A navigation to the redirect host is
 * intercepted, its state and code are checked, and the service is handed to the API task fragment
 * to complete the login. Success arrives as a LoginOtherServiceEvent on the event bus, which the
 * listener receives only between onResume and onPause.
 */
package com.valreren.app.activity.otherservices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OtherServiceActivity extends ValrerenActionBarActivity {

    /**
     * Contract for one external login provider. For the OAuth provider, the order is: getLoginUrl,
     * then isValidRedirectUrl and parseRequestToken on the redirect, then login, which uses the
     * stored code to build the token and user-info URLs.
     */
    public interface OtherService {
        String getLoginUrl();
        String parseRequestToken(String content);
        String getAccessTokenUrl();
        String getUserInfoUrl(String requestToken);
        String login() throws IOException;
        boolean isValidRedirectUrl(String url);
        String getType();
        String getLoginError();
    }

    public static final String TYPE_LINKEDIN = "linkedin";
    public static final String TYPE_CONNECTOR = "connector";
    public static final String ARG_TYPE= "com.valreren.app.activity.otherservices.OtherServiceActivity.ARG_TYPE";

    private OtherService otherService;

    private WebView webView;

    private String type;

    /**
     * The subscriber is held in a field so that the same instance is registered in onResume and
     * unregistered in onPause.
     */
    private LoginListener listener = new LoginListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_service);

        type = getIntent().getExtras().getString(ARG_TYPE);

        webView = (WebView) findViewById(R.id.webView);

        // With no service, no client is attached and nothing is loaded, so the screen stays empty.
        otherService = getObjectService(type);
        if (otherService != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Redirects to the configured URI carry the auth code; other links open externally
                    if (otherService.isValidRedirectUrl(url)) {
                        // A null code means the state didn't match or the redirect carried no
                        // code, and the screen then closes without setting a result.
                        String code = otherService.parseRequestToken(url);
                        if (code == null) {
                            finish();
                        } else {
                            // The code stays stored inside the service, and the fragment receives
                            // the service itself.
                            apiTaskFragment.loginOtherService(otherService);
                        }
                    } else if (Uri.parse(otherService.getLoginUrl()).getHost().equals(Uri.parse(url).getHost())) {
                        // Pages on the provider's own site stay in the WebView
                        return false;
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                    // Redirect and external navigations are consumed, so the WebView never loads
                    // them itself.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });

            webView.loadUrl(otherService.getLoginUrl());
        }

    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    private class LoginListener {
        @Subscribe
        public void onAttendeeSynEvent(LoginOtherServiceEvent loginOtherServiceEvent) {
            loginOtherServiceEvent.getOtherService();
            // Any login event received while resumed closes the screen with RESULT_OK and no
            // result data.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because registration follows visibility, an event posted while the activity is paused is
        // not delivered to this listener.
        register(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(listener);
    }

    private OtherService getObjectService(String type) {
        // A missing type extra leaves type null, and this call then throws NullPointerException.
        // Any other type, including TYPE_CONNECTOR, gets null.
        if (type.equals(TYPE_LINKEDIN)) {
            return new LinkedinService();
        }
        return null;
    }

    @Override
    protected void processTaskFinishError(Integer action, Object callback, ApiException error) {

        // An error is shown only when the exception asks for it. Otherwise the failure is silent
        // and the WebView stays open.
        if (error.mustAlertUser()) {
            UITools.alertUser(this, error.getMessage(), true, null, null);
        }

    }

    private class LinkedinService implements OtherService {

        private String redirectUri = valrerenContext.getConfigString("com.valreren.app.LINKEDIN_URL_REDIRECT");
        private String clientId = valrerenContext.getConfig().getLinkedinClientId();
        private String clientSecret = valrerenContext.getConfig().getLinkedinClientSecret();
        /**
         * Random state value: 130 random bits written in base 32, which is at most 26 digits at 5
         * bits per digit. It is sent in the login URL and must come back unchanged in the
         * redirect.
         */
        private final String state = new BigInteger(130, new SecureRandom()).toString(32);
        private String code;
        private String finalResponse;

        @Override
        public String getLoginUrl() {
            // The client id, redirect URI and state are concatenated without URL encoding, unlike
            // the token and user-info URLs, which go through URLEncodedUtils.
            return "https://www.linkedin.com/uas/oauth2/authorization?response_type=code&client_id=" + clientId +
                    "&redirect_uri=" + redirectUri + "&state=" + state + "&scope=r_basicprofile";
        }

        @Override
        public String parseRequestToken(String url) {
            Uri uri = Uri.parse(url);
            // A missing or mismatched state rejects the redirect and also clears any earlier code,
            // so login can't reuse a stale one.
            if (!state.equals(uri.getQueryParameter("state"))) {
                code = null;
                return null;
            }
            code = uri.getQueryParameter("code");
            return (code == null) ? null : code;
        }

        @Override
        public String getAccessTokenUrl() {
            String url = "https://www.linkedin.com/uas/oauth2/accessToken";

            List<NameValuePair>  nameValuePairs = new LinkedList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("grant_type", "authorization_code"));
            nameValuePairs.add(new BasicNameValuePair("code", code));
            nameValuePairs.add(new BasicNameValuePair("redirect_uri", redirectUri));
            nameValuePairs.add(new BasicNameValuePair("client_id", clientId));
            nameValuePairs.add(new BasicNameValuePair("client_secret", clientSecret));

            // Every parameter, the client secret included, is form-encoded into the query string
            // of the POST that login sends; the request has no body.
            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            url += "?" + paramString;
            return url;
        }

        @Override
        public String getUserInfoUrl(String accessToken) {
            // The field selector lists the profile fields wanted. The token goes in
            // oauth2_access_token, and format=json asks for a JSON reply.
            String url = "https://api.linkedin.com/v1/people/~:(id,formatted-name,headline," +
                    "location,summary,positions,picture-urls::(original),public-profile-url)";

            List<NameValuePair>  nameValuePairs = new LinkedList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("oauth2_access_token", accessToken));
            nameValuePairs.add(new BasicNameValuePair("format", "json"));

            String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
            url += "?" + paramString;
            return url;
        }

        @Override
        public String login() throws IOException {

            Gson gson = new Gson();

            // Call access token API
            HttpPost postMethod = new HttpPost(this.getAccessTokenUrl());

            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The status code isn't checked here: the body is parsed whatever the status, and a
            // reply that doesn't parse as a JSON object makes login throw.
            HttpResponse response = httpClient.execute(postMethod);

            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

            String accessToken = null;

            Map data = gson.fromJson(responseString, Map.class);
            accessToken = (String) data.get("access_token");

            String result;
            // Without an access token no profile request is made and login returns null; otherwise
            // the raw profile body is returned unchanged.
            if (accessToken != null) {
                // Call data API
                HttpGet request = new HttpGet(this.getUserInfoUrl(accessToken));

                DefaultHttpClient httpClient2 = new DefaultHttpClient();
                HttpResponse response2 = httpClient2.execute(request);

                result = EntityUtils.toString(response2.getEntity(), "UTF-8");
            } else {
                result = null;
            }

            return result;
        }

        @Override
        public boolean isValidRedirectUrl(String url) {
            boolean result = false;
            try {
                result = getDomainName(url).equals(getDomainName(redirectUri));
            } catch (URISyntaxException e) {
                // is false
            }
            return result;
        }

        @Override
        public String getType() {
            return TYPE_LINKEDIN;
        }

        @Override
        public String getLoginError() {
            // getString belongs to the activity and is reachable because LinkedinService is an
            // inner class.
            return getString(R.string.linkedin_login_error);
        }

        /**
         * Throws URISyntaxException both for malformed URLs and for URLs with no host, such as
         * mailto: links, so isValidRedirectUrl treats both as no match.
         */
        public String getDomainName(String url) throws URISyntaxException {
            URI uri = new URI(url);
            String domain = uri.getHost();
            if (domain == null) {
                throw new URISyntaxException(url, "No host");
            }
            return domain.startsWith("www.") ? domain.substring(4) : domain;
        }

    }
}
