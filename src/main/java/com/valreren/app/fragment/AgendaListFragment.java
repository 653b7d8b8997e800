/*
 * Shows an event's agenda items grouped by day and switches between the full agenda and a "my
 * agenda" list. The showMyAgenda flag chooses the filters that updateList passes to the agenda
 * repository, whether search is offered, the empty-list message, and the colours of the two bottom
 * buttons. The flag is saved in onSaveInstanceState, read back in onViewStateRestored and applied
 * again in onResume through showMyAgenda or hideMyAgenda. Each of those restyles the buttons,
 * shows or hides the filters and reloads the list. A long press on an item toggles it as a
 * favourite, asking for confirmation first when the favourite manager reports an overlap.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.AgendaListAdapter;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.filter.Filter;
import com.valreren.app.filter.MyAgendaFilter;
import com.valreren.app.filter.SearchFilter;
import com.valreren.app.filter.Tag2Filter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AgendaListFragment extends ValrerenListFragment {

    ViewGroup bottomActions;

    View buttonAgenda;
    View buttonMyAgenda;

    /**
     * Boxed Boolean that starts false, so the full agenda is shown until the buttons or a restored
     * state change it.
     */
    Boolean showMyAgenda = false;

    /**
     * Bundle key under which the current mode survives recreation.
     */
    private static final String SHOW_MY_AGENDA = "com.valreren.app.fragment.AgendaListFragment.SHOW_MY_AGENDA";

    @Override
    protected boolean hasSearch() {
        // Search is only offered in full agenda mode, because the my-agenda query ignores the
        // shared filter map.
        return !showMyAgenda;
    }

    @Override
    public void initTagFilter(String tagSelected) {
        // Stored under "FILTER_TYPE_TAG", so a new tag replaces the previous one, and updateList
        // sends it to the repository only in full agenda mode.
        this.filters.put("FILTER_TYPE_TAG", new Tag2Filter(this.valrerenContext.getDatabaseManager().getTag2AgendaItemRepository(), tagSelected));
    }

    @Override
    protected Filter getQueryFilter(String textSearch) {
        return new SearchFilter(textSearch);
    }

    @Override
    public void updateList() {

        // The section type from the activity intent selects the active day. A null or 0 result
        // means no day restriction.
        String sectionId = this.getActivity().getIntent().getStringExtra("section_type");
        Long day = this.valrerenContext.getTagManager().getActiveDay(sectionId);
        ArrayList<AgendaItem> agendaItems;

        // Drops any "FILTER_CUSTOM" entry left in the shared map, so the full-agenda query never
        // carries it. The my-agenda query builds its own map instead.
        if (this.filters.containsKey("FILTER_CUSTOM")) {
            this.filters.remove("FILTER_CUSTOM");
        }

        if (showMyAgenda) {

            // Uses a fresh map holding only MyAgendaFilter, so search and tag filters in
            // this.filters have no effect in this mode.
            agendaItems = this.valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(this.valrerenContext.getCurrentAppEvent().id, new HashMap<String, Filter>() {
                {
                    put("FILTER_CUSTOM", new MyAgendaFilter());
                }
            });
        } else {
            agendaItems = this.valrerenContext.getDatabaseManager().getAgendaRepository().getAllByFilter(this.valrerenContext.getCurrentAppEvent().id, filters);
        }

        // Unchecked cast. Each grouped entry is placed in the day window by its getDateToCompare
        // value.
        List<DatableComparator> items = (List<DatableComparator>) valrerenContext.getAgendaItemManager().groupInDays(agendaItems);
        List<DatableComparator> finalItems = new ArrayList<DatableComparator>();

        if (!showMyAgenda) {

            if (day != null && day != 0) {

                // Keep only the items that fall within the active day
                for (DatableComparator item : items) {

                    // The calendar is rebuilt for each item because the add below changes it in
                    // place. With day set to some midnight, an item is kept when its date is at or
                    // after that midnight and before the same time one calendar day later.
                    Calendar gregorianCalendar = new GregorianCalendar();
                    gregorianCalendar.setTime(new Date(day));

                    if (item.getDateToCompare().compareTo(gregorianCalendar.getTime()) >= 0) {

                        gregorianCalendar.add(Calendar.DATE, 1);

                        if (item.getDateToCompare().compareTo(gregorianCalendar.getTime()) < 0) {
                            finalItems.add(item);
                        }
                    }
                }


            } else {
                // No active day, so every grouped entry is shown.
                finalItems = items;
            }
        } else {
            finalItems = items;
        }

        ((BaseListAdapter) baseListAdapter).setItems(finalItems);
        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
    }

    @Override
    protected ListAdapter getAdapter() {
        // The category id comes from the fragment arguments, so the arguments must be set before
        // the adapter is created.
        String categotyId = this.getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID");
        return new AgendaListAdapter(this.getActivity(), categotyId, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Looked up in the activity layout, not in this fragment's view. When the config flag is
        // off the bar is hidden, but the buttons are still added because show and hide use them.
        this.bottomActions = (ViewGroup) this.getActivity().findViewById(R.id.bottomActions);

        if (!this.valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
            this.bottomActions.setVisibility(View.GONE);
        }

        this.bottomActions.addView(this.renderAgendaButtons());

        // Returning true consumes the long press, so no normal item click follows it.
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {

                if (valrerenContext.getConfigBoolean("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
                    Object item = parent.getItemAtPosition(position);

                    if (item instanceof AgendaItem) {

                        final String itemId = ((AgendaItem) item).id;

                        // Only adding is checked for overlap. Removing an existing favourite
                        // toggles it directly.
                        if (!valrerenContext.getFavouriteManager().isFavourite("agenda_item", itemId)) {
                            if (!valrerenContext.getFavouriteManager().isAgendaItemOverlap((AgendaItem) item)) {
                                valrerenContext.getFavouriteManager().toggleFavourite(itemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                            } else {
                                warningToAddFavourite((AgendaItem) item);
                            }
                        } else {
                            valrerenContext.getFavouriteManager().toggleFavourite(itemId, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        }
                        // Reloads even when the overlap dialog is still open. The dialog's confirm
                        // path only redraws the adapter's current items.
                        updateList();
                    }
                }
                return true;
            }
        });
        return view;
    }

    @SuppressLint("StringFormatMatches")
    private void warningToAddFavourite(final AgendaItem item) {
        // The message is formatted with the section name. The positive button, labelled with
        // R.string.add, toggles the favourite, and the negative one does nothing.
        UITools.alertUser(this.getActivity(),
                String.format(getString(R.string.my_agenda_coincident_item), getSection().name),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valrerenContext.getFavouriteManager().toggleFavourite(item.id, "agenda_item", valrerenContext.getCurrentAppEvent().id);
                        ((BaseListAdapter) baseListAdapter).notifyDataSetChanged();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, getString(R.string.add));
    }

    /**
     * Keeps both button views in fields, because showMyAgenda and hideMyAgenda restyle them later.
     * Those methods therefore need this to have run in onCreateView first.
     */
    private View renderAgendaButtons() {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View buttons = inflater.inflate(R.layout.agenda_buttons, null);

        this.buttonMyAgenda = buttons.findViewById(R.id.myAgendaButton);

        TextView spanOne = (TextView) this.buttonMyAgenda.findViewById(R.id.myAgendaText);
        spanOne.setText(this.getTitleMyAgenda());

        this.buttonMyAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMyAgenda();
            }
        });

        this.buttonAgenda = buttons.findViewById(R.id.agendaButton);

        TextView spanTwo = (TextView) this.buttonAgenda.findViewById(R.id.agendaText);
        spanTwo.setText(this.getTitleAgenda());

        this.buttonAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMyAgenda();
            }
        });

        return buttons;
    }

    private String getTitleAgenda() {
        return this.getSection().name;
    }

    @SuppressLint("StringFormatMatches")
    private String getTitleMyAgenda() {
        // The my-agenda title is the section name formatted into the my_agenda string.
        return String.format(getString(R.string.my_agenda), getSection().name);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    protected String getNoItemsMessage() {

        // Full agenda mode keeps the base message. My-agenda mode names the section in its own
        // text.
        if (!showMyAgenda) {
            return super.getNoItemsMessage();
        } else {

            return String.format(
                    getString(R.string.my_agenda_no_items_info_android),
                    this.getSection().name);
        }
    }

    private void hideMyAgenda() {

        this.getActivity().setTitle(this.getTitleAgenda());

        this.showMyAgenda = false;

        // The my-agenda button is dimmed (final_color_1 background, theme_ui_color text and icon)
        // and the agenda button is highlighted with the reverse. showMyAgenda swaps these colours.
        this.buttonMyAgenda.setBackgroundColor(this.getResources().getColor(R.color.final_color_1));
        ((TextView) this.buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(this.getResources().getColor(R.color.theme_ui_color));

        Tools.applyColor(
                ((ImageView) this.buttonMyAgenda.findViewById(R.id.myAgendaImage)),
                this.getResources().getColor(R.color.theme_ui_color));

        this.buttonAgenda.setBackgroundColor(this.getResources().getColor(R.color.theme_ui_color));
        ((TextView) this.buttonAgenda.findViewById(R.id.agendaText)).setTextColor(this.getResources().getColor(R.color.final_color_1));

        Tools.applyColor(
                ((ImageView) this.buttonAgenda.findViewById(R.id.agendaImage)),
                this.getResources().getColor(R.color.final_color_1));

        // Filters are shown again before the reload, so the full list uses the current search and
        // tag filters.
        this.showFilters();

        this.updateList();
    }

    private void showMyAgenda() {

        this.getActivity().setTitle(this.getTitleMyAgenda());

        this.showMyAgenda = true;

        this.buttonMyAgenda.setBackgroundColor(this.getResources().getColor(R.color.theme_ui_color));
        ((TextView) this.buttonMyAgenda.findViewById(R.id.myAgendaText)).setTextColor(this.getResources().getColor(R.color.final_color_1));

        Tools.applyColor(
                ((ImageView) this.buttonMyAgenda.findViewById(R.id.myAgendaImage)),
                this.getResources().getColor(R.color.final_color_1));

        this.buttonAgenda.setBackgroundColor(this.getResources().getColor(R.color.final_color_1));
        ((TextView) this.buttonAgenda.findViewById(R.id.agendaText)).setTextColor(this.getResources().getColor(R.color.theme_ui_color));

        Tools.applyColor(
                ((ImageView) this.buttonAgenda.findViewById(R.id.agendaImage)),
                this.getResources().getColor(R.color.theme_ui_color));

        // Hides the filter controls, since the my-agenda query does not use them.
        this.hideFilters();

        this.updateList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // onViewStateRestored runs before onResume, so the restored flag decides which mode is
        // reapplied here. That sets the title, the button colours and the list to match it.
        if (this.showMyAgenda) {
            this.showMyAgenda();
        } else {
            this.hideMyAgenda();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_MY_AGENDA, this.showMyAgenda);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // On first creation the bundle is null, so the flag keeps its default of false.
        if (savedInstanceState != null) {
            this.showMyAgenda = savedInstanceState.getBoolean(SHOW_MY_AGENDA);
        }
    }
}
