/*
 * Shows a drill-down list of communications inside the navigation-drawer activity. onCreate places
 * the root CommunicationFragment for the current section, and onClickItem either opens a child
 * level for a tapped Category or opens the detail screen for any other item. Each level is pushed
 * on the back stack under TAG_BACK_STACK, and onBackPressed pops levels while more than one
 * remains, clearing the search field each time. Search text is broadcast on the application bus as
 * SearchEvent objects. downloadDocument must run before processTaskFinish sees action 2, because
 * that callback opens the document stored by the download call.
 */
package com.valreren.app.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.fragment.CommunicationFragment;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Section;
import com.valreren.app.utils.FileUtils;

public class CommunicationActivity extends ValrerenDrawerActivity implements CommunicationFragment.CommunicationInterface, SearchView.OnQueryTextListener {

    private static final String TAG_BACK_STACK = "com.valreren.app.activity.CommunicationActivity.TAG_BACK_STACK";
    public static final String TAG_COMMUNICATION_FRAGMENT = "com.valreren.app.activity.CommunicationActivity.TAG_COMMUNICATION_FRAGMENT";
    /**
     * Holds the document from the latest downloadDocument call so the finish callback can open it;
     * a second call before the first download finishes replaces it.
     */
    Document document;
    FragmentManager fm;
    /**
     * While false, onOptionsItemSelected treats the home button as back navigation instead of
     * passing it to the base class.
     */
    Boolean activeDrawer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without granted access the fragment container is left empty.
        if (grantedAccess) {

            fm = getFragmentManager();
            // After recreation the fragment manager restores the existing fragment, so a new root
            // is built only when the container is empty; this avoids stacking a duplicate root
            // level.
            Fragment fragment = fm.findFragmentById(R.id.fragment);
            if (fragment == null) {
                fragment = new CommunicationFragment();
                Section section = getSection();
                Bundle args = new Bundle();
                args.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
                fragment.setArguments(args);
                // The root itself is added to the back stack, so the top level counts as one
                // entry; onBackPressed relies on that count.
                fm.beginTransaction()
                        .add(R.id.fragment, fragment, TAG_COMMUNICATION_FRAGMENT)
                        .addToBackStack(TAG_BACK_STACK)
                        .commit();
            }
        }
    }

    private SearchView searchView;

    private MenuItem searchItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchItem = menu.findItem(R.id.menu_search);
        // The search view exists only once the options menu is built, so it is null until this
        // method has run.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }


    /**
     * @return View content id
     */
    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_communications;
    }

    @Override
    public void onClickItem(Object object) {

        // A Category is another level of the same list, so it gets a new CommunicationFragment
        // with the same section plus the category id as parent; any other object is cast to
        // Communication for the detail intent.
        if (object instanceof Category) {
            Category category = (Category) object;
            Fragment fragment = new CommunicationFragment();
            Section section = getSection();
            Bundle args = new Bundle();
            args.putSerializable("com.valreren.app.fragment.CommunicationFragment.ARG_SECTION", section);
            args.putString("com.valreren.app.fragment.CommunicationFragment.ARG_PARENT", category.id);
            fragment.setArguments(args);
            // replace shows the new level while addToBackStack keeps the previous one restorable;
            // for example, the root plus two category taps leaves three entries, and back returns
            // to the first category.
            fm.beginTransaction()
                    .replace(R.id.fragment, fragment, TAG_COMMUNICATION_FRAGMENT)
                    .addToBackStack(TAG_BACK_STACK)
                    .commit();

            // Clearing and collapsing the search keeps a filter typed at one level from carrying
            // into the next.
            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();

        } else {
            Intent intent = new Intent(this, CommunicationDetailActivity.class);
            intent.putExtra(CommunicationDetailActivity.COMMUNICATION, (Communication) object);
            startActivity(intent);
        }

    }

    @Override
    public void disableDrawer(boolean disable) {

        // disableDrawer(true) turns on the up arrow and hides the drawer indicator;
        // disableDrawer(false) only re-enables the indicator and leaves the home display flags as
        // they were. Nothing changes when there is no action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (disable) {
                actionBar.setDisplayHomeAsUpEnabled(disable);
                actionBar.setDisplayShowHomeEnabled(disable);
            }
            getNavigationFragment().setDrawerIndicatorEnabled(!disable);
            activeDrawer = !disable;
        }
    }

    private NavigationDrawerFragment getNavigationFragment(){

        return (NavigationDrawerFragment)
                mNavigationDrawerFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!activeDrawer) {

            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Example: with the root and one category level the count is 2, so the category level is
        // popped; with only the root entry the count is 1, and the activity handles back itself
        // instead of leaving the container empty.
        if (fm != null && fm.getBackStackEntryCount() > 1) {

            searchView.setQuery("", false);
            searchView.onActionViewCollapsed();

            fm.popBackStack();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submission to the SearchView's default handling; filtering is
        // driven by text changes instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {

        // Every text change is posted as a SearchEvent for bus subscribers to filter on.
        ValrerenApplication.bus.post(new SearchEvent(s));

        return true;
    }

    /**
     * Bus message carrying the current search text; as a non-static inner class, each instance
     * holds a reference to the activity.
     */
    public class SearchEvent {
        String text;

        public SearchEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public void downloadDocument(Document document) {
        this.document = document;
        getApiTaskFragment().downloadDocument(document.url);
    }

    @Override
    protected void processTaskFinish(Integer action, Object api) {

        switch (action) {

            // file download finished
            case 2:
                FileUtils.starActivityFromDocument(this, document);
                break;
        }
    }
}
