/*
 * Lists notifications through NotificationListFragment and opens NotificationDetailActivity for a
 * tapped row. On resume it registers an Otto subscriber and, when online, asks apiTaskFragment to
 * check notifications for the current event. When a SynCheckNotificationEvent arrives, the
 * fragment's list is refreshed. If this screen was opened from a notification whose id is now in
 * the local database, that notification's detail opens. Tag and day menus are switched off,
 * matching the null adapters returned for them.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.NotificationDetailFragment;
import com.valreren.app.fragment.NotificationListFragment;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class NotificationListActivity extends ValrerenListActivity{

	
	NotificationListListener notificationListListener = new NotificationListListener();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	protected void onPause() {
		super.onPause();
		// Registered in onResume and unregistered here, so sync events reach the listener only
		// between those two calls.
		unregister(notificationListListener);
	}
    
	protected boolean isDisplayHomeAsUpEnabled() {
		
		return true;
	}


	
	
	@Override
	public void onTaskFinished(Integer methodId, Object result, ApiException apiException) {
		
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		register(notificationListListener);
		// Ejecuta la consulta de notificaciones/actualizaciones al abrir la ventana.
		if( Tools.existConnection(this) ){
			// Offline, no check is requested and the list keeps what is already stored locally.
			apiTaskFragment.checkNotifications( valrerenContext.getCurrentAppEvent() );
		}
    }
	 
	
	@Override
	protected ListAdapter getTagAdapter() {
		return null;
	}
	
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		return null;
	}

	@Override
	protected Fragment getListFragment() {
   		return new NotificationListFragment();
    }
	
	@Override
	protected void initIntent(AdapterView<?> adapterView, View view, int position, long id) {
    	// This method and populateArguments both pass the notification id under the same key "id",
    	// for the activity route and the fragment route alike.
    	String notificationId = ((Notification)adapterView.getAdapter().getItem(position)).id;
    	openDetail(notificationId);
	}

	private void openDetail(String notificationId) {
		Intent intent = getDetailIntent(this, NotificationDetailActivity.class);
    	intent.putExtra("id", notificationId);
    	startActivity(intent);
	}
	
	
	
	@Override
	protected void populateArguments(Bundle bundle, AdapterView<?> adapterView, View view, int position, long id) {
		bundle.putString("id", ((Notification)adapterView.getAdapter().getItem(position)).id);
	}
	
	
	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new NotificationDetailFragment();
	}
	

	@Override
	public boolean isTagsEnabled() {
		return false;
	}
	
	@Override
	public boolean isDaysEnabled() {
		return false;
	}	
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final Object item = parent.getItemAtPosition(position);
		
		// Header rows are ignored, so only non-header rows reach the base handling; the overrides
		// here cast the selected item to Notification.
		if ( !(item instanceof Header)) {
			super.onItemSelected(parent, view, position, id);
		}
	}
	
	
	
	public class NotificationListListener {
		
		@Subscribe public void onSynCheckNotificationEvent(SynCheckNotificationEvent synCheckNotificationEvent) {
			retrieveAttachedListFragment().updateList();
			Tools.debugMessage(getApplicationContext(),String.format("updated notifications (%s)", synCheckNotificationEvent.getNbNotifications()));

			// abrir el detalle para la notificacion clickeada si se cargaron las notificaciones de nuevo
			com.valreren.app.service.Notification notification= com.valreren.app.service.Notification.getNotificationFromIntent(getIntent());
			if (!notification.isEmpty()&& notification.notificationId!=null) {

				// The local lookup decides whether the detail opens: a notification id that is not
				// stored yet is skipped.
				Notification n=valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(notification.notificationId);


				if(n!=null) {
					openDetail(notification.notificationId);
				}

			}
			// Extras are removed whether or not a detail opened, so a later sync event does not
			// open it again.
			com.valreren.app.service.Notification.removeExtras(getIntent());
		}
	}
	
}
