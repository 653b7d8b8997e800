/*
 * Shows the home dashboard for the current app event: a logo that toggles the navigation drawer, a
 * horizontal sponsor strip, and rows of section tiles, each opening its section and showing a
 * pending-item badge. The dashboard is rebuilt on create and on every resume, and each rebuild
 * stores one badge-refresh task per section type. Bus events received between onResume and onPause
 * rerun those tasks when they report something new. Notification intents, at creation or through
 * onNewIntent, are routed to message or notification lists. Pull-to-refresh starts an update check
 * whose completion event stops the spinner, and each resume may prompt the user to attend.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SponsorHomeListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity representing the home content.
 * <p/>
 */
public class HomeActivity extends ValrerenDrawerActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final String EXTRA_CATEGORY_ID = "com.valreren.app.activity.HomeActivity.CATEGORY_ID";

    /**
     * Registered in onResume and unregistered in onPause, so its subscriber methods are hooked to
     * the bus only while the activity is in the foreground.
     */
    HomeActivityListener homeActivityListener = new HomeActivityListener();

    /**
     * Holds one badge-refresh task per section type, filled during each dashboard render and run
     * by updateBadges. Entries are overwritten rather than cleared, so if two tiles share a type,
     * events refresh only the later tile's badge; both tiles still get their initial count when
     * rendered.
     */
    HashMap<String, Runnable> sectionsRunnable = new HashMap<>();

    ScrollView scrollView;
    CustomSwipeToRefresh swipeRefreshLayout;

    HListView sponsorsListView;
    LinearLayout tableLayout;
    protected ImageView logoView;
    protected GridView gridView;
    /**
     * Stays false until the first layout pass after a render has sized the tiles; onResume resets
     * it so the freshly rebuilt rows are sized again.
     */
    private boolean isRenderDashBoard = false;

    /**
     * Extra key used to hand a section id to the list activities opened from notifications.
     */
    public static final String SECTION_ID = "section_id";
    public static final String SECTION_TYPE = "section_type";

    /**
     * Runs on every post-resume. The prompt needs all of these: multi-event mode or registration
     * not implying attendance, a logged-in user, a current event this user opens for the first
     * time, an attendees section in that event, and the user not already attending.
     */
    private void checkFirstOpenEvent() {
        User user = valrerenContext.getUserManager().getUser();

        if ((valrerenContext.isMultiEvent() || !valrerenContext.getApp().usersAttendToEventWhenRegistering)
                && user.getLogged()
                && valrerenContext.getCurrentAppEvent() != null && user.isFirstOpenEvent(valrerenContext.getCurrentAppEvent())) {
            if (existsAttendeeSection() && !user.isAttendEvent(valrerenContext.getCurrentAppEvent())) {
                askForAttendee();
            }
            // The event is marked as opened even when no prompt was shown, for example when the
            // user already attends or the event has no attendees section.
            user.setFirstOpenEvent(valrerenContext.getCurrentAppEvent());
        }
    }

    private boolean existsAttendeeSection() {
        AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
        // Looks up a section of type "attendees" belonging to the current event's id, and returns
        // false when no event is current.
        return currentEvent != null
                && valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", currentEvent.id) != null;
    }

    private void askForAttendee() {
        // The positive button sends the attend request through apiTaskFragment for whatever event
        // is current at click time; the negative listener is empty, so declining only closes the
        // dialog.
        UITools.alertUser(
                HomeActivity.this,
                getString(R.string.ask_attend_to_event),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //force not use actionBar
        getSupportActionBar().hide();

        // Rendered here and again in onResume; each render clears tableLayout first, so the rows
        // are not duplicated.
        this.renderDashBoardItems();


        scrollView = (ScrollView) findViewById(R.id.scrollView);
        this.swipeRefreshLayout = (CustomSwipeToRefresh) this.findViewById(R.id.swipe_container);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        //UI design
        UITools.configureSwipeRefresh(this, this.swipeRefreshLayout);

        // Covers the intent that created the activity; intents delivered to an existing instance
        // arrive through onNewIntent.
        processNotifications(getIntent());
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Checked after every resume, once onResume has rebuilt the dashboard.
        checkFirstOpenEvent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);
    }

    /**
     * A notification with an event id switches the current event to that stored event before
     * routing; one without an event id keeps the current event. Item types other than 1 and 2
     * start nothing, but the extras are still removed.
     */
    private void processNotifications(Intent intent) {
        Notification notification = Notification.getNotificationFromIntent(intent);
        if (!notification.isEmpty()) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            if (notification.eventId != null) {
                appEvent = (AppEvent) valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }
            valrerenContext.setCurrentAppEvent(appEvent);
            Intent intent1;
            switch (notification.getItemType()) {
                // Item type 1 opens message threads. The section extra is skipped when no event is
                // set or the event has no "messages" section.
                case 1:
                    intent1 = new Intent(this, MessagesThreadListActivity.class);
                    if (appEvent != null) {
                        Section messagesSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("messages", appEvent.id);
                        if (messagesSection != null) {
                            intent1.putExtra(SECTION_ID, messagesSection.id);
                        }
                    }
                    notification.populateIntent(intent1);
                    startActivity(intent1);
                    break;
                case 2:
                    // With a non-empty event id, type 2 opens that event's notification list and
                    // starts nothing if the event has no notifications section. A null or empty id
                    // opens the global notification list instead.
                    if (notification.eventId != null && !notification.eventId.equals("")) {
                        intent1 = new Intent(this, NotificationListActivity.class);
                        Section notificationSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("notifications", notification.eventId);
                        if (notificationSection != null) {
                            intent1.putExtra(SECTION_ID, notificationSection.id);
                            notification.populateIntent(intent1);
                            startActivity(intent1);
                        }
                    } else {
                        intent1 = new Intent(this, GlobalNotificationListActivity.class);
                        intent1.putExtra(SECTION_ID, valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                        notification.populateIntent(intent1);
                        startActivity(intent1);
                    }
                    break;
            }
        }
        //make sure the intent is consumed
        Notification.removeExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before rendering so the new layout listener resizes the rebuilt tiles.
        this.isRenderDashBoard = false;
        register(this.homeActivityListener);
        this.renderDashBoardItems();
        // Each resume returns the dashboard to its top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        if (valrerenContext.getCurrentAppEvent() != null) {
            // Logged only when an event is current; the parameter map is an anonymous HashMap
            // subclass holding the event id.
            FlurryTools.pageLogEvent("home", new HashMap<String, String>() {{
                put("app_event", valrerenContext.getCurrentAppEvent().id);
            }});
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(this.homeActivityListener);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException e) {
        // Only successful results are handled: action 16 shows the
        // attendee_registered_event_success message, and every other action or any error is
        // ignored.
        if (e == null) {
            switch (action) {
                case 16:
                    UITools.alertUser(getApplicationContext(), getString(R.string.attendee_registered_event_success), false, null, null);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // With no current event the spinner is stopped at once. Otherwise the spinner is stopped
        // by onSynCheckEvent.
        AppEvent currentEvent = valrerenContext.getCurrentAppEvent();
        if (currentEvent == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Resets the stored update-check state for this event id before starting the check.
        valrerenContext.resetCheckForUpdates(currentEvent.id);
        valrerenContext.checkForUpdate();
    }

    private void updateBadges() {
        // Each task recomputes its tile's pending count from SectionManager, using the event
        // captured when the dashboard was last rendered. It shows the number, or hides the badge
        // when the count is zero or less.
        for (Map.Entry<String, Runnable> runnableEntry : sectionsRunnable.entrySet()) {
            runnableEntry.getValue().run();
        }
    }

    ////Dashboard board

    private void renderDashBoardItems() {
        // Builds the whole home screen for the current event, recreating every tile and badge on
        // each call. With no current event nothing is touched, and any earlier content stays as it
        // was.
        final AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        final SectionManager sectionManager = valrerenContext.getSectionManager();
        if (appEvent != null) {
            logoView = (ImageView) findViewById(R.id.logo);
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNavigationDrawerFragment.toggleDrawer();
                }
            });

            tableLayout = (LinearLayout) findViewById(R.id.sections_list);
            sponsorsListView = (HListView) findViewById(R.id.sponsors_list);
            SponsorHomeListAdapter sponsorListAdapter = new SponsorHomeListAdapter(this);
            // Home sponsors for this event, ordered or not according to the event's own setting.
            sponsorListAdapter.setItems(valrerenContext.getDatabaseManager().getSponsorRepository().getAllForHome(appEvent.id, appEvent.isShowSponsorsOrderedAtHome()));
            // The list is hidden when empty and shown again when a later pass finds sponsors.
            if (sponsorListAdapter.getCount() == 0) {
                sponsorsListView.setVisibility(View.GONE);
            } else {
                sponsorsListView.setVisibility(View.VISIBLE);
            }
            sponsorsListView.setAdapter(sponsorListAdapter);
            sponsorListAdapter.notifyDataSetChanged();

            String url = appEvent.appLogo;

            // Cached logos skip the fetch; otherwise the image is loaded on the shared thread
            // pool, so it can run alongside the tile icon tasks.
            BitmapCacheTask logoViewTask = new BitmapCacheTask(this, logoView, url, valrerenContext.getCurrentAppEvent().id);
            if (!logoViewTask.isCached()) {
                logoViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // Clears the rows of the previous render so repeated calls don't stack them.
            tableLayout.removeAllViews();

            List<Section> sectionList = valrerenContext.getSectionManager().getAllDashBoardSections();
            final List<Section> sectionList2 = new ArrayList<>();
            for (Section section : sectionList) {
                // Outside debug mode, sections with no activity to open are dropped here, before
                // sectionList2.size() is used by the row-flush check below.
                if (!valrerenContext.isDebugMode() && section.getActivityByType() == null) {
                    continue;
                }

                sectionList2.add(section);
            }

            // Sorts ascending by position. Collections.sort is stable, so sections with equal
            // positions keep their repository order, and the explicit comparisons avoid the
            // overflow a subtraction could cause.
            Collections.sort(sectionList2, new Comparator<Section>() {
                @Override
                public int compare(Section section1, Section section2) {
                    return section1.position < section2.position ? -1 : section1.position > section2.position ? 1 : 0;
                }
            });

            int cont = 0;
            int nb = 0;

            // Tiles per row, read from resources. It also divides the measured width and feeds the
            // right-column check, so it must be at least 1.
            final int nbItems = getNbItems();
            LinearLayout tableRow = null;
            for (final Section section : sectionList2) {
                // nb counts every section, including skipped ones, so the final partial row is
                // flushed when the last list entry is reached. If that last entry is itself
                // skipped, the partial row is added after the loop.
                nb++;
                // Negative positions and the home section itself never become tiles, though they
                // still count toward nb.
                if (section.position < 0 || section.type.equals("home")) {
                    continue;
                }

                if (!valrerenContext.isDebugMode() && section.getActivityByType() == null) {
                    continue;
                }


                if (cont == 0) {
                    // A new row starts whenever the previous one was flushed, styled by the
                    // homeSectionRow attribute.
                    tableRow = new LinearLayout(this, null, R.attr.homeSectionRow);
                }

                View itemHome = getLayoutInflater().inflate(R.layout.list_item_home, null);
                final TextView badge = (TextView) itemHome.findViewById(R.id.badge);

                // A placeholder 100dp height; the layout listener below replaces it with the
                // measured square size.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Tools.dpToPx(this, 100), 0);
                itemHome.setLayoutParams(layoutParams);

                TextView itemHomeName = (TextView) itemHome.findViewById(R.id.name);
                // Single-word names get one line and longer names up to two.
                if (Tools.getNumWords(section.name) == 1) {
                    itemHomeName.setMaxLines(1);
                } else {
                    itemHomeName.setMaxLines(2);
                }

                itemHomeName.setText(section.name);
                final ImageView itemHomeImage = (ImageView) itemHome.findViewById(R.id.image);
                // A built-in resource is used when the icon key is in Section.iconResources.
                // Custom icons get a downloaded image shown at 56dp, and anything else gets the
                // default info drawable.
                if (Section.iconResources.containsKey(section.icon)) {
                    itemHomeImage.setImageResource(Section.iconResources.get(section.icon));
                } else if (section.icon.equals("icon_type_custom")) {
                    BitmapCacheTask task = new BitmapCacheTask(this, itemHomeImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                    if (!task.isCached()) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    ViewGroup.LayoutParams params = itemHomeImage.getLayoutParams();
                    params.height = Tools.dpToPx(valrerenContext.getContext(), 56);
                    params.width = Tools.dpToPx(valrerenContext.getContext(), 56);
                } else {
                    itemHomeImage.setImageResource(R.drawable.ic_menu_item_dashboard_info);
                }

                // A section with an icon URL and the colored flag is always tinted; otherwise the
                // MENU_ICON_COLORED config tints every icon except custom ones.
                if (section.hasIconUrl() && section.hasColored()) {
                    Tools.applyColor(itemHomeImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                } else if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")) {
                    if (!section.icon.equals("icon_type_custom")) {
                        Tools.applyColor(itemHomeImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                    }
                }

                // The task holds this tile's badge view, so updateBadges can refresh it later
                // without looking views up again.
                sectionsRunnable.put(section.type, new Runnable() {
                    @Override
                    public void run() {
                        int badgetNb = sectionManager.getNbItemsPending(section, appEvent);
                        if (badgetNb > 0) {
                            badge.setVisibility(View.VISIBLE);
                            badge.setText(String.valueOf(badgetNb));
                        } else {
                            badge.setVisibility(View.GONE);
                        }
                    }
                });
                // Run once now so the badge shows the current count at render time.
                sectionsRunnable.get(section.type).run();

                final Section actualSection = section;
                itemHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, actualSection);
                    }
                });
                // cell
                tableRow.addView(itemHome);

                cont++;

                // Worked example with nbItems 3 and seven visible sections: rows are flushed after
                // the 3rd and 6th tiles. The 7th is flushed at once because nb reaches the list
                // size, giving rows of 3, 3 and 1.
                if (cont == nbItems || nb >= sectionList2.size()) {
                    tableLayout.addView(tableRow);
                    cont = 0;
                }
            }
            if (cont > 0) {
                tableLayout.addView(tableRow);
            }

            // Cell sizes depend on the measured width, which is only known after layout. The flag
            // keeps the sizing from repeating on every layout pass, and the listener removes
            // itself after its first pass.
            ViewTreeObserver vtObserver = tableLayout.getViewTreeObserver();
            vtObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!isRenderDashBoard) {
                        // Example: a 1100px wide list at density 2 loses 40px of padding, leaving
                        // 1060px, so with 3 per row each tile is 353px wide. The height matches
                        // the width unless home_dashboard_icon_height is larger.
                        int width = tableLayout.getWidth() - Tools.dpToPx(getApplicationContext(), 20);

                        int itemWidth = width / nbItems;
                        int itemHeight = itemWidth;

                        // The three border variants share one tint, multiplied with
                        // homeSectionItemBorder: type 1 for ordinary cells, type 2 for the right
                        // column, type 3 for the last row.
                        Drawable dashboardBackgroundType1default = getResources().getDrawable(R.drawable.dashboard_background_type1);
                        dashboardBackgroundType1default.setColorFilter(getResources().getColor(R.color.homeSectionItemBorder), PorterDuff.Mode.MULTIPLY);

                        Drawable dashboardBackgroundType2default = getResources().getDrawable(R.drawable.dashboard_background_type2);
                        dashboardBackgroundType2default.setColorFilter(getResources().getColor(R.color.homeSectionItemBorder), PorterDuff.Mode.MULTIPLY);

                        Drawable dashboardBackgroundType3default = getResources().getDrawable(R.drawable.dashboard_background_type3);
                        dashboardBackgroundType3default.setColorFilter(getResources().getColor(R.color.homeSectionItemBorder), PorterDuff.Mode.MULTIPLY);

                        final int nbRows = tableLayout.getChildCount();
                        for (int i = 0; i < nbRows; i++) {
                            View row = tableLayout.getChildAt(i);
                            int backgroundDrawable = R.drawable.dash_board_item_selector;
                            if (row instanceof LinearLayout) {
                                for (int x = 0; x < ((LinearLayout) row).getChildCount(); x++) {
                                    View item = ((LinearLayout) row).getChildAt(x);
                                    View itemContainerBorder = item.findViewById(R.id.itemContainerBorder);

                                    ViewGroup.LayoutParams params = item.getLayoutParams();
                                    int minHeight = (int) getResources().getDimension(R.dimen.home_dashboard_icon_height);
                                    params.height = minHeight > itemHeight ? minHeight : itemHeight;
                                    params.width = itemWidth;
                                    Drawable borderDrawable = dashboardBackgroundType1default;

                                    //last row
                                    if (isLastRow(i, nbRows)) {
                                        // bottom-right cell keeps its default background
                                        if (isOnBorderRight(x, nbItems)) {
                                            // The continue skips the rest of this cell, so it gets
                                            // neither a border drawable nor the selector
                                            // background. Its size fields were already changed in
                                            // place above, but setLayoutParams is not called for
                                            // it.
                                            continue;
                                        }
                                        borderDrawable = dashboardBackgroundType3default;
                                    } else {
                                        // right column
                                        if (isOnBorderRight(x, nbItems)) {
                                            borderDrawable = dashboardBackgroundType2default;
                                        }
                                    }
                                    itemContainerBorder.setBackgroundDrawable(borderDrawable);
                                    item.setBackgroundResource(backgroundDrawable);
                                    item.setLayoutParams(params);
                                }
                            }
                        }
                    }
                    // Set even on a pass that did no work, and the listener then removes itself,
                    // so each render sizes its tiles at most once.
                    isRenderDashBoard = true;
                    tableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private int getNbItems() {
        return getResources().getInteger(R.integer.nb_items_dashboard);
    }

    private boolean isLastRow(int row, int rows) {
        // row is the zero-based child index in tableLayout.
        return row == rows - 1;
    }

    private boolean isOnBorderRight(int x, int nbItems) {
        // x is zero-based, so with 3 per row only x = 2 matches; a short last row has no cell
        // there, so all its cells take the last-row border.
        return (x + 1) % nbItems == 0;
    }

    /**
     * The badge handlers act only when their event reports something new, so an empty report
     * leaves badges as they are until the next render.
     */
    private class HomeActivityListener {

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent syncCheckEvent) {
            // Ends the pull-to-refresh spinner started by onRefresh.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Subscribe
        public void onNewCommentsEvent(NewCommentsEvent newCommentsEvent) {
            if (newCommentsEvent.getNbComments() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent synCheckNotificationEvent) {
            if (synCheckNotificationEvent.getNbNotifications() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent loadMessagesThreadEvent) {
            if (loadMessagesThreadEvent.hasNotReadMessages()) {
                updateBadges();
            }
        }
    }
}
