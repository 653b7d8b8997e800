/*
 * Shows a single agenda item in detail and lets the user add it to or remove it from a personal
 * agenda, or add it to the device calendar. getDetailFragment builds the fragment from the item id
 * and category id carried by the launching intent. The options menu shows the favourite state
 * through toogleFavourite, which is called again after every toggle so the title and icon stay in
 * step with the favourite manager. Adding an item that overlaps a stored favourite needs
 * confirmation in a dialog first, while removing never asks.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Section;
import com.valreren.app.utils.UITools;

public class AgendaDetailActivity extends ValrerenDetailActivity {

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();
		Bundle args = new Bundle();
		// The extras are re-keyed: the category id stored under the HomeActivity key in the intent
		// is passed to the fragment under the base fragment's argument key.
		args.putString("id",
				getIntent().getStringExtra("id"));
		args.putString(
				"com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",
				getIntent().getStringExtra(
						"com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		agendaDetailFragment.setArguments(args);
		
		return agendaDetailFragment;
	}	

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}
	
	@Override
	public void onTaskFinished(Integer action, Object object, ApiException e) {
		super.onTaskFinished(action, object, e);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.agenda, menu);		
		
		MenuItem menuItem = menu.findItem(R.id.action_add_favourite);

		// When configuration disables the personal agenda, the favourite action is hidden and its
		// state is never computed.
		if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
			menuItem.setVisible(false);
		} else {
			toogleFavourite(menu.findItem(R.id.action_add_favourite), getIntent().getStringExtra("id"), "agenda_item");
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	@SuppressLint("StringFormatMatches") 
	protected void toogleFavourite(MenuItem item, final String id, String type) {
		// Only the title depends on the section name, so without a section the icon still switches
		// but the title keeps whatever the menu resource set.
		Section section = getSection();
		if (!valrerenContext.getFavouriteManager().isFavourite(type, id)) { 

			if (section != null) {
				item.setTitle(String.format(getString(R.string.add_to_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
			}
			item.setIcon(R.drawable.ic_add_my_agenda_button);
		} else {
			if (section != null) {
				item.setTitle(String.format(getString(R.string.remove_from_my_agenda), String.format(getString(R.string.my_agenda), getSection().name)));
			}
			item.setIcon(R.drawable.ic_my_agenda_button);
		}
	 		
	}
	
	@Override
	protected void processTaskFinishError(Integer action, Object object,ApiException e) {
		super.processTaskFinishError(action, object, e);
		 // Action code 32 is the only one handled here; after the base class processes it, its
		 // error is shown only when the exception asks to alert the user.
		 switch (action) {
	        case 32:
	        	if(e.mustAlertUser()) {
	        		UITools.alertUser(this, e.getMessage(), true, null, null, getString(R.string.ok));
	        	}	       	
	            break;

	        default:
	            break;
		 }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_favourite:
			{
				final String id = getIntent().getStringExtra("id");

				// Removing a favourite toggles straight away; adding one first checks for a time
				// overlap with items already in the personal agenda.
				if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", id)) {
					if(!valrerenContext.getFavouriteManager().isAgendaItemOverlap(id)) {
						valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
						toogleFavourite(item,  getIntent().getStringExtra("id"), "agenda_item");
					} else {
						warningToAddFavourite(id, item);
					}
				} else {
					valrerenContext.getFavouriteManager().toggleFavourite(id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
					toogleFavourite(item, getIntent().getStringExtra("id"), "agenda_item");
				}
			}
			break;
			case R.id.action_add_agenda:
				valrerenContext.getAgendaItemManager().addToCalendar(this, getIntent().getStringExtra("id"));
				break;

			default:
				break;
		}

		// Handled items still reach the base implementation, whose return value is what the menu
		// framework receives.
		return super.onOptionsItemSelected(item);
	}
	
	@SuppressLint("StringFormatMatches") 
	private void warningToAddFavourite(final String agendaItemId, final MenuItem item) {
		// Only the positive button, labelled add, performs the toggle and refreshes the menu item;
		// the negative listener leaves the favourites unchanged.
		UITools.alertUser(this, String.format(getString(R.string.my_agenda_coincident_item), getSection() != null ? getSection().name : ""), true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					valrerenContext.getFavouriteManager().toggleFavourite(agendaItemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
					toogleFavourite(item, getIntent().getStringExtra("id"), "agenda_item");	
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}, getString(R.string.add));
	}
}
