package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.MatchListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

/**
 * Edits the user's own match items: every item with a check box, pre-checked from what the user
 * searches (extra I_SEARCH true, the default) or offers (false). Save sends the checked ids
 * (ApiProfileUpdateMatchesTask, action 37), which also stores them on the user, and closes.
 */
public class MatchEditListActivity extends ValrerenActionBarActivity {

    private static final String I_SEARCH = "com.valreren.app.activity.MatchEditListActivity.I_SEARCH";

    boolean iSearch;
    ArrayList<String> selected;
    MatchListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iSearch = getIntent().getBooleanExtra(I_SEARCH, true);
        setTitle(iSearch ? R.string.match_i_search_button : R.string.match_i_offer_button);

        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();
        selected = new ArrayList<>(iSearch ? attendee.getMatchSearchIds() : attendee.getMatchOfferIds());
        adapter = new MatchListAdapter(this);
        adapter.setItems(valrerenContext.getDatabaseManager().getMatchItemRepository().getAll());
        adapter.setSelected(selected);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String itemId = ((MatchItem) adapter.getItem(position)).id;
                if (!selected.remove(itemId)) {
                    selected.add(itemId);
                }
                adapter.notifyDataSetChanged();
            }
        });
        setContentView(listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (existsConnectionOrAlertUser()) {
                apiTaskFragment.profileUpdateMatches(selected, iSearch);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {
        if (action == 37) {
            finish();
        }
    }

    @Override
    protected void processTaskFinishError(Integer action, Object result, ApiException e) {
        if (e.mustAlertUser()) {
            UITools.alertUser(this, e.getMessage(), true, null, null);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
