/*
 * Shows the events already downloaded to the device and routes the user on from there. updateList
 * reads events matching DownloadedFilter from the repository, groups them and hands them to the
 * adapter. The adapter's observer toggles the empty-state text and icon, while updateDeleteInfo
 * toggles the delete hint. Tapping an event makes it current and opens HomeActivity; a long press
 * asks for confirmation, then unregisters, uninstalls and refreshes. On each resume and each new
 * intent, notification extras are checked and may jump straight to HomeActivity or the global
 * notification list, after which the extras are removed.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.AppEventAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class MyEventsActivity extends ValrerenDrawerActivity {

    AppEventAdapter appEventAdapter;
    ListView eventList;
    TextView noAppEventsInfo;
    ViewGroup downloadEventsContainer;
    ViewGroup deletInfo;
    private CustomImageView noitemImage;

    /**
     * Passed to the repository under the FILTER_CUSTOM key; its two-argument form adds a condition
     * on the downloaded column being true.
     */
    private class DownloadedFilter extends Filter {


        @Override
        public void applyFilter(Where where) throws SQLException {
        }
        @Override
        public void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException {

            where.and(where,  where.eq("downloaded", Boolean.TRUE));

        }
        @Override
        public String getValue() {
            return null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventList = (ListView) findViewById(R.id.events_list);
        noAppEventsInfo = (TextView) findViewById(R.id.no_app_events_info);

        noitemImage=(CustomImageView) findViewById(R.id.no_items_icon);
        appEventAdapter = new AppEventAdapter(this);
        eventList.setAdapter(appEventAdapter);
        // Fires on each notifyDataSetChanged from updateList, so the empty-state views follow the
        // item count: 0 items shows the text and icon, 1 or more hides both.
        appEventAdapter.registerDataSetObserver( new DataSetObserver(){

            @Override
            public void onChanged() {
                super.onChanged();
                if(appEventAdapter.getCount()>0){
                    noAppEventsInfo.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                }else{
                    noAppEventsInfo.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                }
            }
        });


        // deletInfo has not been looked up yet, so the updateDeleteInfo call inside updateList
        // does nothing on this first pass; the call at the end of onCreate covers it.
        updateList();

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                // Rows that are not AppEvent instances are ignored, since the adapter is filled
                // from grouped events.
                if (item instanceof AppEvent) {
                    AppEvent appEvent = (AppEvent) item;
                    valrerenContext.setCurrentAppEvent(appEvent);
                    valrerenContext.resetCheckForUpdates();

                    // The chosen event is made current before HomeActivity starts. CLEAR_TOP
                    // closes any activities above an existing HomeActivity in the task instead of
                    // stacking a second one.
                    Intent intent = new Intent(MyEventsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

        });

        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);

                if (item instanceof AppEvent) {
                    final AppEvent appEvent = (AppEvent) item;

                    UITools.alertUser(MyEventsActivity.this, getString(R.string.delete_event), Boolean.TRUE, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Order on confirm: clear the current event, ask the server to
                            // unregister by id, uninstall the local data, clear the user's
                            // first-open marker, then rebuild the list so the row disappears.
                            valrerenContext.setCurrentAppEvent(null);

                            apiTaskFragment.unRegisterAppEvent(appEvent.id);
                            valrerenContext.getAppEventManager().uninstallAppEvent(appEvent);
                            User user = valrerenContext.getUserManager().getUser();
                            user.clearFirstOpenEvent();

                            updateList();

                        }
                    }, new DialogInterface.OnClickListener() {
                        // The negative button does nothing beyond closing the prompt path; no data
                        // is touched.
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });


                }

                // Returning true consumes the long press, even for non-event rows, so the normal
                // item click does not also fire.
                return true;
            }

        });

        downloadEventsContainer= (ViewGroup) findViewById(R.id.download_events_container);
        downloadEventsContainer.addView(renderDeleteInfo());
        // Looked up after the delete-info view is added to the container; if the id is not found,
        // updateDeleteInfo skips all work because of its null check.
        deletInfo= (ViewGroup) findViewById(R.id.part_delete_info_container);


        downloadEventsContainer.addView(renderDownloadEventsAction());

        updateDeleteInfo();

    }

    /**
     * Shows the delete hint only when the list has at least one row, reading the count from the
     * ListView's adapter.
     */
    private void updateDeleteInfo() {
        if(deletInfo!=null){
            if(eventList.getAdapter().getCount()>0){
                deletInfo.setVisibility(View.VISIBLE);
            }else{
                deletInfo.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);

    }

    private void processNotifications(Intent intent) {
        Notification notification = Notification.getNotificationFromIntent(intent);
        // An intent without notification extras skips all navigation; only the extra removal at
        // the end runs.
        if (!notification.isEmpty()) {

            AppEvent appEvent = null;
            if (notification.eventId != null) {
                // The event is looked up only when the notification names one. A missing or
                // unknown id leaves appEvent null, which sends the user to the global list below.
                appEvent = (AppEvent) valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }

            switch (notification.getItemType()) {
                // online notification
                case 2:
                    if(appEvent!=null){
                        // A known event that is not downloaded falls through with no navigation.
                        if(appEvent.downloaded){
                            valrerenContext.setCurrentAppEvent(appEvent);
                            Intent home = new Intent(this, HomeActivity.class);
                            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The notification's extras are copied onto the new intent so the next
                            // screen receives the same notification data.
                            notification.populateIntent(home);
                            startActivity(home);
                        }
                    }else{
                        // Unknown event: open the global notification list to show the clicked notification.
                        Intent homeIntent = new Intent(this, GlobalNotificationListActivity.class);
                        // The global notifications section's id travels as section_id to the
                        // opened list.
                        homeIntent.putExtra("section_id",valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                        notification.populateIntent(homeIntent);
                        startActivity(homeIntent);

                    }


                    break;
            }
        }
        // Extras are stripped from the activity's intent after handling, so the onResume call does
        // not repeat the same navigation.
        Notification.removeExtras(getIntent());

    }




    private View renderDeleteInfo() {
        View item = getLayoutInflater().inflate(R.layout.part_delete_info, null, false);

        return item;
    }

    private View renderDownloadEventsAction() {
        View item = getLayoutInflater().inflate(R.layout.part_action_type_1, null, false);
        ImageView imageView = (ImageView) item.findViewById(R.id.part_action_type_1_image);
        TextView textView = (TextView) item.findViewById(R.id.part_action_type_1_text);

        imageView.setImageResource(R.drawable.ic_icon_download);
        Tools.applyColor(imageView, getResources().getColor(R.color.default_icon_color));
        textView.setText(R.string.download_events);
        // Tapping the row opens AllEventsActivity.
        item.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyEventsActivity.this, AllEventsActivity.class);
                startActivity(intent);
            }
        });

        return item;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_my_events;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer methodId, Object result, ApiException apiException) {
    }

    private void updateList() {

        HashMap<String, Filter> filters = new HashMap<>();
        filters.put("FILTER_CUSTOM", new DownloadedFilter());
        // Only the FILTER_CUSTOM entry is supplied, so results are limited by DownloadedFilter.
        ArrayList<AppEvent> list = (ArrayList) valrerenContext.getDatabaseManager().getAppEventRepository().getAllByFilter(filters);


        // A null result keeps the adapter's previous items, but the notify and the delete-info
        // refresh still run.
        if (list != null) {
            appEventAdapter.setItems(valrerenContext.getAppEventManager().groupEvents(list));
        }
        appEventAdapter.notifyDataSetChanged();
        updateDeleteInfo();



    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getMyEventsSection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a notification that launched this screen is handled and the
        // list reflects downloads or deletions made elsewhere.
        valrerenContext.setCurrentAppEvent(null);
        processNotifications( getIntent() );
        updateList();
    }
}
