/*
 * Base for detail screens that places a subclass-supplied ValrerenDetailFragment in the
 * detail_fragment container of activity_detail_basic. On first creation, getObjectDetailFragment
 * builds the fragment once and adds two arguments: the current section id and the SHOW_DETAIL_TAGS
 * flag from the Intent. After recreation, the fragment already in the container is kept. Whether
 * the drawer is active is read from an Intent extra, and the home button acts as back only when
 * the drawer is not active.
 */
package com.valreren.app.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.Section;

public abstract class ValrerenDetailActivity extends ValrerenDrawerActivity {

    ValrerenDetailFragment valrerenDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment detailFragment = fragmentManager.findFragmentById(R.id.detail_fragment);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment. The transaction is committed either way, even when it is empty.
        if (detailFragment == null) {

            fragmentTransaction.add(R.id.detail_fragment, getObjectDetailFragment());

        }

        fragmentTransaction.commit();


    }

    protected Fragment getObjectDetailFragment() {

        Section section;

        // The result is cached in valrerenDetailFragment, so getDetailFragment runs at most once
        // per activity instance and the arguments are only set on that first call.
        if (valrerenDetailFragment == null) {

            valrerenDetailFragment = getDetailFragment();

            section = getSection();


            if (section != null) {
                Bundle bundle = valrerenDetailFragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putString("section_id", section.id);
                valrerenDetailFragment.setArguments(bundle);
            }

            Bundle bundle = valrerenDetailFragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }

            // Merges into any existing arguments; the flag defaults to true when the launching
            // Intent lacks it.
            bundle.putBoolean("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", getIntent().getBooleanExtra("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", true));
            valrerenDetailFragment.setArguments(bundle);
        }

        return valrerenDetailFragment;
    }

    protected abstract ValrerenDetailFragment getDetailFragment();

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    public boolean isActiveDrawer() {

        return getIntent().getBooleanExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
        super.onTaskFinished(taskId, result, apiException);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                // When the drawer is active there is no break, so control falls through to default
                // and the inherited handler processes the home click.
                if (!isActiveDrawer()) {
                    // handle close button click here
                    onBackPressed();
                    result = true;
                    break;
                }

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
