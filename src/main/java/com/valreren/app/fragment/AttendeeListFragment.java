/*
 * Lists the current event's attendees through a database cursor, with text search and a sort
 * submenu that switches between alphabetical and by-company order. The inherited filters map
 * always holds an AttendeTagFilter under "FILTER_TYPE_TAG", created either by initTagFilter for a
 * chosen tag or on demand by updateList. That filter joins the attendee table onto the outer
 * query, optionally through the tag-attendee rows of the tag. The showByCompany flag starts from
 * the fragment arguments and survives recreation through saved state. On every reload it is pushed
 * into the filter, the repository query and the adapter. Each sort menu click flips the flag,
 * updates the check icons and reloads the list.
 */
package com.valreren.app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.Tag;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class AttendeeListFragment extends ValrerenListFragment {

    /**
     * Serves as the fragment argument key, the saved-state key, and the extra that
     * AttendeeDetailFragment forwards when a tag is opened.
     */
    public static final String SHOW_BY_COMPANY = "com.valreren.app.fragment.SHOW_BY_COMPANY";

    Cursor cursor;

    MenuItem item1;
    MenuItem item2;

    Tag tag;

    Boolean showByCompany = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View baseView =  super.onCreateView(inflater, container, savedInstanceState);

        // Defaults to alphabetical when the caller sets no flag; getArguments must not be null
        // here.
        showByCompany = getArguments().getBoolean(SHOW_BY_COMPANY,false);

        return baseView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_BY_COMPANY,showByCompany);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // onViewStateRestored runs after onCreateView, so on recreation the saved flag overrides
        // the one read from the arguments.
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState!=null){
            showByCompany = savedInstanceState.getBoolean(SHOW_BY_COMPANY);
        }
    }



    /**
     * Reloads the list for the current event and guarantees the tag filter entry exists, so the
     * menu listeners can fetch and cast it.
     */
    @Override
    public void updateList() {
        if(!filters.containsKey("FILTER_TYPE_TAG")){
            AttendeTagFilter attendeTagFilter = new AttendeTagFilter(null);
            attendeTagFilter.setOrderByCompany(showByCompany);
            filters.put("FILTER_TYPE_TAG",attendeTagFilter);
        }else{
            AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
            attendeTagFilter.setOrderByCompany(showByCompany);
        }

        AttendeeListAdapter adapter = (AttendeeListAdapter)baseListAdapter;
        // The adapter is first emptied and invalidated, then given a fresh cursor built from the
        // event id, the filter map and the flag; the same flag also goes to the adapter.
        adapter.changeCursor(null);
        adapter.notifyDataSetInvalidated();
        adapter.changeCursor(valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id,filters,showByCompany),showByCompany);
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Replaces any earlier tag filter with one bound to the looked-up tag, keeping the current
        // sort flag.
        tag = (Tag) valrerenContext.getDatabaseManager().getTagRepository().findOneById(tagSelected);
        AttendeTagFilter filter = new AttendeTagFilter(tag);
        filter.setOrderByCompany(showByCompany);
        filters.put("FILTER_TYPE_TAG",filter);
    }

    @Override
    protected ListAdapter getAdapter() {
        return new AttendeeListAdapter(getActivity(),cursor,0);
    }

    @Override
    protected boolean hasSearch() {
        return true;
    }



    /**
     * Search text is turned into a SearchFilter, added to the parent's filtering alongside the tag
     * filter.
     */
    @Override
    protected Filter getQueryFilter(String search) {
        return new SearchFilter(search);
    }

    public boolean isShowByCompany(){
        return showByCompany;
    }

    /**
     * Returning true makes the parent class call onCreateOptionsMenuSubmenuCustom, which fills the
     * sort submenu.
     */
    @Override
    protected boolean hashSubMenu(){
        return true;
    }

    @Override
    protected void onCreateOptionsMenuSubmenuCustom(Menu menu, MenuItem subMenu){
        subMenu.setIcon(R.drawable.ic_action_sort);
        item1 = subMenu.getSubMenu().add(R.string.atttende_order_menu_alphabetical);
        item2 = subMenu.getSubMenu().add(R.string.atttende_order_menu_by_company);
        // Must run after both items exist, because updateSelectedItemMenu dereferences item1 and
        // item2.
        updateSelectedItemMenu();
        item2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Picks company order, updates the stored filter, moves the check icon and
                // reloads; returning true consumes the click.
                showByCompany = true;
                AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                attendeTagFilter.setOrderByCompany(showByCompany);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showByCompany = false;
                AttendeTagFilter attendeTagFilter = (AttendeTagFilter) filters.get("FILTER_TYPE_TAG");
                attendeTagFilter.setOrderByCompany(showByCompany);
                updateSelectedItemMenu();
                updateList();
                return true;
            }
        });

        super.onCreateOptionsMenuSubmenuCustom(menu,subMenu);
    }

    /**
     * Exactly one of the two items carries the active icon: item1 for alphabetical, item2 for by
     * company.
     */
    private void updateSelectedItemMenu(){
        if(!showByCompany){
            item1.setIcon(R.drawable.ic_tag_active);
            item2.setIcon(null);
        }else{
            item2.setIcon(R.drawable.ic_tag_active);
            item1.setIcon(null);
        }
    }

    /**
     * Inner (non-static) so it can reach the fragment's valrerenContext when building join
     * queries.
     */
    public class AttendeTagFilter extends Filter {
        Tag tag;
        /**
         * A null value counts as false in the join, since only an explicit true adds the company
         * condition.
         */
        Boolean orderByCompany;

        public void setOrderByCompany(Boolean orderByCompany) {
            this.orderByCompany = orderByCompany;
        }

        public AttendeTagFilter(Tag tag){
            this.tag = tag;
        }

        @Override
        public String getValue() {
            return tag.getName();
        }

        @Override
        public void applyFilter(Where where) throws SQLException {

        }

        /**
         * Builds an attendee subquery and left-joins it onto the caller's query; the order itself
         * is applied by the repository through the flag, not here.
         */
        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            Dao attendeeDao = valrerenContext.getDatabaseManager().getAttendeeRepository().getDao();
            Dao tagAttendeeDao = valrerenContext.getDatabaseManager().getTagAttendeeRepository().getDao();


            QueryBuilder attendeeQueryBuilder = attendeeDao.queryBuilder();
            QueryBuilder tagAttendeeQueryBuilder = tagAttendeeDao.queryBuilder();

            // A null tag, as in the default filter updateList creates, skips the tag-attendee
            // join, so no tag restriction is added.
            if(tag!=null){
                tagAttendeeQueryBuilder.where().eq("tag_id",tag.getId());
                attendeeQueryBuilder.leftJoin(tagAttendeeQueryBuilder);
            }

            if(orderByCompany!=null&&orderByCompany==true){
                // In company order, attendees whose company is null are dropped from the joined
                // attendee rows.
                attendeeQueryBuilder.where().isNotNull("company");
            }

            queryBuilder.leftJoin(attendeeQueryBuilder);
        }
    }



}
