/*
 * Builds and runs the app's side navigation drawer: the menu of sections, the user-info widget,
 * and the action-bar toggle that opens and closes the drawer. renderMenuList gathers the current
 * event's sections from the database, the multi-event sections and, in debug mode, the dev
 * section. It sorts them by position, groups them, and inflates one row per visible section, with
 * icon, active highlight, pending-item badge and click navigation. The host activity must call
 * setUp after the view exists; until then mDrawerLayout is null and the drawer counts as closed.
 * Between onResume and onPause a bus listener re-renders the menu on notification and message
 * events and shows a one-time edit-account tip. A global-layout listener scrolls the active row
 * into view once per resume.
 */
package com.valreren.app.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.ShowHelpEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Shared preference that tracks whether the user has already opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    // Id assigned to the active menu item so it can be found when scrolling
    private static final int ID = 100000;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set only by setUp; while null, isDrawerOpen returns false and selectItem skips closing, but
     * toggleDrawer and the row click listeners dereference it directly.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Row container inside the inflated layout; renderMenuList empties and refills it on every
     * render.
     */
    private LinearLayout mDrawerListView;
    /**
     * Drawer panel found in the activity by the id passed to setUp; isDrawerOpen and selectItem
     * ask the DrawerLayout about this view.
     */
    private View mFragmentContainerView;
    /**
     * Helper component to manage the layout state & logic
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * One instance, so the same object that onResume registers on the bus is the one onPause
     * unregisters.
     */
    NavigationDrawerListener navigationDrawerListener = new NavigationDrawerListener();
    /**
     * Restored from the saved bundle in onCreate and written back in onSaveInstanceState.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True when onCreate received a saved bundle; setUp checks it together with mUserLearnedDrawer
     * before opening the drawer itself.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * Captured in onCreateView and reused by renderMenuList and renderUserInfo, so both must run
     * after the view is created.
     */
    private LayoutInflater inflater;
    /**
     * Rebuilt by groupSections on each render, keyed by each section's group name; rendering reads
     * only the "default" and "global" keys, so sections in any other group get no row.
     */
    HashMap<String, ArrayList<Section>> sectionsGroup;
    /**
     * Set when a home-type section is taken as active because the activity has no section; the
     * layout listener then scrolls to the top instead of to the active row.
     */
    boolean isInHome = false;
    /**
     * Replaced by a fresh list at the start of each render, so sections never accumulate across
     * renders.
     */
    List<Section> sectionList = new ArrayList<>();
    /**
     * Title of the group that is not drawn as an in-list header; copied into the eventTitle view
     * at the end of renderMenuList, and kept from the last render if neither group is present.
     */
    private String eventTitle;

    public NavigationDrawerFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The drawer is always treated as already known to the user.
        mUserLearnedDrawer = true;

        if (savedInstanceState != null) {
            // getInt yields 0 when the key is absent, the same as the default first item.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    /**
     * Root of the inflated drawer layout; layoutScrollable is the scrolling container that the
     * layout listener searches for the active row and scrolls.
     */
    View layout;
    View layoutScrollable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Not attached here; the fragment manager adds the returned view to the container.
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        layoutScrollable = layout.findViewById(R.id.listContainer);
        mDrawerListView = (LinearLayout) layout.findViewById(R.id.sections_list_drawer);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered in onPause.
        ValrerenApplication.bus.register(navigationDrawerListener);
        // Rebuilt on every resume so the badges and the active section match the state after
        // returning from another screen.
        renderMenuList();

        ViewTreeObserver observer = layoutScrollable.getViewTreeObserver();
        // Reset so the layout listener does its scroll once for the layout that follows this
        // render.
        isMoveScroll = false;
        // removeOnGlobalLayoutListener exists only from API 16. Removing before adding keeps
        // repeated resumes from attaching the listener twice. On older versions no listener is
        // attached, so there is no auto-scroll.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.addOnGlobalLayoutListener(layoutListener);
        }

        // The listener registered above receives this event, so the edit-account tip can show when
        // the screen resumes with the drawer already open.
        if(isDrawerOpen()){
            ValrerenApplication.bus.post(new ShowHelpEvent());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; while paused, bus events do not re-render the
        // menu or touch the tip.
        ValrerenApplication.bus.unregister(navigationDrawerListener);
    }

    private void renderMenuList() {
        // Old rows are removed first, otherwise each render would append a second copy of the
        // menu.
        mDrawerListView.removeAllViews();
        sectionList = new ArrayList<>();

        if (getActivity() instanceof HomeActivity ||
                getActivity() instanceof MyEventsActivity ||
                getActivity() instanceof AllEventsActivity) {
        }
        // May be null; then no repository sections are added, and the null is still passed to
        // getNbItemsPending for each row.
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();

        SectionManager sectionManager = valrerenContext.getSectionManager();

        if (appEvent != null) {
            // The repository result is cast to a Section collection; this fails at runtime if it
            // holds any other type.
            sectionList.addAll((Collection<? extends Section>) valrerenContext.getDatabaseManager()
                    .getSectionRepository().getAll(appEvent.id));

        }

        if (valrerenContext.isMultiEvent()) {
            sectionList.addAll(sectionManager.getMultieventFakeSections());
        }

        if( valrerenContext.isDebugMode() ){
            sectionList.add(sectionManager.getDevSection());
        }

        // The host activity must be an ValrerenActionBarActivity, or this cast throws. A null
        // section here means the home section is treated as active.
        Section sectionActive = ((ValrerenActionBarActivity) getActivity()).getSection();

        // Sorts ascending by position without subtracting, so large values cannot overflow.
        // Collections.sort is stable, so equal positions keep insertion order: repository, then
        // multi-event, then dev. Positions 3, 1, 3 become 1, 3, 3 with the two 3s in their
        // original order. groupSections keeps this order within each group.
        Collections.sort(sectionList, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return lhs.position < rhs.position ? -1 : (lhs.position > rhs.position) ? 1 : 0;
            }
        });

        groupSections();
        // Fixed render order: every "default" row comes before the "global" header and rows.
        String groups[] = new String[]{"default", "global"};
        for (String key : groups) {
            if (sectionsGroup.containsKey(key)) {
                // The "global" group gets an in-list header only when an event is current;
                // otherwise its title, like the "default" title, goes to eventTitle. With no event
                // and both groups present, "global" runs last and its title wins.
                if (!key.equals("default")) {
                    if( valrerenContext.getCurrentAppEvent() != null ) {
                        TextView header
                            = new TextView(getActivity(), null, R.attr.navigationDrawerItemHeader);
                            header.setText(sectionManager.getSectionHeaderTitle(key));
                            mDrawerListView.addView(header);
                    }else{
                        eventTitle = sectionManager.getSectionHeaderTitle(key);
                    }
                }else{
                    eventTitle = sectionManager.getSectionHeaderTitle(key);
                }
                for (final Section section : sectionsGroup.get(key)) {

                    // Only show the activities that have the class defined for
                    // the actionBarActivity
                    if (!valrerenContext.isDebugMode() && (section.getActivityByType() == null) ){
                        continue;
                    }

                    Boolean isActive = false;
                    // A section is active when its id matches the activity's section. If the
                    // activity has no section, every section of type "home" counts as active and
                    // sets isInHome.
                    if (sectionActive != null && section.id.equals(sectionActive.id)) isActive = true;
                    else if (sectionActive == null && section.type.equals("home")) {
                        isActive = true;
                        isInHome = true;
                    }

                    // Inflated without a parent, so the row's root layout params are not applied
                    // until it is added to mDrawerListView.
                    View itemLayout = inflater.inflate(R.layout.part_drawer_menu_item, null);
                    // Paints the pressed colour on ACTION_DOWN and restores the normal colour on
                    // ACTION_CANCEL; other actions leave the background as is.
                    itemLayout.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if( event.getAction() == MotionEvent.ACTION_DOWN )
                                v.setBackgroundColor( getResources().
                                        getColor(R.color.PartDrawermenuItemBackgroundActive) );
                            else if( event.getAction() == MotionEvent.ACTION_CANCEL )
                                v.setBackgroundColor( getResources().
                                        getColor(R.color.PartDrawermenuItemBackground) );
                            // Return false so we get the whole sequence in the OnClick
                            return false;
                        }
                    });

                    TextView t = (TextView) itemLayout.findViewById(R.id.drawer_menu_item_text);
                    ImageView i = (ImageView) itemLayout.findViewById(R.id.icon);
                    TextView badget = (TextView) itemLayout.findViewById(R.id.badge);
                    // Icon choice: a built-in drawable when the icon key is in the resource map. A
                    // custom icon gets a cached bitmap from the photo manager with its view set to
                    // 21 dp square. Any other key keeps the layout's default image.
                    if (Section.iconDrawerResources.containsKey(section.icon))
                        i.setImageResource(Section.iconDrawerResources.get(section.icon));
                    else if(section.icon.equals("icon_type_custom")){
                        i.setImageBitmap( valrerenContext.getPhotoManager().
                                getBitMapCache(section.iconUrl, valrerenContext.getCurrentAppEvent() ));
                        ViewGroup.LayoutParams params = i.getLayoutParams();
                        params.height = Tools.dpToPx(valrerenContext.getContext(), 21);
                        params.width = Tools.dpToPx(valrerenContext.getContext(), 21);
                    }

                    // Config switch that enables tinting of non-custom icons below.
                    Boolean paintIcons = valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED");
                    if (isActive) {
                        // The fixed id lets the layout listener find the active row with
                        // findViewById(ID); only active rows get it, and if several home sections
                        // are active the lookup returns the first one it finds.
                        itemLayout.setId(ID);
                        t.setTextColor(getResources().getColor(R.color.theme_menu_selected_color));
                        // Active rows use the selected colour for text. The icon gets it when the
                        // section has an icon URL and is marked coloured, or, failing that, when
                        // paintIcons is on and the icon is not custom. Inactive coloured sections
                        // get the normal text colour only when paintIcons is on.
                        if( section.hasIconUrl() && section.hasColored() ) {
                            Tools.applyColor(i, getResources().getColor(R.color.theme_menu_selected_color));
                        }else if( paintIcons ) {
                            if( !section.icon.equals("icon_type_custom") ){
                                Tools.applyColor(i, getResources().getColor(R.color.theme_menu_selected_color));
                            }
                        }
                    } else if ( paintIcons && section.hasColored() ) {
                        Tools.applyColor(i, getResources().getColor(R.color.theme_menu_text_color));
                    }
                    t.setText(section.name);
                    // Filling the badget for pending actions for each section
                    int badgetNb = sectionManager.getNbItemsPending(section, appEvent);
                    if (badgetNb > 0) {
                        badget.setVisibility(View.VISIBLE);
                        badget.setText(String.valueOf(badgetNb));
                    }
                    // Delegates navigation to the section manager, then closes the drawer; this
                    // needs setUp to have run so that mDrawerLayout is set.
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            valrerenContext.getSectionManager().startActivitySection(getActivity(), section);
                            mDrawerLayout.closeDrawers();
                        }
                    });

                    mDrawerListView.addView(itemLayout);
                }
            }
        }

        // The user widget is drawn if registration is allowed, the user is logged in, or private
        // sections exist.
        if (valrerenContext.getApp().allowUserRegistration ||
                valrerenContext.getUserManager().getUser().getLogged() ||
                valrerenContext.hasPrivateSections() ) {
            renderUserInfo();
        }

        // renderMenuList runs from onResume and from bus events delivered while resumed, so
        // getView is non-null here.
        final TextView eventTitleTextView
            = (TextView) getView().findViewById(R.id.eventTitle);

        eventTitleTextView.setText(eventTitle);
    }
    // User Info Widget
    private void renderUserInfo() {
        
        // Emptied and given a freshly inflated widget on each call, so repeated renders do not
        // stack widgets.
        ViewGroup itemContainer= (ViewGroup) getView().findViewById(R.id.userInfo);
        itemContainer.removeAllViews();

        View userInfo = inflater.inflate(R.layout.user_info, null, false);
        View buttonContainer = userInfo.findViewById(R.id.buttonContainer);
        // Captured by the container's click listener, which reads getLogged at click time, not at
        // render time.
        final User user = valrerenContext.getUserManager().getUser();
        Button loginButton = (Button) userInfo.findViewById(R.id.loginButton);
        Button registerButton = (Button) userInfo.findViewById(R.id.registerButton);

        // A tap anywhere on the widget closes the drawer. It then opens the account screen only
        // when not already there, the user is logged in, and EDIT_USER_PROFILE is enabled.
        itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
                Activity activity = getActivity();
                // Prevent from reopening the same Activity again
                if (!(activity instanceof MyAccountActivity)){
                    if( user.getLogged() ){
                        if( valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE") ){
                            Intent intent = new Intent(getActivity(), MyAccountActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        ImageView photo = (ImageView) userInfo.findViewById(R.id.user_info_photo);
        TextView title = (TextView) userInfo.findViewById(R.id.user_info_title);
        TextView subtitle = (TextView) userInfo.findViewById(R.id.user_info_subtitle);
        // Stays null for a logged-out user and is passed to the downloader unchanged.
        String url = null;
        if (user.getLogged()) {
            buttonContainer.setVisibility(View.GONE);
            userInfo.findViewById(R.id.arrowBadget).setVisibility(View.VISIBLE);
            url = user.getAttendee().getPhotoObject().list;
            title.setText(user.getAttendee().name);
            // The company prefix is added only when the company is set, and the title only when it
            // is set.
            String subtitleText = "";
            if( user.getAttendee().company != null ){
                subtitleText = user.getAttendee().company + " - ";
            }
            if( user.getAttendee().title != null ){
                subtitleText += user.getAttendee().title;
            }
            subtitle.setText(subtitleText);
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        } else {
            // Logged-out view: title and subtitle are hidden and the buttons shown. Without
            // registration, the register button is hidden and login keeps its default text. With
            // registration, the login button is relabelled with the combined login/register
            // string.
            buttonContainer.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            if( !valrerenContext.getApp().allowUserRegistration ){
                registerButton.setVisibility(View.GONE);
            }else{
                loginButton.setText(R.string.login_register);
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Loads the photo into the widget using the photo manager's drawer config for user images.
        new ImageDownloader().download(url,
                photo,
                valrerenContext.getCurrentAppEvent(),
                valrerenContext.getPhotoManager().getUserDrawerConfig());
        itemContainer.addView(userInfo);
    }

    /**
     * Once-per-resume guard for the layout listener; onResume clears it and the listener sets it
     * after its first run.
     */
    private boolean isMoveScroll = false;

    /**
     * Stays attached and is called on every global layout of the drawer, but only the first call
     * after a resume scrolls.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if( !isMoveScroll ) {
                View selected = layoutScrollable.findViewById(ID);
                if (selected != null) {
                    // Aims for the active row to sit about a third of the way down. With height
                    // 900 and itemTop 700, the third is 300 and the offset is 400, leaving the row
                    // 300 px from the top. With itemTop 200 the offset stays 0.
                    int scrollViewHeight = layoutScrollable.getHeight();
                    int itemTop = selected.getTop();
                    // Keep the selected item about a third of the way down the scrollview
                    int offset = 0;
                    if( itemTop > scrollViewHeight/3 )
                        offset = itemTop - scrollViewHeight/3;

                    // getLocalVisibleRect overwrites scrollBounds and returns whether any part of
                    // the row is visible. A visible row or the home screen scrolls to the top; a
                    // hidden row scrolls to the computed offset.
                    Rect scrollBounds = new Rect();
                    layoutScrollable.getHitRect(scrollBounds);
                    if( isInHome || selected.getLocalVisibleRect(scrollBounds) ) {
                        layoutScrollable.scrollTo(0, 0);
                    } else {
                        layoutScrollable.scrollTo(0, offset);
                    }
                }
                // Set even when no active row exists, so later layouts in this resume do not
                // search again.
                isMoveScroll = true;
            }

        }
    };


    /**
     * Builds the group map in one pass over the sorted list, appending each section to its group's
     * list so the position order is kept.
     */
    private void groupSections() {
        sectionsGroup = new HashMap<>();
        for (Section section : sectionList) {
            String key = section.getSectionGroup();
            if (!sectionsGroup.containsKey(key)) {
                sectionsGroup.put(key, new ArrayList<Section>());
            }
            ArrayList<Section> ss = sectionsGroup.get(key);
            ss.add(section);
            sectionsGroup.put(key, ss);
        }
    }

    /**
     * False before setUp, and also while the drawer is closed.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Looked up in the activity, not in this fragment's view, so the id must be that of the
        // fragment in the activity's layout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Shadow is drawn along the start edge, the same edge toggleDrawer opens.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // getActionBar casts the host to ActionBarActivity; a host of any other type throws here.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.open,  /* "open drawer" description for accessibility */
                R.string.close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Hide tip floating if it's demostrating
                View iv = NavigationDrawerFragment.this.getView().findViewById(R.id.tip_edit_account);
                if( iv != null )
                    iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Hides the soft keyboard for whichever view held focus when the drawer opened.
                View view = NavigationDrawerFragment.this.getActivity()
                        .getCurrentFocus();
                if (view != null) {
                InputMethodManager imm = (InputMethodManager) NavigationDrawerFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()

                // Lets onShowHelp decide, now that the drawer is open, whether to show the
                // one-time tip.
                ValrerenApplication.bus.post(new ShowHelpEvent());
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // Without registering the toggle, the onDrawerOpened and onDrawerClosed overrides above
        // would never be called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Records the position, closes the drawer if setUp has run, and tells the host activity if one
     * is attached.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a clear
            // message, not later on first selection.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectItem cannot call back into a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so the same item is selected after the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) {
            // Null until setUp runs, so configuration changes before that are ignored here.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null && isDrawerOpen()) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The host activity must be an ValrerenDrawerActivity. When its drawer is inactive, the
        // home icon does not toggle the drawer.
        ValrerenDrawerActivity activity = (ValrerenDrawerActivity) getActivity();
        // Activate the clickable home icon if the current activity is an DrawerActivity,
        // it prevent the drawer swipe for Activities that has no Drawer enabled
        if (activity.isActiveDrawer() && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the
     * current screen.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        // Same host requirement as setUp: the activity must be an ActionBarActivity.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Works by gravity, not by the panel view, so it needs only mDrawerLayout, which setUp must
     * have set.
     */
    public void toggleDrawer(){

        if(mDrawerLayout.isDrawerVisible(GravityCompat.START)){
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }else{
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Before setUp there is no toggle, so the call does nothing.
     */
    public void setDrawerIndicatorEnabled(boolean bool){
        if( mDrawerToggle != null )
                mDrawerToggle.setDrawerIndicatorEnabled(bool);
    }

    /**
     * Bus subscriber holding a reference to this fragment; it is registered only between onResume
     * and onPause, so its handlers run while the view exists.
     */
    public class NavigationDrawerListener {

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            // Re-renders only when at least one notification exists, so badges refresh without
            // work on empty checks.
            if (event.getNbNotifications() > 0) {
                NavigationDrawerFragment.this.renderMenuList();
            }
        }

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            // Re-renders only when unread messages exist, for the same badge refresh.
            if (event.hasNotReadMessages()) {
                NavigationDrawerFragment.this.renderMenuList();
            }
        }

        @Subscribe
        public void onShowHelp(ShowHelpEvent event){
            User user = NavigationDrawerFragment.this.valrerenContext.getUserManager().getUser();
            View iv = NavigationDrawerFragment.this.getView()
                    .findViewById(R.id.tip_edit_account);
            // The tip shows only for a non-null, logged-in user who has not seen it, with the
            // drawer open and EDIT_USER_PROFILE on. Showing it marks it seen and saves the user,
            // so it appears once. In every other case the tip is hidden.
            if( user != null &&
                    !user.hasTipShown("tip_edit_account") &&
                    NavigationDrawerFragment.this.isDrawerOpen() &&
                    NavigationDrawerFragment.this.valrerenContext.getUserManager().getUser().getLogged() &&
                    NavigationDrawerFragment.this.valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE") ){
                iv.setVisibility(View.VISIBLE);
                user.setTipShow("tip_edit_account", true);
                NavigationDrawerFragment.this.valrerenContext.getUserManager().saveUser(
                        NavigationDrawerFragment.this.valrerenContext.getUserManager().getUser()
                );
            }else{
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
