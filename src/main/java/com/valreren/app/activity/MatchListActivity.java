/*
 * Lists other attendees of the current event whose match lists overlap the signed-in attendee's
 * items. The I_OFFER intent extra picks whether those are the items the user offers or the items
 * the user searches for. onCreate fills a selector with the user's own items, and each selection
 * change calls updateList, which builds a fresh MatchFilter from the current selectedMatch and
 * swaps a new cursor into the adapter. MatchFilter narrows the attendee query with a joined LIKE
 * clause: the one selected item, or any of the user's items when none is selected. Tapping a row
 * opens that attendee's detail screen.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AttendeeListAdapter;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.ui.widget.select.ListSelectableView;
import com.valreren.app.ui.widget.select.OnItemSelected;
import com.valreren.app.utils.Tools;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MatchListActivity extends ValrerenDrawerActivity {
    private boolean i_offer = false;
    public final static String I_OFFER = "com.valreren.app.activity.MatchListActivity.I_OFFER";
    String selectedMatch;
    Attendee attendee;
    TextView noMatchItems;
    AttendeeListAdapter attendeeListAdapter;

    public boolean isActiveDrawer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attendee = valrerenContext.getUserManager().getUser().getAttendee();
        // Defaults to false, so an intent without the extra shows the search side.
        i_offer = getIntent().getBooleanExtra(I_OFFER,false);
        noMatchItems = (TextView)findViewById(R.id.noMatchItems);
        if(i_offer) {
            noMatchItems.setText(getString(R.string.match_no_item_i_offer));
        }
        else {
            noMatchItems.setText(getString(R.string.match_no_item_i_search));
        }

        ListView itemsView = (ListView) findViewById(R.id.items);
        Cursor cursor = null;
        // The adapter starts with no cursor; the updateList call below supplies the first one.
        attendeeListAdapter = new AttendeeListAdapter(this, cursor, 0);
        itemsView.setAdapter(attendeeListAdapter);

        ListSelectableView listSelectableView = (ListSelectableView) findViewById(R.id.listSelectable);
        assert listSelectableView != null;
        listSelectableView.initSelect1(getString(R.string.match_select_all_items), getMatchesList());
        listSelectableView.setSelectOnItemSelected(new OnItemSelected() {
            @Override
            public void selected(boolean firstSelect, String values) {
                if(firstSelect) {
                    // The selector reports this sentinel for its "all items" entry; it maps to
                    // null, which makes MatchFilter match against every item in the user's list.
                    selectedMatch = values.equals("HashMapAdapter.default_value")?null:values;
                }
                updateList();
            }
        });
        // Only the first selector is used, so a callback with firstSelect false just refreshes the
        // list with the unchanged selection.
        listSelectableView.disableSecondSelect();

        updateList();

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Attendee a = (Attendee) parent.getAdapter().getItem(position);
                Intent i = new Intent(MatchListActivity.this, AttendeeDetailActivity.class);
                // Passes the tapped attendee's id under the key "id".
                i.putExtra("id", a.id);
                startActivity(i);
            }
        });
    }

    private void updateList() {
        HashMap<String, Filter> filters = new HashMap<String, Filter>();

        // The user's item list is read from the database again on every update.
        MatchFilter filter = new MatchFilter(attendee, i_offer, selectedMatch, getMatchesList());
        filters.put("matches", filter);
        Cursor c = valrerenContext.getDatabaseManager().getAttendeeEventRepository().getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id,filters,false);
        // changeCursor closes the previous cursor, so the count checked next belongs to the new
        // query.
        attendeeListAdapter.changeCursor(c);
        if(attendeeListAdapter.getCount() > 0) {
            noMatchItems.setVisibility(View.GONE);
        }
        else {
            noMatchItems.setVisibility(View.VISIBLE);
        }
    }

    private LinkedHashMap<String, String> getMatchesList() {
        ArrayList<MatchItem> matches = null;
        // The offer flag picks which of the attendee's id lists is loaded; keys become item ids
        // and values display names, kept in query order by the LinkedHashMap.
        if(i_offer) {
            matches = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(), null);
        }
        else {
            matches = (ArrayList<MatchItem>) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(), null);
        }
        LinkedHashMap<String, String> result = new LinkedHashMap();
        for(MatchItem m:matches) {
            result.put(m.id,m.name);
        }
        return result;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_match_list;
    }

    /**
     * Inner class so it can reach valrerenContext of the enclosing activity.
     */
    public class MatchFilter extends Filter {
        private Attendee attendee;
        private boolean i_offer;
        private String selectedMatch;
        LinkedHashMap<String, String> matchesList;

        public MatchFilter(Attendee a, boolean o, String m, LinkedHashMap<String, String> matchesList) {
            attendee = a;
            i_offer = o;
            selectedMatch = m;
            this.matchesList = matchesList;
        }

        @Override
        public String getValue() {
            return null;
        }

        @Override
        public void applyFilter(Where where) throws SQLException {

        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {
            Dao daoAttendee = valrerenContext.getDatabaseManager().getAttendeeRepository().getDao();
            QueryBuilder qbAttendee = daoAttendee.queryBuilder();

            where.and().ne("attendeeId", attendee.id);

            // Columns are crossed on purpose: offered items are looked up in other attendees'
            // match_search and searched items in their match_offer, e.g. a user offering item x
            // sees attendees who search for x.
            String matchPart1 = "match_offer";
            if(i_offer) {
                matchPart1 = "match_search";
            }
            if(selectedMatch !=null) {
                // The stored JSON array quotes each id, so matching the quotes too keeps a longer id
                // that contains this one out.
                qbAttendee.where().like(matchPart1, new SelectArg("%\""+selectedMatch+"\"%"));
            }
            else {
                if(matchesList.size() > 0) {
                    Where attendeeRepositoryWhere = null;
                    for(Map.Entry entry:matchesList.entrySet()) {
                        // The first item opens the where clause and each later item is ORed onto
                        // it, e.g. ids a,b give (col LIKE %"a"% OR col LIKE %"b"%).
                        if(attendeeRepositoryWhere == null) {
                            attendeeRepositoryWhere = qbAttendee.where().like(matchPart1, new SelectArg("%\""+entry.getKey()+"\"%"));
                        }
                        else {
                            attendeeRepositoryWhere.or().like(matchPart1, new SelectArg("%\""+entry.getKey()+"\"%"));
                        }
                    }
                }
                else {
                    // With no items of their own, the clause still filters; string concatenation
                    // turns null into the text null, giving the pattern %null%.
                    qbAttendee.where().like(matchPart1,"%"+null+"%");
                }
            }
            // The attendee conditions built above reach the main query only through this join.
            queryBuilder.leftJoin(qbAttendee);

            // Writes the generated SQL to the log through the error-message helper.
            Tools.logErrorMessage(queryBuilder.prepareStatementString());
        }
    }
}
