/*
 * Shows one sponsor through SponsorDetailFragment, using the sponsor id from the intent, with a
 * favourite toggle in the action bar. When the menu is built, toogleFavourite sets the item's
 * initial state. A tap flips the stored favourite of type "sponsor" for the current event, then
 * calls toogleFavourite again on the item. Task results are ignored.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SponsorDetailFragment;

public class SponsorDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment(){
        SponsorDetailFragment sponsorDetailFragment = new SponsorDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        sponsorDetailFragment.setArguments(arguments);
        return sponsorDetailFragment;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.speaker, menu);
        MenuItem item = menu.findItem(R.id.action_add_favourite);

        String id = getIntent().getStringExtra("id");
        String type = "sponsor";

        toogleFavourite(item, id, type);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_add_favourite:
                String type = "sponsor";
                String stringExtra = getIntent().getStringExtra("id");
                // The stored value is toggled before toogleFavourite runs, so the item is updated
                // after the change.
                valrerenContext.getFavouriteManager().toggleFavourite(stringExtra, type, valrerenContext.getCurrentAppEvent().id);
                toogleFavourite(item, stringExtra, type);
                break;
        }

        // The base handler still runs after a toggle, so other items such as home are handled
        // there.
        return super.onOptionsItemSelected(item);
    }
}
