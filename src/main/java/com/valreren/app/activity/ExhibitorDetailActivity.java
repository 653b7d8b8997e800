/*
 * Detail screen for one exhibitor. getDetailFragment builds an ExhibitorDetailFragment from the
 * intent's id and category id, and the options menu adds a favourite toggle. toogleFavourite sets
 * that item's state when the menu is built and again after each tap. Each tap first flips the
 * stored favourite for this exhibitor in the current event through the favourite manager.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.ExhibitorDetailFragment;

public class ExhibitorDetailActivity extends ValrerenDetailActivity{

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        ExhibitorDetailFragment exhibitorDetailFragment = new ExhibitorDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", getIntent().getStringExtra("id"));
        // The category id read under HomeActivity's key is passed to the fragment under its own
        // argument key; it is null when absent.
        bundle.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));

        exhibitorDetailFragment.setArguments(bundle);
        return exhibitorDetailFragment;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.exhibitor, menu);

        MenuItem item = menu.findItem(R.id.action_add_favourite);
        // Sets the favourite item's state for this exhibitor id, with type "exhibitor", before the
        // menu appears.
        toogleFavourite(item, getIntent().getStringExtra("id"), "exhibitor");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_add_favourite:
                // Toggles first and then refreshes the item so it shows the new stored state; in
                // the reverse order the item would show the old state.
                valrerenContext.getFavouriteManager().toggleFavourite(getIntent().getStringExtra("id"), "exhibitor", valrerenContext.getCurrentAppEvent().id);
                toogleFavourite(item, getIntent().getStringExtra("id"), "exhibitor");

                break;

            default:
                break;
        }

        // Every item, including the favourite toggle, is also passed on to the base class.
        return super.onOptionsItemSelected(item);
    }
}
