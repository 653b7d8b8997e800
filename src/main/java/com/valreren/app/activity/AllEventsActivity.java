/*
 * Lists every stored event with a tag menu and no day menu. Each resume clears the current event
 * and passes each stored event through ApiEventSyncTask.storeTags. Once resumed, a sync of all
 * events starts if there is a connection. Results under code 3 reload the list and the tag menu,
 * and results under code 23 open the event detail with a redeem code. Tapping an event opens its
 * detail screen by id, and a notification without an event id, at launch or through a new intent,
 * opens the global notification list.
 */
package com.valreren.app.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenListActivity;
import com.valreren.app.adapter.DayMenuAdapter;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.ApiEventSyncTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.dialog.InsertCodeDialog;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.fragment.AllEventsListFragment;
import com.valreren.app.fragment.AppEventDetailFragment;
import com.valreren.app.fragment.ValrerenDetailFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class AllEventsActivity extends ValrerenListActivity {
    /**
     * Fragment tag that lets showInsertCodeDialog find and remove a dialog shown earlier before
     * adding a new one.
     */
    private static final String INSERT_CODE_DIALOG =
            "com.valreren.app.activity.INSERT_CODE_DIALOG";
    InsertCodeDialog insertCodeDialog;

    public AllEventsActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processNotifications(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No event is current while the list of all events is shown; AppEventDetailActivity sets
        // one again after syncing it.
        valrerenContext.setCurrentAppEvent(null);
        // Every event in the repository goes through storeTags on each resume, before the sync
        // that onPostResume starts.
        for (Object appEvent : valrerenContext.getDatabaseManager().getAppEventRepository().getAll()) {
            ApiEventSyncTask.storeTags((AppEvent) appEvent);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Without a connection only an alert is shown and the list keeps its stored data; with
        // one, the sync result comes back to onTaskFinished.
        if (!Tools.existConnection(this)) {
            UITools.alertUser(AllEventsActivity.this, getString(R.string.error_no_connection), true, null, null);
        } else {
            apiTaskFragment.syncEvents();
        }
    }

    @Override
    protected ListAdapter getTagAdapter() {
        TagMenuAdapter tagMenuAdapter = new TagMenuAdapter(this);
        // The events name their tags by id; the menu shows the Tag2 rows that the event sync stores.
        ArrayList<Object> tags = new ArrayList<>();
        // getAllTagsForFilter receives the localized all-tags label; each returned value is taken
        // as a tag id string and looked up one by one.
        for (Object tagId : valrerenContext.getDatabaseManager().getAppEventRepository().getAllTagsForFilter(
                getString(R.string.all_tags))) {
            tags.add(valrerenContext.getDatabaseManager().getTag2Repository().findOneById((String) tagId));
        }
        tagMenuAdapter.setItems(tags);

        tagMenuAdapter.notifyDataSetChanged();
        return tagMenuAdapter;
    }

    @Override
    protected DayMenuAdapter getDaysAdapter() {
        // Days are turned off by isDaysEnabled, so no day adapter is built.
        return null;
    }

    @Override
    protected Fragment getListFragment() {
        return new AllEventsListFragment();
    }

    @Override
    protected void initIntent(AdapterView<?> parent, View view, int position, long id) {
        // Only AppEvent rows open a detail and any other object at that position is ignored;
        // without a connection the user only gets an alert.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof AppEvent) {
            if (!Tools.existConnection(this)) {
                UITools.alertUser(AllEventsActivity.this, getString(R.string.error_no_connection), true, null, null);
            } else {
                AppEvent appEvent = (AppEvent) object;
                Intent intent = new Intent(AllEventsActivity.this, AppEventDetailActivity.class);
                intent.putExtra("id", appEvent.id);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void populateArguments(Bundle args, AdapterView<?> parent, View view, int position, long id) {
        // Unlike initIntent, this casts the item to AppEvent without a check; the id goes into the
        // fragment's arguments under the same "id" key AppEventDetailActivity uses.
        AppEvent appEvent = (AppEvent) parent.getAdapter().getItem(position);
        args.putString("id", appEvent.id);
    }

    @Override
    protected ValrerenDetailFragment getDetailFragment() {
        return new AppEventDetailFragment();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onTaskFinished(Integer actionCode, Object data, ApiException ex) {

        // The base handling is not called here. Errors only show an alert when the exception asks
        // for one, and success codes other than 3 and 23 do nothing.
        if (ex == null) {
            switch (actionCode) {
                case 3:
                    getObjectListFragment().updateList();
                    initTagMenu();
                    break;
                case 23:
                    Intent i = new Intent(AllEventsActivity.this, AppEventDetailActivity.class);
                    // The redeem code from the EventInfoEvent travels under the key that
                    // AppEventDetailActivity copies into its fragment's arguments.
                    i.putExtra("com.valreren.app.fragment.REDEEM_CODE",
                            ((EventInfoEvent)data).getRedeemCode());
                    startActivity(i);
                    break;
            }
        } else if (ex.mustAlertUser()) {
            UITools.alertUser(AllEventsActivity.this, ex.getMessage(), false, null, null);
        }
    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getAllEventsSection();
    }

    @Override
    public boolean isTagsEnabled() {
        return true;
    }

    @Override
    public boolean isDaysEnabled() {
        return false;
    }

    private void showInsertCodeDialog(){

        // An earlier dialog with the same tag is removed in the same transaction, so it is
        // replaced rather than stacked; adding to the back stack lets back undo the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        android.app.Fragment prev = getFragmentManager().findFragmentByTag(INSERT_CODE_DIALOG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        insertCodeDialog = new InsertCodeDialog();
        // The dialog is handed this activity's apiTaskFragment before show commits the
        // transaction.
        insertCodeDialog.setApiTaskFragment(apiTaskFragment, false);
        insertCodeDialog.show(ft, INSERT_CODE_DIALOG);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNotifications(intent);

        // A new intent starts from an unfiltered list: the search text and the filters are reset
        // after any notification is handled.
        getObjectListFragment().textSearch = "";
        getObjectListFragment().filters.clear();
    }
    private void processNotifications(Intent intent) {
        // Global notifications (without an event) open the global notification list
        Notification notification = Notification.getNotificationFromIntent(intent);
        // A notification that carries an event id is left alone here; CLEAR_TOP brings the
        // notification list to the top if it is already in the task.
        if (!notification.isEmpty() && notification.eventId == null) {
            Intent launchIntent = new Intent(AllEventsActivity.this, GlobalNotificationListActivity.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notification.populateIntent(launchIntent);
            startActivity(launchIntent);
        }
        // The extras are removed from getIntent(), the intent the activity was started with, so
        // they are not read as a notification again.
        Notification.removeExtras(getIntent());
    }
}
