/*
 * Displays a single content page chosen by the drawer section. onCreate reads the page id from the
 * section's page data, loads the Page from PageRepository and hosts a PageDetailFragment in the
 * detail container. The fragment receives the page id, a drawer flag set to true and, when a
 * section is present, the section id. Task results are ignored.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.fragment.PageDetailFragment;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.repository.PageRepository;

public class SinglePageActivity extends ValrerenDrawerActivity {

    Page page;
    FragmentManager fragmentManager = getSupportFragmentManager();
    PageRepository pageRepository = valrerenContext.getDatabaseManager().getPageRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Section.PageData pageData = getSection().getPageData();
        // The page is read synchronously from the local repository. The fragment receives page.id
        // from this lookup, not the raw value in the section data.
        page = pageRepository.findOneById(pageData.getPageId());

        // After a configuration change the fragment manager restores the existing fragment. A new
        // one is added only when the container is empty, which avoids stacking two page fragments.
        Fragment fragment = fragmentManager.findFragmentById(R.id.detail_fragment);
        if (fragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment detailFragment = new PageDetailFragment();

            Bundle args = new Bundle();
            args.putString("id", page.id);
            // Puts the drawer flag under this exact key, comma included, set to true.
            args.putBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);

            Section section = getSection();
            if(section!=null){
                args.putString("section_id",section.id);
            }

            detailFragment.setArguments(args);
            ft.add(R.id.detail_fragment, detailFragment);
            ft.commit();
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_detail_basic;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {

    }
}
