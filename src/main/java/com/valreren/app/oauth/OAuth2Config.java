/*
 * Holds an immutable set of OAuth2 request parameters, made only through the nested builder. The
 * builder takes the credentials and site in its constructor, and optionally the three
 * external-user fields. grantType and scope are then set through chained calls, and build copies
 * every field into a new config.
 */
package com.valreren.app.oauth;

public class OAuth2Config {
    private final String username;
    private final String password;
    private final String clientId;
    private final String clientSecret;
    private final String site;
    private final String scope;
    private final String grantType;
    private final String attendeeId;
    private final String otherServiceType ;
    private final String otherServiceHash ;
    private final String  globalPassword;

    /**
     * Private, so a config can only come from OAuth2ConfigBuilder.build; any field the builder
     * never set stays null.
     */
    private OAuth2Config(OAuth2ConfigBuilder builder) {

        this.username = builder.username;
        this.password= builder.password;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.site = builder.site;
        this.scope = builder.scope;
        this.grantType = builder.grantType;

        this.attendeeId = builder.attendeeId;
        this.otherServiceType = builder.otherServiceType;
        this.otherServiceHash = builder.otherServiceHash;

        this.globalPassword = builder.globalPassword ;

    }

    public String getScope() {
        return scope;
    }

    public String getGrantType() {
        return grantType;
    }
    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }


    public String getSite() {
        return site;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public String getOtherServiceType() {
        return otherServiceType;
    }

    public String getOtherServiceHash() {
        return otherServiceHash;
    }

    /**
     * Appends the fixed token path directly to site, so a site S gives S/oauth/v2/token, and a
     * site ending in a slash yields a double slash.
     */
    public String getTokenEndPointUrl() {
      return this.getSite()+"/oauth/v2/token";
    }

    public  String getGlobalPassword() {
        return this.globalPassword;
    }



    /**
     * Mutable until build; calling build more than once on one builder gives configs with whatever
     * grantType and scope were last set.
     */
    public static class OAuth2ConfigBuilder {
        private  String username;
        private String password;
        private  String clientId;
        private  String clientSecret;
        private  String site;
        private  String scope;
        private String grantType;
        private String attendeeId;
        private String otherServiceType ;
        private String otherServiceHash ;
        private String  globalPassword;

        /**
         * Delegates with null attendeeId, otherServiceType and otherServiceHash, as used by the
         * password and client credentials grants.
         */
        public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
            this(username, password, clientId, clientSecret, site, globalPassword,null,null,null);
        }

        /**
         * scope and grantType are not set here; without a later grantType call the built config
         * has a null grant type.
         */
        public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword, String attendeeId, String otherServiceType, String otherServiceHash) {

            this.username = username;
            this.password = password;
            this.clientId =clientId;
            this.clientSecret = clientSecret;
            this.site = site;
            this.attendeeId = attendeeId;
            this.otherServiceType = otherServiceType;
            this.otherServiceHash = otherServiceHash;
            this.globalPassword=globalPassword;
        }

        /**
         * Returns the same builder so calls chain, e.g. new
         * OAuth2ConfigBuilder(...).grantType("password").build().
         */
        public OAuth2ConfigBuilder grantType(String grantType) {
            this.grantType = grantType;
            return this;
        }

        public OAuth2ConfigBuilder scope(String scope) {
            this.scope = scope;
            return this;
        }
        public OAuth2Config build() {
            return new OAuth2Config(this);
        }

    }

}
