/*
 * Keeps the app's global settings as one Config object, serialized to JSON with Gson and stored
 * under a single key in the private preferences file (mode 0) wrapped by
 * ObscuredSharedPreferences. The constructor parses that JSON when it exists, otherwise the
 * default Config stays. Getters and setters only change the in-memory object, and nothing is
 * stored until save() is called.
 */
package com.valreren.app.application.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.valreren.app.content.ObscuredSharedPreferences;
import com.google.gson.Gson;

public class AppPreferences {

    public static final String APP_PREFERENCES = "com.valreren.app.APP_PREFERENCES";

    public static final String PREFERENCES_APP_KEY = "App";

    /**
     * Starts as a Config whose Global already exists, so the getters work before any JSON has been
     * saved.
     */
    public Config config = new Config();

    SharedPreferences appPreferences;

    public AppPreferences(Context context) {
        appPreferences = new ObscuredSharedPreferences(
                context, context.getSharedPreferences(APP_PREFERENCES, 0));
        // A null result means nothing was saved yet, so init is skipped and the default Config is
        // kept.
        String jsonStringConfig = appPreferences.getString(PREFERENCES_APP_KEY, null);
        if (jsonStringConfig != null) {
            init(jsonStringConfig);
        }
    }

    public void init(String jsonObject) {
        Gson gson = new Gson();
        // Replaces the whole Config object instead of merging values into it.
        config = gson.fromJson(jsonObject, Config.class);
    }

    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(config);
    }

    public String getApiUrl() {
        return config.global.apiURL;
    }

    public String getApiUrl(String resource) {
        // Plain concatenation with no separator handling, e.g. a base of "api/" plus "events"
        // gives "api/events".
        return getApiUrl() + resource;
    }

    public void save() {
        SharedPreferences.Editor preferencesEditor = appPreferences.edit();
        preferencesEditor.putString(PREFERENCES_APP_KEY, serialize());
        // apply() writes in the background and reports no failure.
        preferencesEditor.apply();
    }

    public Long getLastCommentCheck() {
        return config.global.lastCommentCheck == null ? null : config.global.lastCommentCheck;
    }

    public void setLastCheckComments(long lastRun) {
        config.global.lastCommentCheck = lastRun;
    }
    
    public int getNbUnreadComments() {
        // A null count reads as zero.
        return config.global.nbUnreadComments == null ? 0 : config.global.nbUnreadComments;
    }
    
    public void setNbUnreadComments(int unreadComments) {
        config.global.nbUnreadComments = unreadComments; 
    }
    
    /**
     * Configuración del objeto
     */
    public class Config {

        public Global global;
        public Integer databaseVersion;
        public boolean installed = false;

        public Config() {
            global = new Global();
        }

        public class Global {
            public String apiURL;
            public String gcmKey;
            public Long lastCommentCheck;
            public Integer nbUnreadComments = 0;
            public Boolean debug;
            public String defaultLaguage;
        }
    }

}
