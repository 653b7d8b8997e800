/*
 * Builds the document detail screen's fragment by copying the item id and the optional category id
 * from the launching intent into the keys the fragment reads. When a download finishes (action 2),
 * it tells the fragment in the detail container so that fragment can react to the file.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDetailActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.DocumentDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;

public class DocumentDetailActivity extends ValrerenDetailActivity {
    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        DocumentDetailFragment documentDetailFragment = new DocumentDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", getIntent().getStringExtra("id"));
        // The category id arrives under HomeActivity's key and is forwarded under the fragment's
        // own key; it is null when the launcher set none.
        bundle.putString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID", getIntent().getStringExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID"));

        documentDetailFragment.setArguments(bundle);
        return documentDetailFragment;
    }

    @Override
    public void onTaskFinished(Integer action, Object api, ApiException apiException) {

        switch(action){

            // file download finished
            case 2:

                // The cast assumes the detail container holds a DocumentDetailFragment, which is
                // the type getDetailFragment supplies.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
                ((DocumentDetailFragment) fragment).fileDownloaded();
                break;
        }
    }
}
