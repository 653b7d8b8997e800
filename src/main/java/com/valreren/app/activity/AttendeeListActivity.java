/*
 * Attendee list screen on top of ValrerenListActivity. It supplies the list and detail fragments, a
 * tag filter and no day filter. For eligible users it adds a bottom button that calls eventAttend
 * or eventUnAttend on apiTaskFragment. When action 16 or 30 finishes, the button is redrawn and a
 * forced attendee sync follows. onResume starts a throttled sync and registers an Otto subscriber
 * that refreshes the list whenever an AttendeeSynEvent arrives.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.AttendeeListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.ui.widget.button.ButtonType3View;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

public class AttendeeListActivity extends ValrerenListActivity {

	// --------------------------------------------------------------------------------------------
	// Lifecycle
	// --------------------------------------------------------------------------------------------
	
	AttendeeListener attendeeListener = new AttendeeListener();
	/**
	 * Set only when canAssist() is true in onCreate; otherwise it stays null.
	 */
	private ViewGroup bottomActions;
	/**
	 * Null unless canAssist() was true in onCreate, so updateAssistButton must only run behind
	 * that check.
	 */
	private ButtonType3View assistButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (canAssist()){
			bottomActions = (ViewGroup) findViewById(R.id.bottomActions);
			bottomActions.setVisibility(View.VISIBLE);
			assistButton = new ButtonType3View(this);
			// MATCH_PARENT in both directions makes the button fill the bottomActions container.
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			assistButton.setLayoutParams(layoutParams);
			bottomActions.addView(assistButton);
			assistButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User u = valrerenContext.getUserManager().getUser();
					// The click acts on the current attendance: a user already attending is
					// unattended, anyone else is attended.
					if (!u.isAttendEvent(valrerenContext.getCurrentAppEvent())){
						apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
					}else{						
						apiTaskFragment.eventUnAttend(valrerenContext.getCurrentAppEvent());
						
					}
				}
			});
			updateAssistButton();
		}
	}
		
	private boolean canAssist() {
		// True for a logged-in user when either the app is multi-event or registering does not
		// auto-attend. Example: a logged-out user gets false; a logged-in user in a single-event
		// app with usersAttendToEventWhenRegistering true also gets false, so no button appears.
		return (valrerenContext.isMultiEvent() && valrerenContext.getUserManager().getUser().getLogged()) || (valrerenContext.getUserManager().getUser().getLogged() && !valrerenContext.getApp().usersAttendToEventWhenRegistering);
	}


	private void updateAssistButton() {
		User u = valrerenContext.getUserManager().getUser();
		// The two states swap the same pair of colours between the two colour arguments and change
		// label and icon, so attending and not attending look inverted.
		if (u.isAttendEvent(valrerenContext.getCurrentAppEvent())){
			assistButton.configure(getString(R.string.attending_to_event), getResources().getColor(R.color.final_color_1), getResources().getColor(R.color.theme_ui_color), getResources().getDrawable(R.drawable.check));
		}else{
			assistButton.configure(getString(R.string.attend_to_event), getResources().getColor(R.color.theme_ui_color), getResources().getColor(R.color.final_color_1), getResources().getDrawable(R.drawable.ic_menu_item_drawer_register));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// attendee sync task
		if (this.managerTask.passTimeForRelaunch(
				"task_4",
				60000L)) {
			// Runs only when passTimeForRelaunch approves key "task_4" with 60000 ms. It passes
			// false here, whereas the attend/unattend path passes true.
			this.apiTaskFragment.syncAttendees(this.valrerenContext.
					getCurrentAppEvent(), false);
		}
		// While registered, AttendeeListener receives AttendeeSynEvent posts.
		register(attendeeListener);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregister(attendeeListener);
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	
	private class AttendeeListener {

		@Subscribe
		public void onAttendeeSynEvent(AttendeeSynEvent event) {
			// Reloads the list fragment after a sync so newly synced attendees show up.
			listFragment.updateList();
			Tools.debugMessage(getApplicationContext(), "updated attendees");
		}
	}


	@Override
	public void onTaskFinished(Integer action, Object object, ApiException error) {

		switch (action) {
		// event attend / unattend
		case 16:
		case 30:
			// Guarded because assistButton exists only when canAssist() held in onCreate.
			if (canAssist()){
				updateAssistButton();
			}			
			// The sync runs with true after every attend or unattend, so the list reflects the
			// changed attendance without waiting for the resume throttle.
			apiTaskFragment.syncAttendees(valrerenContext.getCurrentAppEvent(), true);
			break;
		}
	}

	
	@Override
	protected ListAdapter getTagAdapter() {
		TagMenuAdapter tagsAdapter = new TagMenuAdapter(this);
		// Tags come from the attendee repository for the current event only.
		tagsAdapter.setItems(this.valrerenContext.getDatabaseManager().
				getAttendeeEventRepository().getAllTagsForFilter(
						this.valrerenContext.getCurrentAppEvent()));
		tagsAdapter.notifyDataSetChanged();
		return tagsAdapter;
	}

	@Override
	protected void setFragmentArguments(Bundle arguments) {
		super.setFragmentArguments(arguments);
		// Copies the launching intent's SHOW_BY_COMPANY flag into the list fragment's arguments.
		arguments.putBoolean("com.valreren.app.fragment.SHOW_BY_COMPANY", 
				getIntent().getExtras().getBoolean(
						"com.valreren.app.fragment.SHOW_BY_COMPANY"));
	}
	
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		// Null is acceptable because isDaysEnabled() returns false.
		return null;
	}

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new AttendeeDetailFragment();
	}

	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> parent,
			View view, int position, long id) {
		// The attendee is read from the adapter at the tapped position, so the id matches whatever
		// filtered list is shown.
		arguments.putString("id", 
				((Attendee) parent.getAdapter().getItem(position)).id);
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = getDetailIntent(this, AttendeeDetailActivity.class);
		String attendeeId = ((Attendee) parent.getAdapter().getItem(position)).id;
		intent.putExtra("id", attendeeId);
		// The flag is read from the list fragment's current state rather than the intent, so the
		// detail screen matches how the list is grouped right now.
		intent.putExtra("com.valreren.app.fragment.SHOW_BY_COMPANY", 
				((AttendeeListFragment) this.getObjectListFragment()).isShowByCompany());
		startActivity(intent);
	}

	@Override
	protected Fragment getListFragment() {
		return new AttendeeListFragment();
	}
	
}
