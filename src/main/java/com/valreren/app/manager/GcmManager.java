package com.valreren.app.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.valreren.app.api.ApiDeviceRegisterAppEventTask;
import com.valreren.app.api.ApiDeviceRegisterTask;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers this device for Google Cloud Messaging and tells the servers about the id when it
 * changes.
 */
public class GcmManager extends BaseManager {

	AppPreferences preferences;
	String regId;
	GoogleCloudMessaging gcm;

	public GcmManager(Context context) {
		super(context);
		preferences = ValrerenContext.getInstance().getAppPref();
	}

	/**
	 * Does nothing without a connection or without Play Services, so no later retry happens from
	 * here.
	 */
	public void registerDevice() {
		// Si hay conexion lo registramos en el api servider
		if (Tools.existConnection(context)) {
			// Busco el regId
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(context);
				// gcm.register blocks on the network, so it runs off the main thread; the result
				// comes back on the main thread.
				new AsyncTask<Void, Void, String>() {
					// buscamos el device id con google cloud message
					@Override
					protected String doInBackground(Void... params) {
						String regid = null;
						try {
							String sender_id = valrerenContext.getConfig()
									.getGcmSenderId();
							// On IOException regid stays null and nothing is registered or saved.
							regid = gcm.register(sender_id);
						} catch (IOException IOex) {
							IOex.printStackTrace();
						}
						return regid;
					}

					// Una vez buscado el device id
					@Override
					protected void onPostExecute(String result) {
						// Only a new or changed id is sent on; an unchanged id triggers no server
						// calls.
						regId = result;
						// Si el registerID es diferente, significa que cambio
						// y o es nuevo y lo registramos en el main server y en
						// el event server
						if (GcmManager.this.regId != null
								&& (preferences.config.global.gcmKey == null || !GcmManager.this.regId
										.equals(preferences.config.global.gcmKey))) {
							// Seteo el nuevo id de google
							preferences.config.global.gcmKey = GcmManager.this.regId;
							// Registro el device
							ApiDeviceRegisterTask apiDevice = new ApiDeviceRegisterTask(
									null, regId);
							// The key is set in memory before the request and saved right after,
							// without waiting for the request to succeed.
							apiDevice.execute();
							// Guardo el id de google en las preferencias
							preferences.save();
							// Registro el ID para los eventos
							if (valrerenContext.isMultiEvent()) {
								// In multi-event apps each stored event is registered with the new
								// id as well.
								ArrayList<AppEvent> appEvents = valrerenContext
										.getAppEventManager().getAllEvents();
								for (AppEvent appEvent : appEvents) {
									ApiDeviceRegisterAppEventTask apiDeviceAppEvent = new ApiDeviceRegisterAppEventTask(
											null, appEvent, regId);
									apiDeviceAppEvent.execute();
								}
							}
						}
					}
				}.execute();
			}
		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// Both outcomes return false; the recoverable case only logs a message and offers the user
		// no fix.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Tools.logMessage("google play not recoverable");
			} else {
				Tools.logMessage("This device is not supported.");
			}
			return false;
		}
		return true;
	}
}
