/*
 * Represents an OAuth2 access token with an absolute expiry time, and carries calls that fetch or
 * post protected resources through OAuthUtils. postResource turns a non-200 status in the JSON
 * reply into an ApiException, while postResource2 returns OAuthUtils' map unchecked. serialize and
 * create round-trip the token through Gson JSON for storage.
 */
package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Token {
    private final Long   expiresIn;
    private final String tokenType;
    private final String refreshToken;
    private final String accessToken;
    /**
     * Wall-clock milliseconds at which the token stops being valid, fixed when the token is built.
     */
    private final Long expiresAt;

    public Token(Long expiresIn, String tokenType, String refreshToken, String accessToken) {
        this.expiresIn = expiresIn;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        // expiresIn is in seconds, so 3600 gives now plus 3,600,000 ms; a null expiresIn throws
        // when unboxed.
        this.expiresAt = expiresIn*1000L + System.currentTimeMillis();
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isExpired() {
        // A token counts as expired from the exact millisecond of expiresAt onward.
        return System.currentTimeMillis() >= this.getExpiresAt();
    }


    public String getResource(OAuth2Client client,Token accessToken, String path) throws ApiException{
        return OAuthUtils.getProtectedResource(client,accessToken, path);
    }

    public String postResource(OAuth2Client client,Token accessToken, String path,List<NameValuePair> parameters) throws ApiException{
        return this.postResource(client,accessToken,path,parameters,null,null,null);
    }

    public Map postResource2(OAuth2Client client,Token accessToken, String path,List<NameValuePair> parameters) throws ApiException{
        return this.postResource2(client,accessToken,path, parameters,null,null);
    }

    public static String getAuthorizationHeaderForAccessToken(String accessToken) {
        return "Bearer " + accessToken;
    }

    public String postResource(OAuth2Client client,Token accessToken, String path,List<NameValuePair> parameters,ApiTaskListener listener,String message,String method) throws ApiException{
               // The reply must be JSON with a status object holding an integer code; a parse
               // failure becomes an ApiException.
               String retorno = OAuthUtils.getProtectedPostResource(client,accessToken, path,parameters,listener,message,method);
        try {
            JSONObject json		 = new JSONObject(retorno);
            JSONObject status = (JSONObject) json.get("status");
            Integer code=(Integer) status.get("code");
                 if ((Integer) status.get("code")!=200){
                // An absent or JSON-null message gives the generic text error with showMessage
                // false; otherwise the server text is shown, so
                // {"status":{"code":404,"message":"Not found"}} throws ApiException("Not found",
                // true).
                String errorMessage=status.isNull("message") ? null : status.optString("message");

                 boolean showMessage=false;
                 if (errorMessage==null){
                     errorMessage="error";
                 }else{
                     showMessage=true;
                 }
                throwErrorByCode(code,errorMessage, showMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiException("error al procesar la respuesta");
        }

        return retorno;
    }

    public Map postResource2(OAuth2Client client,Token accessToken, String path,List<NameValuePair> parameters,ApiTaskListener listener,String message) throws ApiException{
        Map retorno = OAuthUtils.getProtectedPostResource2(client,accessToken, path,parameters,listener,message);
          return retorno;
    }

    private void throwErrorByCode(Integer error_code, String error_message, Boolean showMessage) throws ApiException {
        // Always throws, so postResource returns normally only on a 200 status.
        throw new ApiException(error_message, showMessage);
    }

    public String serialize() {
        Gson gson = new Gson();
        // Gson writes the private fields, expiresAt included, so the stored token keeps its
        // absolute expiry.
        return gson.toJson(this);
    }

    public static Token create(String tokenPref) {
        Gson gson = new Gson();
        // Gson fills the fields from the JSON, so expiresAt comes back as stored rather than being
        // recomputed from expiresIn.
        return gson.fromJson(tokenPref, Token.class);
    }
}
