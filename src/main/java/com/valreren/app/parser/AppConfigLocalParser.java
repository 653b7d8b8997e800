/*
 * Copies three configuration values from ValrerenContext into the global section of the
 * AppPreferences object the context returns: the default language, the API URL and the debug flag.
 */
package com.valreren.app.parser;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;

/**
 * Parse the local configuration values into the global app preferences
 *
 */
public class AppConfigLocalParser {

	public AppPreferences appPreferences;
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	
	/**
	 * appPreferences stays null until this method has run.
	 */
	public void parser() {
		

		appPreferences = valrerenContext.getAppPref();
		
		AppPreferences.Config.Global g = appPreferences.config.global;
		g.defaultLaguage = valrerenContext.getConfigString("com.valreren.app.CONFIG_DEFAULT_LANGUAGE");
		g.apiURL = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
		g.debug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
	}

}
