/*
 * Detail screen for one attendee, hosted by ValrerenDetailActivity. It builds the detail fragment
 * from the intent's "id" and SHOW_BY_COMPANY extras. When an event is current, it adds a favourite
 * menu item that flips the attendee's favourite state through the favourite manager.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.fragment.AttendeeDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class AttendeeDetailActivity extends ValrerenDetailActivity {
	
	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		AttendeeDetailFragment attendeeDetailFragment = new AttendeeDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("id", 
				getIntent().getStringExtra("id"));
		
		// SHOW_BY_COMPANY falls back to false when the launching intent lacks it.
		bundle.putBoolean("com.valreren.app.fragment.SHOW_BY_COMPANY", 
				getIntent().getBooleanExtra(
						"com.valreren.app.fragment.SHOW_BY_COMPANY", 
						false));
		
		attendeeDetailFragment.setArguments(bundle);

		return attendeeDetailFragment;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a current event there is no event id to file the favourite under, so the
		// attendee menu is not inflated.
		if (this.valrerenContext.getCurrentAppEvent() == null)
			return super.onCreateOptionsMenu(menu); 
		
		getMenuInflater().inflate(R.menu.attendee, menu);
		toogleFavourite(menu.findItem(R.id.action_add_favourite), 
				getIntent().getStringExtra("id"), 
				"attendee");
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.action_add_favourite:
				// The stored state is toggled first; the following toogleFavourite call then
				// redraws the item from that new state, so swapping the two would show the old
				// state.
				this.valrerenContext.getFavouriteManager().toggleFavourite(
						getIntent().getStringExtra("id"), 
						"attendee", 
						this.valrerenContext.getCurrentAppEvent().id);
				
				toogleFavourite(item, 
						getIntent().getStringExtra("id"), 
						"attendee");
				break;

		}
		// Every item, including the favourite one, still reaches the base handler.
		return super.onOptionsItemSelected(item);
	}
}
