/*
 * Abstract base for searchable, filterable list screens. onCreateView installs the subclass
 * adapter, click and long-click handling, and an observer that shows an empty-state message and
 * icon whenever the adapter has no items. Filters live in a map keyed by the FILTER_TYPE_*
 * constants. Search changes and onResume update that map and then call the subclass's updateList,
 * which reloads the adapter from it. A long press starts a contextual action mode for
 * multi-selection; while it is open, taps toggle selection instead of reaching the host activity's
 * OnItemSelectedListener.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SelectableListAdapterInterface;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.filter.CategoryFilter;
import com.valreren.app.filter.Filter;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import net.sf.junidecode.Junidecode;

public abstract class ValrerenListFragment extends ValrerenBaseFragment implements SearchView.OnQueryTextListener {
    public static final String FILTER_CUSTOM = "FILTER_CUSTOM";
    public static final String FILTER_TYPE_DAY = "FILTER_TYPE_DAY";
    public static final String FILTER_TYPE_TAG = "FILTER_TYPE_TAG";
    public static final String FILTER_TYPE_QUERY = "FILTER_TYPE_QUERY";
    public static final String FILTER_TYPE_CATEGORY = "FILTER_TYPE_CATEGORY";
    public static final String SECTION_ID = "SECTION_ID";
    public static final String FILTER_TYPE_SURVEY_IN_DATE = "FILTER_TYPE_SURVEY_IN_DATE";

    protected View tagsContainerView;
    protected View dayContainerView;
    protected ListView listView;
    /**
     * Holds the same adapter the ListView received; subclasses cast it to BaseListAdapter when
     * reloading.
     */
    ListAdapter baseListAdapter;

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected OnItemSelectedListener listener;
    /**
     * The last text typed in the search box, kept so onResume can re-apply the query filter.
     */
    public String textSearch = "";
    /**
     * Holds at most one filter per key; put replaces the earlier filter of that type.
     */
    public HashMap<String, Filter> filters = new HashMap<>();
    MenuItem searchItem;
    SearchView searchView;
    /**
     * Cache filled lazily by getSection.
     */
    Section section;
    /**
     * Non-null only while the contextual action mode is open. It is set on a long press and
     * cleared in onDestroyActionMode.
     */
    ActionMode mActionMode = null;

    /**
     * Called after cab_menu is inflated so subclasses can adjust its items.
     */
    protected void configureCABMenu(Menu menu){}

    private int getCabMenuResource(){
        return R.menu.cab_menu;
    }

    @Override
    @SuppressLint("WrongViewCast")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_basic, container, false);

        listView = (ListView) view.findViewById(R.id.valreren_list_basic);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(getOnItemClickListener());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // While a mode is already open, the press is not consumed and no second mode
                // starts.
                if(mActionMode != null)
                    return false;
                Object clicked = arg0.getItemAtPosition(pos);
                // Only IdInterface items can start a selection; any other row leaves the press
                // unconsumed.
                if(clicked instanceof IdInterface){
                    Adapter adapter = arg0.getAdapter();
                    if(adapter instanceof SelectableListAdapterInterface){
                        ((SelectableListAdapterInterface)adapter).selectItemCabHasMapClear();
                        // Start the CAB using the ActionMode.Callback defined below
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        //set multiselection
                        ((SelectableListAdapterInterface)adapter).toggleSelectItemCab((IdInterface)clicked);
                        updateCabTitle();
                        // Here I need to also notify the adapter, so we mark the items
                        ((BaseAdapter)adapter).notifyDataSetChanged();
                    }
                    // The press counts as consumed even when the adapter cannot select, in which
                    // case no mode starts.
                    return true;
                }
                return false;
            }
        });

        baseListAdapter = listView.getAdapter();
        TextView noItemTextMessages = (TextView) view.findViewById(R.id.no_items_message);
        final CustomImageView noitemImage = (CustomImageView) view.findViewById(R.id.no_items_icon);
        // The empty-state logic is only wired when the layout has the message view; the icon view
        // is used alongside it without a check.
        if (noItemTextMessages !=null) {

            // Runs on every notifyDataSetChanged: a positive count hides the empty views, and zero
            // shows them and picks an icon.
            baseListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (baseListAdapter.getCount () > 0) {
                        noItemTextMessages.setVisibility(View.GONE);
                        noitemImage.setVisibility(View.GONE);
                    } else {
                        noItemTextMessages.setVisibility(View.VISIBLE);
                        noitemImage.setVisibility(View.VISIBLE);

                        getSection();
                        if (section != null){
                            // Built-in icon names map to drawable resources. Any other icon is
                            // fetched from iconUrl and cached per current event id, or null when
                            // no event is set.
                            if (Section.iconResources.containsKey(section.icon)) { //este se usa si el icono es uno de los preestablecido (nombre) y no vino por la API
                                noitemImage.setImageResource(Section.iconResources.get(section.icon));
                                noitemImage.applyColor();

                            } else {

                                BitmapCacheTask task = new BitmapCacheTask(getActivity(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent() == null ? null : valrerenContext.getCurrentAppEvent().id);

                                if (!task.isCached()) {
                                    // The thread-pool executor runs the download in parallel
                                    // instead of queuing it behind other serial AsyncTasks.
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //si no esta cacheada la descargo
                                } else {
                                    // On a cached icon, a section with an icon URL is tinted only
                                    // if marked coloured. Otherwise the dashboard colour applies
                                    // when the config flag is on and the icon is not
                                    // "icon_type_custom".
                                    if (section.hasIconUrl ()) {
                                        if (section.hasColored ())
                                            Tools.applyColor (noitemImage, getResources().getColor (R.color.info_text_color)); //si esta cacheada le aplico el color de texto informativo
                                    } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                        Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor)); //le aplico el color del dashboard, solo si el icono no es custom
                                    }
                                }
                            }
                        }


                        // The message is recomputed each time the list becomes empty, so
                        // subclasses can override it.
                        noItemTextMessages.setText (getNoItemsMessage ());
                    }
                }
            });
        }

        tagsContainerView     = getActivity().findViewById(R.id.active_day_layout);
        dayContainerView      = getActivity().findViewById(R.id.active_tag_layout);

        return view;
    }

    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage(){
        // Prefers the section's own empty label. Otherwise it formats no_items_info with the
        // section name; for example, a section named "Speakers" with an empty label goes through
        // the formatted string. With no section it returns "".
        Section currentSection = getSection();
        if(currentSection != null){
            if(currentSection.empty_label != null && currentSection.empty_label.length() > 0){
                return currentSection.empty_label;
            }else{
                return String.format(getString(R.string.no_items_info), currentSection.name);
            }
        }
        return "";
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnItemSelectedListener, or attaching fails with
        // ClassCastException.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet OnItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, nothing is added and super is skipped, so the list's menu
        // stays hidden. hideFilters and showFilters call invalidateOptionsMenu to rebuild it.
        if (!drawerIsOpen()) {
            if (hasSearch()) {
                inflater.inflate(R.menu.menu_search, menu);

                searchItem = menu.findItem(R.id.menu_search);
                searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
                // Listener and styling are only applied when the action view was created.
                if (searchView != null) {
                    searchView.setOnQueryTextListener(this);
                    final EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
                    searchEditText.setTextColor(Color.WHITE);
                    searchEditText.setHintTextColor(Color.WHITE);

                    // Sets the private cursor drawable field by reflection. Any failure is
                    // ignored, and the cursor keeps its default look.
                    try {
                        Field cursorDrawableRes =
                                TextView.class.getDeclaredField("mCursorDrawableRes");
                        cursorDrawableRes.setAccessible(true);
                        cursorDrawableRes.set(searchEditText, R.drawable.color_cursor_search);
                    } catch (Exception ignored) {}
                }

                // The submenu is only considered when search is enabled, since this check is
                // nested inside that branch.
                if (hashSubMenu()){
                    MenuItem submenu = menu.findItem(R.id.options);
                    submenu.setVisible(true);
                    onCreateOptionsMenuSubmenuCustom(menu, submenu);
                }
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }
    protected void onCreateOptionsMenuSubmenuCustom (Menu menu, MenuItem submenu) {}

    protected boolean hashSubMenu(){
        return false;
    }

    abstract protected ListAdapter getAdapter();
    protected abstract boolean hasSearch();
    protected abstract Filter getQueryFilter(String textSearch);
    public abstract void updateList();
    public abstract void initTagFilter(String filter);

    /**
     * Returns false when the fragment is detached or the host is not a drawer activity.
     */
    private boolean drawerIsOpen() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof ValrerenDrawerActivity)
            return ((ValrerenDrawerActivity)activity).isOpen();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume ();
        // Re-applies the last search, transliterated, so the list matches the search box after
        // returning to the screen.
        if(!textSearch.isEmpty()){
            filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }

        // getArguments must be non-null; a missing category id adds no category filter.
        final String categoryId = getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", null);
        if(categoryId != null){
            filters.put(ValrerenListFragment.FILTER_TYPE_CATEGORY, new CategoryFilter(categoryId));
        }

        // Reloads the list on every resume, with the filters as rebuilt above.
        updateList();
        if(firstTimeFragmentCreated){
            AppEvent event = valrerenContext.getCurrentAppEvent();
            // Only on the first creation. This needs getSection to find the section for
            // SECTION_ID, and the section is cached after the first call.
            FlurryTools.pageLogEvent(getFlurryName(), FlurryTools.getParams(getSection().id,getSection().type,getSection().name, event != null ? event.id : null));
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Clearing focus dismisses the keyboard; returning false keeps the SearchView's default
        // submit handling.
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        textSearch = s;
        // An empty query removes the filter rather than storing an empty one. The list reloads on
        // every keystroke.
        if (s.isEmpty()) {
            filters.remove(ValrerenListFragment.FILTER_TYPE_QUERY);
            searchView.clearFocus();
        } else {
            // The text is transliterated to ASCII before filtering, e.g. accented letters match
            // their plain forms; onResume does the same.
            filters.put(ValrerenListFragment.FILTER_TYPE_QUERY, getQueryFilter(Junidecode.unidecode(textSearch)));
        }

        updateList();

        return false;
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener(){
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(mActionMode == null) {
                    // Without an open mode, the tap goes to the host activity.
                    listener.onItemSelected(parent, v, position, id);
                }else{
                    // con el menu contextual activo, el click alterna la seleccion
                    Object clicked = parent.getAdapter().getItem(position);
                    Adapter adapter = parent.getAdapter();
                    // Rows that are not IdInterface are ignored. Toggling a second item, for
                    // example, makes the title "2 items".
                    if(clicked instanceof IdInterface && adapter instanceof SelectableListAdapterInterface){
                        ((SelectableListAdapterInterface)adapter).toggleSelectItemCab((IdInterface)clicked);
                        updateCabTitle();
                        ((BaseAdapter)adapter).notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Only onItemSelected is called in this class.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id);
        boolean isTagsEnabled();
        boolean isDaysEnabled();
    }

    //**************** CONTEXTUAL

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            // Inflates the shared CAB menu, then lets subclasses hide or change items;
            // FavouriteListFragment hides the first one.
            inflater.inflate(getCabMenuResource(), menu);
            configureCABMenu(menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Ids not matched by a case reach the default branch and return false, leaving the
            // click unhandled.
            switch (item.getItemId()) {
                default:
                    return false;
                case R.id.action_add_favourite:
                    ((SelectableListAdapterInterface)listView.getAdapter()).addSelectedToFavourite();
                    clear();
                    mode.finish(); // Action picked, so close the CAB
                    updateList();
                    return true;
                case R.id.action_remove_favourite:
                    ((SelectableListAdapterInterface)listView.getAdapter()).removeSelectedToFavourite();
                    clear();
                    mode.finish(); // Action picked, so close the CAB
                    updateList();
                    return true;
            }
        }

        // Empties the selection, redraws the rows and refreshes the title. The title refresh does
        // nothing once mActionMode is null.
        private void clear(){
            ((SelectableListAdapterInterface)listView.getAdapter()).selectItemCabHasMapClear();
            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
            updateCabTitle();
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulled before clear, so updateCabTitle skips setTitle and taps go back to opening
            // items.
            mActionMode = null;
            clear();
        }
    };

    private void updateCabTitle(){
        if(mActionMode != null) {
            // For example, three selected items give the title "3 items".
            mActionMode.setTitle(((SelectableListAdapterInterface)listView.getAdapter()).getCountSelected() +" items");
        }
    }

    //*** FLURRY
    /**
     * path to flurry
     */

    protected String getFlurryName(){
        // Depends on getSection finding a section for SECTION_ID.
        return getSection().type;
    }


    /**
     * Scans all sections linearly, and the last id match wins. A miss is not cached, so the next
     * call scans again.
     */
    protected Section getSection(){
        if(section == null) {
            List<Section> sections = valrerenContext.getSectionManager().getAllSections();
            for (Section sectionItem : sections) {
                if (sectionItem.id.equals(getArguments().getString(ValrerenListFragment.SECTION_ID))) {
                    section = sectionItem;
                }
            }
        }
        return section;
    }

    protected void hideFilters(){
        // Both containers come from the host activity's layout and are toggled together.
        tagsContainerView.setVisibility(View.GONE);
        dayContainerView.setVisibility(View.GONE);
        // Drops the query filter without reloading the list; the next updateList shows the change.
        filters.remove(FILTER_TYPE_QUERY);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Does not restore the query filter that hideFilters removed.
     */
    protected void showFilters(){
        tagsContainerView.setVisibility(View.VISIBLE);
        dayContainerView.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }
}
