/*
 * Shows, for one section of the current event, the subcategories and communications under a single
 * parent category in one list. The parent comes from the arguments; without one, the section's
 * first category is used and the drawer stays enabled, otherwise the drawer is disabled. getItems
 * builds the default list: categories matched by SectionFilter, then that parent's communications.
 * While resumed, a bus listener answers search events, searching the whole section for non-blank
 * text and rebuilding the default list for blank text. Item clicks and the drawer choice are
 * handed to the host activity, which must implement CommunicationInterface. A data set observer
 * keeps the "no items" message in step with the adapter.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.adapter.CommunicationAdapter;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Section;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class CommunicationFragment extends Fragment {

    public static final String ARG_SECTION = "com.valreren.app.fragment.CommunicationFragment.ARG_SECTION";
    public static final String ARG_PARENT = "com.valreren.app.fragment.CommunicationFragment.ARG_PARENT";

    private static final String SEARCH_FILTER =
            "com.valreren.app.fragment.CommunicationFragment.SEARCH_FILTER";
    private static final String CATEGORY_SECTION_FILTER =
            "com.valreren.app.fragment.CommunicationFragment.CATEGORY_SECTION_FILTER";

    AppEvent appEvent;
    Section section;
    String parent;
    Boolean disableDrawer;
    TextView noItemsMessage;
    CommunicationAdapter communicationAdapter;


    /**
     * These initialisers run at construction, so the ValrerenContext singleton and its database
     * manager must already be ready whenever the fragment is created, including re-creation by the
     * system.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    CategoryRepository categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
    CommunicationRepository communicationRepository = valrerenContext.getDatabaseManager().getCommunicationRepository();

    Listener listener = new Listener();

    /**
     * The public no-argument constructor lets Android re-create the fragment; disableDrawer is set
     * again in onCreateView.
     */
    public CommunicationFragment(){
        this.disableDrawer = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause.
        ValrerenApplication.bus.register(listener);
    }

    @Override
    public void onPause() {
        super.onPause();
        ValrerenApplication.bus.unregister(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communication, container, false);

        appEvent = valrerenContext.getCurrentAppEvent();
        section = (Section) getArguments().getSerializable(ARG_SECTION);
        parent = getArguments().getString(ARG_PARENT);

        // With no parent argument the fragment acts as a section's entry page, starting at its
        // first category with the drawer on; a given parent means drill-down, so the drawer is
        // off.
        if(parent==null){
            Category firstCategory = categoryRepository.findFirstCategory(appEvent.id, section);
            parent = firstCategory.id;
            disableDrawer = false;
        }else{
            disableDrawer = true;
        }

        // The activity title is the parent category's title, looked up by id.
        setTitle(parent);

        ListView listView = (ListView) view.findViewById(R.id.communicationsList);
        noItemsMessage = (TextView) view.findViewById(R.id.no_items_message);
        communicationAdapter = new CommunicationAdapter(getActivity());
        ArrayList<Object> elements = getItems();
        communicationAdapter.setItems(elements);
        // Runs on every notifyDataSetChanged, so search results also refresh the empty-list
        // message.
        communicationAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            @SuppressLint("StringFormatMatches")
            public void onChanged() {
                super.onChanged();
                updateNoItemsMessage();
            }
        });
        listView.setAdapter(communicationAdapter);
        // The host activity must implement CommunicationInterface or this cast fails; the clicked
        // object may be a category or a communication.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CommunicationInterface)getActivity()).onClickItem(parent.getItemAtPosition(position));
            }
        });

        // Called once directly, since the observer only reacts to later changes.
        updateNoItemsMessage();

        return view;
    }

    private ArrayList<Object> getItems(){
        HashMap<String,Filter> filters = new HashMap<String, Filter>();
        // The filter limits categories to this section and to children of the current parent.
        filters.put(CATEGORY_SECTION_FILTER,new SectionFilter(section,parent));
        ArrayList<Object> categories = (ArrayList) categoryRepository.getAllByFilter(appEvent.id,filters);
        Collection communications = (Collection) communicationRepository.findAllByCategory(parent, section, appEvent);
        // Communications are appended after the categories, so subcategories always appear above
        // communications.
        categories.addAll(communications);
        return categories;
    }

    /**
     * An empty adapter shows the message with the section name formatted into it; any item hides
     * it with GONE.
     */
    @SuppressLint("StringFormatMatches")
    private void updateNoItemsMessage() {
        if (communicationAdapter.getCount() > 0) {
            noItemsMessage.setVisibility(View.GONE);
        } else {
            noItemsMessage.setVisibility(View.VISIBLE);
            noItemsMessage.setText(String
                    .format(getString(R.string.no_items_info), section.name));
        }
    }

    /**
     * Runs after onCreateView, so disableDrawer already reflects whether a parent was passed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((CommunicationInterface)getActivity()).disableDrawer(disableDrawer);
    }

    private void setTitle(String categoryId){
        Category category = (Category) categoryRepository.findOneById(categoryId);
        getActivity().setTitle(category.title);
    }

    private class Listener {

        /**
         * Whitespace-only text counts as empty and restores the default list, re-queried for the
         * current parent; otherwise the search covers the whole section regardless of parent.
         */
        @Subscribe
        public void onSearchEvent(CommunicationActivity.SearchEvent event) {
            String search = event.getText();
            ArrayList<Object> categories = null;
            if (search != null && search.trim().length() > 0) {
                categories = (ArrayList) communicationRepository.search(appEvent.id, section,search);
            }else{
                categories = getItems();
            }
            communicationAdapter.setItems(categories);
            communicationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Static nested filter that only adds WHERE conditions; its query-builder variant adds no
     * joins.
     */
    private static class SectionFilter extends Filter {

        Section section;
        String parent;

        public SectionFilter(Section section, String parent){
            this.section = section;
            this.parent = parent;
        }

        @Override
        public String getValue() {
            return null;
        }

        /**
         * Each condition is chained with and() onto whatever the repository already put in the
         * Where; a null parent selects top-level categories through isNull.
         */
        @Override
        public void applyFilter(Where where) throws SQLException {
            where.and().eq("sectionId", section.id);
            if(parent!=null){
                where.and().eq("parent",parent);
            }else{
                where.and().isNull("parent");
            }
        }

        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {

        }
    }

    /**
     * Contract the host activity fulfils: handling a tapped list item and turning the navigation
     * drawer off or on.
     */
    public interface CommunicationInterface{
        void onClickItem(Object communication);
        void disableDrawer(boolean value);
    }
}
