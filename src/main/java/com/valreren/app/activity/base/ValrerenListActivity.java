/*
 * Base screen for list sections. onCreate finds or adds the list fragment in R.id.list_fragment,
 * sets the title from the section, pushes any stored tag filter into that fragment and appends the
 * bottom action views. Every onPostResume rebuilds the tag and day filter menus from the tag
 * manager's values for the "section_type" extra. Picking a menu row writes the choice back to the
 * tag manager, redraws the menu and refreshes the attached list. A selected list item opens in
 * R.id.detail_fragment when the layout has that container, and otherwise goes through the
 * subclass's initIntent.
 */
package com.valreren.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ValrerenListFragment;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class ValrerenListActivity extends ValrerenDrawerActivity implements ValrerenListFragment.OnItemSelectedListener {

    /**
     * Set in onCreate, either to the fragment the manager restored or lazily by
     * getObjectListFragment. The menu click handlers reassign it from the fragment manager.
     */
    protected ValrerenListFragment listFragment;

    /**
     * Stays true until initDayMenu has tried once to preselect today. It is kept in the saved
     * state so that this happens only once per activity, even after recreation.
     */
    protected Boolean firstCheckDay = true;

    /**
     * One button of the bottom bar: a string resource, a drawable resource and a click listener.
     * It is an inner class because renderView uses the activity's inflater and resources.
     */
    public class BottomAction {

        int textResource;

        int iconResource;

        View.OnClickListener onClickListener;

        public BottomAction(int textResource, int iconResource, View.OnClickListener onClickListener) {
            this.textResource = textResource;
            this.iconResource = iconResource;
            this.onClickListener = onClickListener;
        }

        /**
         * Inflates a new view with no parent on each call, then sets the text, tints the icon with
         * default_icon_color and attaches the listener. bottomActions adds the result to its
         * container.
         */
        public View renderView() {
            View bottomActionView = getLayoutInflater().inflate(R.layout.part_action_type_1, null);
            ImageView icon = (ImageView) bottomActionView.findViewById(R.id.part_action_type_1_image);
            TextView textView = (TextView) bottomActionView.findViewById(R.id.part_action_type_1_text);
            icon.setImageResource(iconResource);
            textView.setText(textResource);
            Tools.applyColor(icon, getResources().getColor(R.color.default_icon_color));
            bottomActionView.setOnClickListener(onClickListener);
            return bottomActionView;
        }

    }


    /**
     * Will be called when restoring the state
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key as onSaveInstanceState. getBoolean returns false when the key is
        // absent.
        firstCheckDay = savedInstanceState.getBoolean("firstCheckDay");
    }


    /**
     * Will be called when storing the state
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity does not run the today preselection again and
        // overwrite a day the user has already picked.
        outState.putBoolean("firstCheckDay", firstCheckDay);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the list fragment into this
        // container, so looking it up first keeps a second copy from being added.
        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (listFragment == null) {
            // Add the list fragment
            fragmentTransaction.add(R.id.list_fragment, getObjectListFragment());
        }
        fragmentTransaction.commit();
        if (getSection() != null) {
            setTitle(getSection().name);
        }
        // Runs after listFragment is assigned on both paths, so getObjectListFragment hands back
        // this same instance and does not build a new one.
        initFilters();

        bottomActions();
    }

    /**
     * Does nothing when getBottomActions returns null, which is the default. Otherwise each
     * action's view is appended to R.id.bottomActions in list order. The layout params are read
     * and then set back unchanged.
     */
    private void bottomActions() {
        ArrayList<BottomAction> bottomActions = getBottomActions();
        if (bottomActions != null) {
            ViewGroup bottomActionsView = (ViewGroup) findViewById(R.id.bottomActions);
            ViewGroup.LayoutParams layoutParams = bottomActionsView.getLayoutParams();
            bottomActionsView.setLayoutParams(layoutParams);
            for (BottomAction bottomAction : bottomActions) {
                bottomActionsView.addView(bottomAction.renderView());
            }
        }
    }


    /**
     * Subclasses override this to return the actions for the bottom bar. Null means no bar
     * content.
     */
    protected ArrayList<BottomAction> getBottomActions() {
        return null;
    }


    /**
     * Applies the tag manager's active tag for this "section_type" to the list fragment's filter
     * before it loads. If no tag is stored, the fragment keeps its own filters.
     */
    protected void initFilters() {
        // check filters
        String sectionType = getIntent().getStringExtra("section_type");
        String tagSelected = valrerenContext.getTagManager().getActiveTag(sectionType);
        if (tagSelected != null) {
            getObjectListFragment().initTagFilter(tagSelected);
        }
    }

    /**
     * Creates the fragment only once. The subclass's getListFragment supplies the instance, and
     * the arguments carry SECTION_ID and the category id taken from the intent extra.
     * setFragmentArguments can add keys before setArguments is called. getSection() must be
     * non-null here.
     */
    public ValrerenListFragment getObjectListFragment() {
        if (listFragment == null) {
            listFragment = (ValrerenListFragment) getListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SECTION_ID", getSection().id);
            bundle.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
            setFragmentArguments(bundle);
            listFragment.setArguments(bundle);
        }
        return listFragment;
    }


    /**
     * Hook that is empty by default. It runs before setArguments, so any keys added here reach the
     * list fragment.
     */
    protected void setFragmentArguments(Bundle bundle) {
    }


    /**
     * The result must be a ValrerenListFragment, because getObjectListFragment casts it.
     */
    protected abstract Fragment getListFragment();

    /**
     * Create an intent when no detail panel is shown
     *
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    protected abstract void initIntent(AdapterView<?> adapterView, View view, int position, long id);

    /**
     * Populate the arguments for the bundle
     *
     * @param bundle
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    protected abstract void populateArguments(Bundle bundle, AdapterView<?> adapterView, View view, int position, long id);

    /**
     * Return DetailFragment
     */
    protected abstract ValrerenDetailFragment getDetailFragment();

    /**
     * initTagMenu casts the result to TagMenuAdapter, so implementations must return one.
     */
    protected abstract ListAdapter getTagAdapter();

    /**
     * Called on every initDayMenu pass and again for the hasDay check, so it should reflect the
     * current data.
     */
    protected abstract DayMenuAdapter getDaysAdapter();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list_basic;
    }

    /**
     * Both menus are rebuilt on every resume, so they show the tag and day held by the tag
     * manager, which may have changed while the screen was away.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initTagMenu();
        initDayMenu();
    }


    /**
     * Builds the day filter. The menu is shown only when isDaysEnabled is true and the adapter has
     * more than two rows. Each call resets the icon tint, label, adapter and listeners, which lets
     * the click handler call it again to redraw.
     */
    private void initDayMenu() {
        final View dayMenu = findViewById(R.id.day_menu);
        final View dayMenuContainer = findViewById(R.id.active_day_layout);
        final ImageView dayMenuIcon = (ImageView) findViewById(R.id.day_menu_icon);

        // The tint is cleared first, so the icon goes back to the idle filter_icon colour whatever
        // state a previous pass left it in.
        Tools.removeColor(dayMenuIcon);
        Tools.applyColor(dayMenuIcon, getResources().getColor(R.color.filter_icon));

        if (!isDaysEnabled()) dayMenu.setVisibility(View.GONE);
        else {
            dayMenu.setVisibility(View.VISIBLE);
            final View activeTagContainer = findViewById(R.id.active_day_container);
            final TextView activeDay = (TextView) findViewById(R.id.active_day);
            final ListView dayList = (ListView) findViewById(R.id.day_list);

            String sectionType = getIntent().getStringExtra("section_type");
            // The active day is stored as epoch milliseconds. Null means no day filter, which is
            // shown as all_days.
            Long daySelected = valrerenContext.getTagManager().getActiveDay(sectionType);

            if (activeDay != null) {
                if (daySelected != null) {
                    Date daySelectedDate = new Date(daySelected);
                    activeDay.setText(DateHelper.formatDate(this, daySelectedDate, "dd/MM/yyyy", true));
                } else {
                    activeDay.setText(R.string.all_days);
                }
                DayMenuAdapter dayMenuAdapter = getDaysAdapter();
                dayMenuAdapter.setActiveDay(daySelected);
                dayList.setAdapter(dayMenuAdapter);
                // The click handler treats row 0 as no day filter, so with two rows or fewer the
                // menu is hidden.
                if (dayList.getAdapter().getCount() <= 2) {
                    dayMenu.setVisibility(View.GONE);
                }
                // action to apply when click the active day
                activeTagContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the list open or closed and switches the header colours to
                        // match. Both branches set the container height to WRAP_CONTENT so it
                        // re-measures around the list being shown or hidden.
                        if (dayList.getVisibility() == View.VISIBLE) {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                            Tools.removeColor(dayMenuIcon);
                            Tools.applyColor(dayMenuIcon, getResources().getColor(R.color.filter_icon));
                            dayList.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = dayMenuContainer.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dayMenuContainer.setLayoutParams(params);
                        } else {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                            Tools.applyColor(dayMenuIcon, getResources().getColor(R.color.filter_icon_on));
                            dayList.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = dayMenuContainer.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            dayMenuContainer.setLayoutParams(params);
                        }
                    }
                });


                // action to apply when click a day
                dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(dayMenuIcon);

                        Long day;
                        // Row 0 clears the day filter. Any other row's adapter item is the day in
                        // milliseconds.
                        if (position == 0) {
                            day = null;
                        } else {
                            day = (Long) adapterView.getAdapter().getItem(position);
                        }
                        ViewGroup.LayoutParams params = dayMenuContainer.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dayMenuContainer.setLayoutParams(params);
                        dayList.setVisibility(View.GONE);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // Looks the fragment up again so that updateList reaches the one currently
                        // attached to the container.
                        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
                        // Storing the day before initDayMenu runs is what lets the redrawn label
                        // and highlight show the new choice.
                        valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type"), day);
                        initDayMenu();
                        listFragment.updateList();
                    }
                });
            }
            // Runs once, thanks to the saved firstCheckDay. The current time is cut back to local
            // midnight; for example, 14:37:12.500 becomes 00:00:00.000 of the same day. If the
            // adapter has that day, it becomes the active day and the list is refreshed.
            if (firstCheckDay) {
                firstCheckDay = false;
                Date today = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if (getDaysAdapter().hasDay(calendar.getTimeInMillis())) {
                    valrerenContext.getTagManager().setActiveDay(getIntent().getStringExtra("section_type"), calendar.getTimeInMillis());
                    // firstCheckDay is already false at this point, so this nested initDayMenu
                    // call skips the block and does not loop.
                    initDayMenu();
                    getObjectListFragment().updateList();
                }

            }
        }
    }

    /**
     * Builds the tag filter in the same way as initDayMenu. It is shown when isTagsEnabled is true
     * and the adapter has more than one row. The label shows the active tag's name, looked up in
     * the tag repository for AttendeeListActivity and in the tag2 repository for other screens. It
     * falls back to getFilterTagDefaultTitle when no tag is set or the id is not found.
     */
    protected void initTagMenu() {
        final View tagMenu = findViewById(R.id.tag_menu);
        final View tagMenuContainer = findViewById(R.id.active_tag_layout);
        final ImageView tagMenuIcon = (ImageView) findViewById(R.id.tag_menu_icon);

        Tools.removeColor(tagMenuIcon);
        Tools.applyColor(tagMenuIcon, getResources().getColor(R.color.filter_icon));

        if (!isTagsEnabled()) tagMenu.setVisibility(View.GONE);
        else {
            tagMenu.setVisibility(View.VISIBLE);
            final View activeTagContainer = findViewById(R.id.active_tag_container);
            final TextView activeTag = (TextView) findViewById(R.id.active_tag);
            final ListView tagList = (ListView) findViewById(R.id.tag_list);

            String sectionType = getIntent().getStringExtra("section_type");
            String tagSelected = valrerenContext.getTagManager().getActiveTag(sectionType);

            if (activeTag != null) {
                if (tagSelected != null) {
                    final TagMenuAdapter.TagMenuAdapterInterface tag;
                    if (this instanceof AttendeeListActivity) {
                        tag = (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTagRepository().findOneById(tagSelected);
                    } else {
                        tag = (TagMenuAdapter.TagMenuAdapterInterface) valrerenContext.getDatabaseManager().getTag2Repository().findOneById(tagSelected);
                    }
                    activeTag.setText(tag != null ? tag.getName() : getFilterTagDefaultTitle());
                } else {
                    activeTag.setText(getFilterTagDefaultTitle());
                }
                final TagMenuAdapter tagMenuAdapter = (TagMenuAdapter) getTagAdapter();
                tagMenuAdapter.setActiveTag(tagSelected);
                tagList.setAdapter(tagMenuAdapter);
                // Row 0 means no tag filter, so a single row leaves nothing to choose and the menu
                // is hidden.
                if (tagList.getAdapter().getCount() <= 1) {
                    tagMenu.setVisibility(View.GONE);
                }
                // action to apply when click the active tag
                activeTagContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same open and close toggle as the day menu, with WRAP_CONTENT reapplied
                        // so the container resizes.
                        if (tagList.getVisibility() == View.VISIBLE) {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                            Tools.removeColor(tagMenuIcon);
                            Tools.applyColor(tagMenuIcon, getResources().getColor(R.color.filter_icon));
                            tagList.setVisibility(View.GONE);
                            ViewGroup.LayoutParams params = tagMenuContainer.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tagMenuContainer.setLayoutParams(params);
                        } else {
                            activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background_on));
                            Tools.applyColor(tagMenuIcon, getResources().getColor(R.color.filter_icon_on));
                            tagList.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams params = tagMenuContainer.getLayoutParams();
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tagMenuContainer.setLayoutParams(params);
                        }
                    }
                });


                // action to apply when click a tag
                tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        activeTagContainer.setBackgroundColor(getResources().getColor(R.color.filter_background));
                        Tools.removeColor(tagMenuIcon);

                        final TagMenuAdapter.TagMenuAdapterInterface tag;
                        // Row 0 clears the filter by removing "FILTER_TYPE_TAG" from the
                        // fragment's filters. Any other row applies that tag's id through
                        // initTagFilter.
                        if (position == 0) {
                            tag = null;
                        } else {
                            tag = (TagMenuAdapter.TagMenuAdapterInterface) adapterView.getAdapter().getItem(position);
                        }
                        if (tag != null) {
                            getObjectListFragment().initTagFilter(tag.getId());
                        } else {
                            getObjectListFragment().filters.remove("FILTER_TYPE_TAG");
                        }
                        ViewGroup.LayoutParams params = tagMenuContainer.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        tagMenuContainer.setLayoutParams(params);
                        tagList.setVisibility(View.GONE);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        listFragment = (ValrerenListFragment) fragmentManager.findFragmentById(R.id.list_fragment);
                        // Null is stored when there is no tag or it has no id. initTagMenu and
                        // initFilters then treat the section as unfiltered.
                        if (tag != null && tag.getId() != null) {
                            valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type"), tag.getId());
                        } else {
                            valrerenContext.getTagManager().setActiveTag(getIntent().getStringExtra("section_type"), null);
                        }
                        initTagMenu();
                        listFragment.updateList();
                    }
                });
            }
        }
    }

    /**
     * Subclasses can override this to change the label shown when no tag is active.
     */
    protected String getFilterTagDefaultTitle() {
        return getString(R.string.filter_tags_title);
    }


    /**
     * The check depends on whether the current layout has a detail container. With one, the item
     * is shown in the same screen; without one, the subclass starts its own screen through
     * initIntent.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        View viewDetailFragment = findViewById(R.id.detail_fragment);
        if (viewDetailFragment != null) initDetail(adapterView, view, position, id);
        else initIntent(adapterView, view, position, id);
    }

    /**
     * Builds a new detail fragment for each selection. populateArguments runs first, so a
     * section_id or category key it sets is overwritten by the values put after it. The fragment
     * is added if the container is empty and replaced otherwise, then committed.
     */
    protected void initDetail(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        populateArguments(bundle, adapterView, view, position, id);
        bundle.putString("section_id", getSection().id);
        bundle.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));

        ValrerenDetailFragment speakerDetailFragment = getDetailFragment();
        speakerDetailFragment.setArguments(bundle);

        if (fragment == null) {
            fragmentTransaction.add(R.id.detail_fragment, speakerDetailFragment);
        } else {
            fragmentTransaction.replace(R.id.detail_fragment, speakerDetailFragment);
        }
        fragmentTransaction.commit();
    }


    /**
     * section_id is put on the intent only when the activity has a section.
     */
    protected Intent getDetailIntent(Activity activity, Class<?> detailActivityClass) {
        Intent intent = new Intent(activity, detailActivityClass);
        if (getSection() != null) {
            intent.putExtra("section_id", getSection().id);
        }
        return intent;
    }


    /**
     * Uses the same test as onItemSelected: a layout with R.id.detail_fragment counts as
     * multi-panel.
     */
    protected boolean isMultiPanel() {
        View view = findViewById(R.id.detail_fragment);
        return view != null;
    }

    /**
     * Returns whatever the manager has attached, or null. Unlike getObjectListFragment, it never
     * creates or caches a fragment.
     */
    protected ValrerenListFragment retrieveAttachedListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        return (ValrerenListFragment) fragment;
    }
}
