/*
 * Lists the agenda items whose question period is open right now, so the user can pick one and ask
 * its speakers questions. Each build of the list runs the shared filter map through the agenda
 * repository, keeps items whose question window contains the current time, groups them by day and
 * installs a new adapter. The search view in the action bar calls back into the same rebuild on
 * every text change. When nothing matches, an empty-state message and the section's icon are shown
 * instead. Tapping an item opens AgendaQuestionsActivity for that item.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.QuestionsToSpeakerFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Section;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class QuestionsToSpeakersActivity extends ValrerenDrawerActivity implements SearchView.OnQueryTextListener {

    ListView listView;
    /**
     * Current search query. It is null when the search box is empty or holds only whitespace, and
     * null removes the search filter.
     */
    String searchText;
    /**
     * Filters kept between rebuilds and keyed by name, so putting a key again replaces the old
     * filter instead of stacking another one.
     */
    HashMap<String, Filter> filters = new HashMap<>();
    TextView noItemsMessage;
    CustomImageView noitemImage;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The action view can be absent, so the listener is only attached when a SearchView was
        // found.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the agenda section of the current event and copies its public flag onto this
        // screen's section. The result is used without a null check, so the current event must
        // have an "agenda" section.
        Section agenda = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("agenda", valrerenContext.getCurrentAppEvent().id);

        getSection().isPublic = agenda.isPublic;

        setTitle(getSection().name);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries in the grouped list are DatableComparator values, so any row that is not
                // an AgendaItem is ignored on tap.
                Object agendaItem = parent.getAdapter().getItem(position);
                if (agendaItem instanceof AgendaItem) {
                    Intent intent = new Intent(QuestionsToSpeakersActivity.this, AgendaQuestionsActivity.class);
                    intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", (AgendaItem) agendaItem);
                    // Passes this screen's section_id on to the questions screen unchanged.
                    intent.putExtra("section_id", getIntent().getStringExtra("section_id"));
                    startActivity(intent);
                }
            }
        });

        noItemsMessage = (TextView) findViewById(R.id.no_items_message);
        noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);

        // Default empty-state text built from the section name. updateList replaces it with the
        // section's empty_label when that label is non-empty.
        noItemsMessage.setText(String.format(getString(R.string.no_items_info), getSection().name));

        updateList();


    }

    private void updateList() {
        // Puts the questions-to-speakers filter back on every rebuild, so it is always present
        // with or without a search.
        filters.put("active_questions_to_speakers", new QuestionsToSpeakerFilter());

        if (searchText != null) {
            filters.put("search_query", new SearchFilter(searchText));
        } else {
            filters.remove("search_query");
        }

        ArrayList<AgendaItem> agendaItems = valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(valrerenContext.getCurrentAppEvent().id, filters);

        // Keep only items whose question period is currently open
        ArrayList<AgendaItem> finalitems = new ArrayList<>();
        for (AgendaItem agendaItem : agendaItems) {
            // Both comparisons are strict, so an item is kept only while its start is before now
            // and its end is after now. For a window of 10:00 to 11:00, a check at 10:30 keeps the
            // item and a check at exactly 10:00 drops it.
            if (agendaItem.questionsDateFrom.compareTo(new Date()) < 0 && agendaItem.questionsDateTo.compareTo(new Date()) > 0) {
                finalitems.add(agendaItem);
            }
        }

        List<DatableComparator> items = (List<DatableComparator>) valrerenContext.getAgendaItemManager().groupInDays(finalitems);
        // Builds a new adapter on each rebuild and installs it, replacing the previous one.
        AgendaListAdapter listAdapter = new AgendaListAdapter(this, null, true);
        listAdapter.setItems(items);

        listView.setAdapter(listAdapter);

        if (items.size() > 0) {
            noItemsMessage.setVisibility(View.GONE);
            noitemImage.setVisibility(View.GONE);

        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
            noitemImage.setVisibility(View.VISIBLE);

            getSection();
            if (section != null) {
                // Uses a built-in icon resource when the section's icon key is known. Otherwise it
                // loads iconUrl through BitmapCacheTask: the task runs on the thread pool when the
                // image is not cached, and a cached image is tinted only when the section asks for
                // colouring or the app config colours non-custom menu icons.
                if (Section.iconResources.containsKey(section.icon)) {
                    noitemImage.setImageResource(Section.iconResources.get(section.icon));
                    noitemImage.applyColor();
                } else {
                    BitmapCacheTask task = new BitmapCacheTask(this,
                            noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                    if (!task.isCached()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (section.hasIconUrl() && section.hasColored()) {
                            Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                        } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                            Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                        }
                    }
                }

                // A non-empty empty_label on the section overrides the default empty-state text.
                if (this.section.empty_label != null && this.section.empty_label.length() > 0) {
                    noItemsMessage.setText(this.section.empty_label);
                }
            }
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_questions_to_speakers;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Not consumed, because the list already follows the query on every keystroke through
        // onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Whitespace-only input counts as no query, so "  " shows the unfiltered list.
        if (s != null && s.trim().length() > 0) {
            searchText = s;
        } else {
            searchText = null;
        }


        updateList();

        return false;
    }
}
