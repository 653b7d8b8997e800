/*
 * Holds API keys and client id and secret pairs in package-private fields with read-only getters.
 * Nothing in this class assigns them, so each getter returns null until other code sets them.
 */
package com.valreren.app.application.config;

public class Config {

    String FLURRY_API_KEY;

    String CLIENT_ID;
    String CLIENT_SECRET;

    String LINKEDIN_CLIENT_ID;
    String LINKEDIN_CLIENT_SECRET;

    String GCM_SENDER_ID;

    public String getFlurryApiKey() {
        return FLURRY_API_KEY;
    }

    public String getClientId() {
        return CLIENT_ID;
    }

    public String getClientSecret() {
        return CLIENT_SECRET;
    }

    public String getLinkedinClientId() { return LINKEDIN_CLIENT_ID; }

    public String getLinkedinClientSecret() { return LINKEDIN_CLIENT_SECRET; }

    public String getGcmSenderId() { return GCM_SENDER_ID; }
}
