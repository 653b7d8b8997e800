package com.valreren.app.activity.base;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;

import com.valreren.app.R;
import com.valreren.app.fragment.navigation.NavigationDrawerFragment;

/**
 * Screen whose layout (getContentViewLayout) holds the navigation drawer: a DrawerLayout with id
 * drawer_layout and the NavigationDrawerFragment with id navigation_drawer. The layout is set in
 * onCreate, so subclasses can look up their views right after super.onCreate.
 * With an active drawer the fragment's ActionBarDrawerToggle owns the home button; otherwise the
 * drawer stays locked closed and home acts as back (see ValrerenActionBarActivity).
 */
public abstract class ValrerenDrawerActivity extends ValrerenActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String ACTIVE_DRAWER = "com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER";

    protected NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewLayout());

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (isActiveDrawer()) {
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    protected abstract int getContentViewLayout();

    /**
     * True unless the launching intent says otherwise; screens opened from the dashboard or the
     * drawer carry no flag or true.
     */
    public boolean isActiveDrawer() {
        return getIntent().getBooleanExtra(ACTIVE_DRAWER, true);
    }

    public boolean isOpen() {
        return mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The drawer's rows start their sections themselves, so there is nothing to do here.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    }
}
