/*
 * Lists the agenda items of the current event, optionally limited to one category passed in the
 * intent, with tag and day menus for filtering. The tag and day adapters are filled from the
 * database repositories, and both use the same category id. Selecting an item either swaps an
 * AgendaDetailFragment into the detail container when the layout has one, or starts
 * AgendaDetailActivity with the item id and category id. One package name gets English labels for
 * the tag filter in place of the defaults.
 */
package com.valreren.app.activity;

import android.content.Context;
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
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.AgendaListFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AgendaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgendaListActivity extends ValrerenListActivity {


	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	/**
	 * This activity acts on no task result, because the override has an empty body and does not
	 * call super.
	 */
	@Override
	public void onTaskFinished(Integer action, Object object, ApiException e) {
		
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.activity_list_agenda;
	}


	@Override
	protected String getFilterTagDefaultTitle() {
		
		if (getApplicationContext().getPackageName().equals("com.valreren.hpgraphicevents")) {
			return "Filter by group";
		}
		
		return super.getFilterTagDefaultTitle();
	}
	
	@Override
	protected ListAdapter getTagAdapter() {
		AgendaTagMenuAdapter agendaTagMenuAdapter = new AgendaTagMenuAdapter(this);
		
		// With a category in the intent, only tags of agenda items in that category are offered;
		// otherwise all tags of the current event are offered.
		String categoryId = getIntent().getStringExtra(
				"com.valreren.app.activity.HomeActivity.CATEGORY_ID");
		
		if (categoryId != null) {
			agendaTagMenuAdapter.setItems(valrerenContext
					.getDatabaseManager()
					.getTag2AgendaItemRepository()
					.findAllTag2ByCategory(
							valrerenContext.getCurrentAppEvent().id, categoryId));
		} else {
			agendaTagMenuAdapter.setItems(valrerenContext
					.getDatabaseManager().getTag2AgendaItemRepository()
					.findAllTag2(valrerenContext.getCurrentAppEvent().id));
		}
		agendaTagMenuAdapter.notifyDataSetChanged();
		
		return agendaTagMenuAdapter;
	}
	
	@Override
	protected DayMenuAdapter getDaysAdapter() {
		DayMenuAdapter boxSupportMenuAdapter = new DayMenuAdapter(this);		

		String categoryId = getIntent().getStringExtra(
				"com.valreren.app.activity.HomeActivity.CATEGORY_ID");
		
		HashMap<String, Filter> filters = null;
		if (categoryId != null) {

			// The filter map is built only when a category is present; without one, null is passed
			// and this code does not narrow the query.
			filters = new HashMap<String, Filter>() {
				{
					put("categories",
							new CategoryFilter(categoryId));
				}
			};
		}

		ArrayList<AgendaItem> agendaItems = valrerenContext
				.getDatabaseManager().getAgendaRepository()
				.getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);
		List<?> days = valrerenContext.getAgendaItemManager()
				.groupInDays(agendaItems);

		// First entry (0) stands for "all days"
		List<Long> addedTimes = new ArrayList<>();
		addedTimes.add(0, 0L);
		AgendaDayHeader agendaDayHeader;
		// Only day header entries add times, one per day, in the order groupInDays returns them;
		// for headers of two days the list becomes 0, then the first day's time, then the second
		// day's time.
		for (Object day : days) {
			if (day instanceof AgendaDayHeader) {
				agendaDayHeader = (AgendaDayHeader) day;
				addedTimes.add(agendaDayHeader.getDateToCompare().getTime());
			}
		}
		
		boxSupportMenuAdapter.setItems(addedTimes);
		boxSupportMenuAdapter.notifyDataSetChanged();

		return boxSupportMenuAdapter;
	}

	@Override
	protected Fragment getListFragment() {
		return new AgendaListFragment();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		Object object = parent.getItemAtPosition(position);
		if (object instanceof AgendaItem) {
			// When findViewById finds no detail container in the current layout, the item opens in
			// its own activity instead.
			View detailFragment = findViewById(R.id.detail_fragment);
			if (detailFragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = fragmentManager
						.findFragmentById(R.id.detail_fragment);
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();

				Bundle args = new Bundle();
				args.putString(
						"id",
						((AgendaItem) parent.getAdapter().getItem(position)).id);
				AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();
				agendaDetailFragment.setArguments(args);

				// add is used for the first selection and replace afterwards, so the container
				// only ever holds the detail fragment of the latest item.
				if (fragment == null) {
					transaction.add(R.id.detail_fragment, agendaDetailFragment);

				} else {
					transaction
							.replace(R.id.detail_fragment, agendaDetailFragment);

				}

				transaction.commit();
			} else {
				initIntent(parent, view, position, id);
			}
		}
	}
	

	@Override
	public boolean isTagsEnabled() {
		return true;
	}

	@Override
	public boolean isDaysEnabled() {
		return true;
	}

	@Override
	protected void initIntent(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = getDetailIntent(this,
				AgendaDetailActivity.class);
		intent.putExtra("id",
				((AgendaItem) parent.getAdapter().getItem(position)).id);
		// The category id is forwarded so AgendaDetailActivity can pass it on to its fragment.
		intent.putExtra(
				"com.valreren.app.activity.HomeActivity.CATEGORY_ID",
				getIntent().getStringExtra(
						"com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
		startActivity(intent);
	}	

	@Override
	protected void populateArguments(Bundle arguments, AdapterView<?> parent,
			View view, int position, long id) {
		// Fills the bundle it is given with only the selected item's id, read from the adapter at
		// that position.
		arguments
				.putString(
						"id",
						((AgendaItem) parent.getAdapter().getItem(position)).id);
	}

	@Override
	protected ValrerenDetailFragment getDetailFragment() {
		return new AgendaDetailFragment();
	}
	
	/**
	 * This is a non-static inner class, so it can ask the enclosing activity for the package name
	 * when it chooses the all-tags label.
	 */
	public class AgendaTagMenuAdapter extends TagMenuAdapter {

		public AgendaTagMenuAdapter(Context context) {
			super(context);
		}
		
		@Override
		protected String getDefaultAllTagsName() {
			if (getApplicationContext().getPackageName().equals("com.valreren.hpgraphicevents")) {
				return "All groups";
			}
			
			return super.getDefaultAllTagsName(); 
		}
	}

}
