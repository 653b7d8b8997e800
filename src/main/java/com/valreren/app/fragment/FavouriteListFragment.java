/*
 * Merges the user's favourite speakers, exhibitors, attendees and sponsors into one list. Each
 * non-empty group is preceded by a Header. The header is named after the event's section of that
 * type, or falls back to a string resource when no section exists. Search works differently from
 * the base class here: getQueryFilter returns null, and updateList writes its own SearchFilter
 * from the raw textSearch, without transliteration.
 */
package com.valreren.app.fragment;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.FavouriteListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Section;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;

import java.util.ArrayList;

public class FavouriteListFragment extends ValrerenListFragment {

    @Override
    protected boolean hasSearch() {
        return true;
    }

    @Override
    protected Filter getQueryFilter(String textSearch) {
        return null;
    }

    @Override
    public void updateList() {
        // This local shadows the inherited field; both hold the adapter installed in onCreateView.
        final BaseListAdapter baseListAdapter = (BaseListAdapter)listView.getAdapter();
        // A raw list holding Header objects and model objects interleaved in display order.
        final ArrayList aux = new ArrayList();
        //favouritos para speakers
        this.filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, new SearchFilter(textSearch));
        // Each manager receives the same shared map, including any category filter added in
        // onResume.
        ArrayList<Speaker> speakers = valrerenContext.getSpeakerManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(speakers.size() > 0){
            Section speakersSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
            // For example, if the event has no "speakers" section, the header text falls back to
            // R.string.speakers.
            aux.add(new Header(speakersSection != null ? speakersSection.name : getString(R.string.speakers)));
            for(Speaker speaker: speakers){
                aux.add(speaker);
            }
        }

        //favouritos para exhibitors
        this.filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, new SearchFilter(textSearch));
        ArrayList<Exhibitor> exhibitors = valrerenContext.getExhibitorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(exhibitors.size() > 0){
            // The type string "exhibitor" is singular, unlike "speakers", "attendees" and
            // "sponsors".
            Section exhibitorsSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);

            aux.add(new Header(exhibitorsSection != null ? exhibitorsSection.name : getString(R.string.exhibitors)));
            for(Exhibitor exhibitor: exhibitors){
                aux.add(exhibitor);
            }
        }

        //favouritos para attendees
        this.filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, new SearchFilter(textSearch));
        ArrayList<Attendee> attendees = valrerenContext.getAttendeeManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(attendees.size() > 0) {
            Section attendeesSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", valrerenContext.getCurrentAppEvent().id);

            aux.add(new Header(attendeesSection != null ? attendeesSection.name : getString(R.string.attendees)));
            for (Attendee attendee : attendees) {
                aux.add(attendee);
            }
        }

        // favourites para sponsors
        this.filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, new SearchFilter(textSearch));
        ArrayList<Sponsor> sponsors = valrerenContext.getSponsorManager().getFromFavourites(valrerenContext.getCurrentAppEvent().id, this.filters);
        if(sponsors.size() > 0) {
            Section sponsorsSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
            aux.add(new Header(sponsorsSection != null ? sponsorsSection.name : getString(R.string.sponsors)));
            for(Sponsor sponsor: sponsors){
                aux.add(sponsor);
            }
        }

        // When all four groups are empty, the adapter count is zero, and the base observer shows
        // getNoItemsMessage.
        baseListAdapter.setItems(aux);
        baseListAdapter.notifyDataSetChanged ();
    }

    /**
     * Favourites have no tag filtering, so a selected tag is ignored.
     */
    @Override
    public void initTagFilter(String tagSelected) {
    }

    @Override
    protected ListAdapter getAdapter() {
        return new FavouriteListAdapter(getActivity());
    }

    @Override
    protected String getNoItemsMessage(){
        // Replaces the base class's section-based text with a fixed warning.
        return getString(R.string.no_favorites_warning);
    }

    @Override
    protected void configureCABMenu(Menu menu) {
        super.configureCABMenu(menu);
        // Hide the first CAB menu item
        final MenuItem addFavorites = menu.getItem(0);
        // This depends on the item's position in cab_menu, not its id, so reordering that resource
        // changes which action is hidden.
        addFavorites.setVisible(false);
    }

}
