/*
 * Shows a mixed list of favourited speakers, agenda items, exhibitors, attendees and sponsors, and
 * opens the detail of the tapped one. Each handler looks up the tapped item's runtime class in
 * FavouriteListAdapter.classType to get a type code. initIntent uses that code to start a detail
 * activity, while initDetail uses it to place a detail fragment whose arguments come from
 * populateArguments. Tag and day menus are turned off, and their adapter getters return null.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;
import com.valreren.app.fragment.FavouriteListFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

public class FavouriteListActivity extends ValrerenListActivity {

	@Override
	public void onTaskFinished(Integer action, Object object, ApiException e) {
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
		return new FavouriteListFragment();
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		
		// The item's class must be a key in classType, since the Integer returned by get is
		// unboxed directly.
		int classT = FavouriteListAdapter.classType.get(item.getClass()).intValue();
		Intent intent = null;
		String entityId = null;
		
		// 1 speaker, 2 agenda item, 3 exhibitor, 4 attendee, 5 sponsor
		switch (classT) {
		case 1:
			intent = getDetailIntent(this, SpeakerDetailActivity.class);
			Speaker speaker = (Speaker) parent.getAdapter().getItem(position);
			entityId = speaker.id;
			intent.putExtra("id", entityId);
			startActivity(intent);
			break;
			
		case 2:
			intent = getDetailIntent(this, AgendaDetailActivity.class);
			AgendaItem agendaItem = (AgendaItem) parent.getAdapter().getItem(
					position);
			entityId = agendaItem.id;
			intent.putExtra("id", entityId);
			// Agenda and exhibitor details also receive this activity's own "section_type" extra
			// unchanged, which is null if it was started without one.
			intent.putExtra("section_type", getIntent().getStringExtra("section_type"));
			startActivity(intent);
			break;
		case 3:
			intent = getDetailIntent(this, ExhibitorDetailActivity.class);
			Exhibitor exhibitor = (Exhibitor) parent.getAdapter().getItem(
					position);
			entityId = exhibitor.id;
			intent.putExtra("id", entityId);
			intent.putExtra("section_type", getIntent().getStringExtra("section_type"));
			startActivity(intent);
			break;
			
		// Attendee and sponsor details get only the "id" extra.
		case 4:
			intent = getDetailIntent(this, AttendeeDetailActivity.class);
			Attendee attendee = (Attendee) parent.getAdapter().getItem(
					position);
			entityId = attendee.id;
			intent.putExtra("id", entityId);
			startActivity(intent);
			break;
			
		case 5:
			intent = getDetailIntent(this, SponsorDetailActivity.class);
			Sponsor sponsor = (Sponsor) parent.getAdapter().getItem(
					position);
			entityId = sponsor.id;
			intent.putExtra("id", entityId);
			startActivity(intent);
			break;

		// An unmapped code starts no activity.
		default:
			break;
		}

	}

	/**
	 * Puts only the tapped item's "id" into args. Codes 1 to 3 are handled, the same ones
	 * initDetail builds fragments for, so any other type leaves args empty.
	 */
	@Override
	protected void populateArguments(Bundle args, AdapterView<?> parent,
			View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		int classT = FavouriteListAdapter.classType.get(item.getClass()).intValue();
		switch (classT) {
		case 1:
			Speaker speaker = (Speaker) parent.getAdapter().getItem(position);
			args.putString("id", speaker.id);
			break;
		case 2:
			AgendaItem agendaItem = (AgendaItem) parent.getAdapter().getItem(
					position);
			args.putString("id", agendaItem.id);
			break;
		case 3:
			Exhibitor exhibitor = (Exhibitor) parent.getAdapter().getItem(
					position);
			args.putString("id", exhibitor.id);
			break;

		default:
			break;
		}

	}

	/**
	 * Returns null because initDetail chooses the fragment class per item instead.
	 */
	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return null;
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	@Override
	public boolean isTagsEnabled() {
		return false;
	}

	@Override
	public boolean isDaysEnabled() {
		return false;
	}
	
	/**
	 * Places the tapped item's detail in the R.id.detail_fragment container. For example, tapping
	 * an Exhibitor (code 3) creates an ExhibitorDetailFragment with args {"id": exhibitor.id},
	 * which is added if the container is empty or replaces what is there.
	 */
	@Override
	protected void initDetail(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		
		int classT = FavouriteListAdapter.classType.get(item.getClass()).intValue();
		// Code 0 shows no detail at all.
		if (classT != 0){
			ValrerenDetailFragment detailFragment = null;
			switch (classT) {
			case 1:
				detailFragment = new SpeakerDetailFragment();
				break;
			case 2:
				detailFragment = new AgendaDetailFragment();
				break;
			case 3:
				detailFragment = new ExhibitorDetailFragment();
				break;
			default:
				break;
			}
			// Types without a detail fragment show nothing
			if (detailFragment == null) {
				return;
			}
			FragmentManager fm = getSupportFragmentManager();
			Fragment oldDetailFragment = fm
					.findFragmentById(R.id.detail_fragment);
	
			FragmentTransaction ft = fm.beginTransaction();
			Bundle args = new Bundle();
			// Arguments have to be set before the fragment is added, because Fragment.setArguments
			// is rejected once the fragment is attached.
			populateArguments(args, parent, view, position, id);
			detailFragment.setArguments(args);
			// add is used for an empty container and replace otherwise, so only one detail
			// fragment occupies R.id.detail_fragment.
			if (oldDetailFragment == null) {
				ft.add(R.id.detail_fragment, detailFragment);
			} else {
				ft.replace(R.id.detail_fragment, detailFragment);
			}
	
			ft.commit();
		}
	}

}
