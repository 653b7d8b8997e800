/*
 * Shows one speaker through SpeakerDetailFragment and offers a favourite toggle in the action bar.
 * The speaker id and an optional category id come from the extras that SpeakersListActivity sets.
 * Menu creation and the tap handler both use that id with type "speaker", and toogleFavourite
 * updates the menu item each time. For task 32, an error is shown in a dialog when the exception
 * asks to alert the user.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.utils.UITools;

public class SpeakerDetailActivity extends ValrerenDetailActivity {

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        SpeakerDetailFragment detailFragment = new SpeakerDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", getIntent().getStringExtra("id"));
        // Moves the category id from the HomeActivity intent key to the fragment's argument key.
        // It is null when the list was opened without a category.
        arguments.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID",getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));
        detailFragment.setArguments(arguments);

        return detailFragment;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.speaker, menu);
        MenuItem item = menu.findItem(R.id.action_add_favourite);

        String id = getIntent().getStringExtra("id");
        String type = "speaker";

        // Sets the item's initial state when the menu is first built.
        toogleFavourite(item, id, type);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_add_favourite:
                String type = "speaker";
                String stringExtra = getIntent().getStringExtra("id");
                // The stored favourite for this speaker and the current event is flipped first,
                // then the item is updated, so it follows the saved change.
                valrerenContext.getFavouriteManager().toggleFavourite(stringExtra, type, valrerenContext.getCurrentAppEvent().id);
                toogleFavourite(item, stringExtra, type);
                break;
        }

        // The base handler still runs after a favourite toggle, so other items such as home are
        // handled there.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException){
        // The base error handling always runs first; this method only adds an alert for task 32.
        super.processTaskFinishError(taskId, result, apiException);
        switch(taskId){
            case 32:
                // Only exceptions that flag themselves for the user produce a dialog, which has a
                // single OK button.
                if(apiException.mustAlertUser()){
                    UITools.alertUser(
                            SpeakerDetailActivity.this,
                            apiException.getMessage(),
                            true,
                            null,
                            null,
                            getString(R.string.ok)
                    );
                }
                break;
        }
    }
}
