/*
 * Base activity for the app's screens that connects each one to app-wide services held by
 * ValrerenContext. In onCreate it reuses or creates the tag-keyed ApiTaskFragment and
 * FlurryFragment and resolves the current Section from the launching Intent. An inner
 * ValrerenListener is subscribed to the application bus from onResume to onPause. Completed API
 * tasks arrive through onTaskFinished, which turns connection and captive Wi-Fi errors into alerts
 * and hands everything else to the processTaskFinish and processTaskFinishError hooks. In debug
 * mode a self-rescheduling Runnable refreshes a progress bar for the running background task every
 * second.
 */
package com.valreren.app.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.ApiGardenWalletException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.MainThreadBus;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.event.CheckWallGardenEvent;
import com.valreren.app.event.FailApiConnectEvent;
import com.valreren.app.event.GlobalPasswordChangeEvent;
import com.valreren.app.event.NoConnectionEvent;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.event.ReconnectionConnectionEvent;
import com.valreren.app.event.SynAppConfigEvent;
import com.valreren.app.event.SynAppEventEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.fragment.flurry.FlurryFragment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.Bootstrap;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class ValrerenActionBarActivity extends ActionBarActivity
        implements ApiTaskFragmentListener {

    /**
     * Tags under which the UI-less fragments are stored in the support FragmentManager; reuse
     * after recreation depends on the same tag being used for both the lookup and the add.
     */
    private static final String TAG_FLURRY_FRAGMENT = "TAG_FLURRY_FRAGMENT";
    /**
     * Intent extra key for the id of the section a screen was opened from; it is written when
     * launching EventUpdateActivity and read back by getSectionFrom.
     */
    public static final String FROM_SECTION = "from_section";
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    protected ManagerTask managerTask;
    public ApiTaskFragment apiTaskFragment;
    protected ValrerenContext valrerenContext;
    protected ValrerenListener valrerenListener;
    protected ActionBar actionBar;
    protected FlurryFragment flurryFragment;
    /**
     * Stays null when no section matches the launching Intent, or when there is no current app
     * event and getFakeSectionActive returns null.
     */
    protected Section section;
    /**
     * Starts as true and is overwritten at the end of onCreate with the result of Bootstrap.init.
     */
    protected Boolean grantedAccess = true;

    /**
     * Field setup runs before onCreate, so ValrerenContext must already exist when any subclass is
     * constructed.
     */
    public ValrerenActionBarActivity() {

        super();
        valrerenContext = ValrerenContext.getInstance();
        valrerenListener = new ValrerenListener();
        managerTask = valrerenContext.getManagerTask();

    }

    /**
     * Layouts without globalProgressBarContainer are skipped. With a running task, the text is the
     * task name followed by currentTimeSeconds in parentheses, so a task named "Sync" at 12 gives
     * "Sync (12s)". With no running task, the container is hidden.
     */
    private void showGlobalTasks() {
        View progressBarContainer = findViewById(R.id.globalProgressBarContainer);
        if (progressBarContainer != null) {
            ProgressBar progressBar = (ProgressBar) progressBarContainer.findViewById(R.id.globalProgressBar);
            TextView progressBarText = (TextView) progressBarContainer.findViewById(R.id.globalProgressBarText);
            BaseTask task = managerTask.getRunningTask();
            if (task != null) {
                progressBarContainer.setVisibility(View.VISIBLE);
                progressBar.setProgress(task.getProgress());
                progressBarText.setText(task.getTaskName() + String.format(" (%ss)", task.currentTimeSeconds()));
            } else {
                progressBarContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    Handler mGlobalProgressBarHandler = new Handler();
    Runnable mGlobalProgressBarHandlerTask = new Runnable() {
        @Override
        public void run() {
            showGlobalTasks();
            // Reposts itself after 1000 ms, so once started it keeps polling until onPause removes
            // the pending callback.
            mGlobalProgressBarHandler.postDelayed(mGlobalProgressBarHandlerTask, 1000L);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // A Flurry session is started only when a non-empty API key is configured.
        String key = valrerenContext.getConfig().getFlurryApiKey();
        if (key != null && key.length() > 0) {
            FlurryAgent.onStartSession(this, key);
            FlurryAgent.setLogEnabled(valrerenContext.isDebugMode());
        }
        FlurryAgent.setLogEnabled(valrerenContext.isDebugMode());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must supply an action bar, because setDisplayHomeAsUpEnabled is later called
        // on this value without a null check.
        actionBar = getSupportActionBar();
        setTitle(getTitle());

        // Runs on every creation of any subclass, including recreation after a configuration
        // change.
        valrerenContext.getGcmManager().registerDevice();

        actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());

        FragmentManager fm = getSupportFragmentManager();
        // Check to see if we have retained the worker fragment.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // The fragment is added without a container, so it has no UI. After recreation the
        // FragmentManager restores it under the same tag, so it is found above and not added a
        // second time.
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // With an active app event, the section whose id equals the "section_id" Intent extra is
        // chosen. If several sections match, the last one wins. If the extra is absent or nothing
        // matches, section stays null.
        if (valrerenContext.getCurrentAppEvent() != null) {
            List<Section> sections = valrerenContext.getSectionManager().getAllSections();
            for (Section section1 : sections) {
                if (section1.id.equals(getIntent().getStringExtra("section_id"))) {
                    section = section1;
                }
            }

        } else {
            // cuando no hay evento activo
            section = getFakeSectionActive();
        }

        // Uses the same find-or-add pattern as the task fragment, so only one FlurryFragment
        // exists per activity.
        flurryFragment = (FlurryFragment) fm.findFragmentByTag(TAG_FLURRY_FRAGMENT);

        if (flurryFragment == null) {
            flurryFragment = new FlurryFragment();
            fm.beginTransaction().add(flurryFragment, TAG_FLURRY_FRAGMENT).commit();
        }


        grantedAccess = Bootstrap.init(this);


    }

    /**
     * Hook for subclasses to supply a section when no app event is active; by default it supplies
     * none.
     */
    protected Section getFakeSectionActive() {
        return null;
    }

    public Section getSection() {
        return section;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Bus subscription is limited to the resumed period, so the listener's view-touching
        // handlers only run while the activity is in the foreground; onPause undoes it.
        register(valrerenListener);
        ValrerenApplication.activityResumed();
        valrerenContext.initBackgroundService();
        if (valrerenContext.isDebugMode()) {
            // Calling run directly draws the progress bar at once and starts the one-second
            // polling loop.
            mGlobalProgressBarHandlerTask.run();
        }
        checkForUpdate();

    }

    private void checkForUpdate() {
        valrerenContext.checkForUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Must pair with the register in onResume, because the Otto bus rejects unregistering an
        // object that is not registered.
        unregister(valrerenListener);
        ValrerenApplication.activityPaused();
        FlurryAgent.onEndSession(this);

        if (valrerenContext.isDebugMode()) {
            // Removing the pending runnable stops the polling loop started in onResume.
            mGlobalProgressBarHandler.removeCallbacks(mGlobalProgressBarHandlerTask);
        }

    }

    protected void register(Object object) {
        getBus().register(object);
    }

    private MainThreadBus getBus() {
        return ValrerenApplication.bus;
    }

    protected void unregister(Object object) {
        getBus().unregister(object);
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * Only updates the menu item's title and icon to match the stored favourite state and does not
     * change that state. A non-favourite shows the add action and a favourite shows the remove
     * action.
     */
    protected void toogleFavourite(MenuItem item, String currentObject, String section) {

        if (!valrerenContext.getFavouriteManager().isFavourite(section, currentObject)) {

            item.setTitle(R.string.favorite_add);
            item.setIcon(R.drawable.ic_action_not_important);
        } else {

            item.setTitle(R.string.favorite_remove);
            item.setIcon(R.drawable.ic_action_important);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // In a drawer activity whose drawer is active, the home button is passed to the inherited
        // handling. In all other cases it acts as back.
        if (!(this instanceof ValrerenDrawerActivity)
                || (!((ValrerenDrawerActivity) this).isActiveDrawer())) {

            switch (item.getItemId()) {
                case android.R.id.home:

                    // handle close button click here
                    onBackPressed();
                    return true;

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the section named by the FROM_SECTION extra in the section repository; it returns
     * null when the extra is absent.
     */
    protected Section getSectionFrom() {

        Section result = null;
        String sectionFromId = getIntent().getStringExtra(FROM_SECTION);

        if (sectionFromId != null) {
            result = (Section) valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionFromId);
        }

        return result;
    }

    /**
     * Lets subclasses decide whether the action bar shows the up arrow; it is read once in
     * onCreate.
     */
    protected abstract boolean isDisplayHomeAsUpEnabled();

    /**
     * Returns whether a connection exists and shows a no-connection alert when none does, so
     * callers can simply stop on false.
     */
    public boolean existsConnectionOrAlertUser() {

        boolean result;

        result = Tools.existConnection(this);

        if (!result) {
            UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
        }

        return result;
    }

    @Override
    public void onTaskFinished(Integer taskId, Object result, ApiException apiException) {
        // The error branches are checked in order. FailConnectException always gets the connecting
        // error, and other errors check connectivity first. For example, an
        // ApiGardenWalletException raised while offline shows the no-connection alert rather than
        // the captive Wi-Fi one. Only errors raised while connected that are not captive-portal
        // errors reach processTaskFinishError.
        if (apiException != null) {

            Tools.logErrorMessage(apiException.getClass().toString() + " - " + apiException.getMessage());

            //Error de conexión

            if (apiException instanceof FailConnectException) {

                UITools.alertUser(this, getString(R.string.error_connecting), true, null, null);

            } else if (Tools.existConnection(this)) {

                if (apiException instanceof ApiGardenWalletException) {
                    UITools.alertUser(this, getString(R.string.captive_wifi_error), true, null, null);
                } else {
                    processTaskFinishError(taskId, result, apiException);
                }

            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
            }


        } else {
            processTaskFinish(taskId, result);
        }

    }

    /**
     * Does nothing by default; subclasses override it to handle failures of their own task ids.
     */
    protected void processTaskFinishError(Integer taskId, Object result, ApiException apiException) {

    }


    /**
     * Does nothing by default; subclasses override it to handle successful results by task id.
     */
    protected void processTaskFinish(Integer taskId, Object result) {

    }

    public class ValrerenListener {

        /**
         * Stops several update dialogs from stacking when sync checks repeat. Every way out of the
         * dialog (update, cancel button or back) resets the flag.
         */
        Boolean showEventUpdateDialog = false;

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent synCheckEvent) {
            if (synCheckEvent.versionChange() && !showEventUpdateDialog) {
                showEventUpdateDialog = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(ValrerenActionBarActivity.this);
                builder.setMessage(getString(R.string.sync_update_message));
                builder.setPositiveButton(getString(R.string.update_event), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(ValrerenActionBarActivity.this, EventUpdateActivity.class);
                        // Passes the current section id so the update screen knows where it was
                        // opened from; the value is null when no section is set.
                        intent.putExtra(FROM_SECTION, section != null ? section.id : null);
                        startActivity(intent);
                        showEventUpdateDialog = false;
                    }
                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        showEventUpdateDialog = false;
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showEventUpdateDialog = false;
                    }
                });

                builder.show();
            }
        }

        @Subscribe
        public void onSynAppConfigEvent(SynAppConfigEvent synAppConfigEvent) {
            Tools.debugMessage(ValrerenActionBarActivity.this, "app config updated");
        }

        @Subscribe
        public void onSyncAppEventEvent(SynAppEventEvent synAppEventEvent) {
            Tools.debugMessage(ValrerenActionBarActivity.this, String.format("se ha sincronizado el evento %s", synAppEventEvent.getEvent().id));
        }

        @Subscribe
        public void onNotificationEvent(NotificationEvent notificationEvent) {

            Toast.makeText(ValrerenActionBarActivity.this, notificationEvent.getNotification().message, Toast.LENGTH_LONG).show();

            User user = valrerenContext.getUserManager().getUser();

            // The toast is always shown, but messages are reloaded only for a logged-in user when
            // the app allows messages.
            if (user.getLogged() && valrerenContext.getApp().allowMessages) {
                managerTask.addTask(new ApiLoadMessagesThreadTask(null));
                managerTask.launch();
            }
        }

        @Subscribe
        public void onFailApiConnectEvent(FailApiConnectEvent failApiConnectEvent) {
            Tools.debugErrorMessage(ValrerenActionBarActivity.this, failApiConnectEvent.getPublicMessage());
        }

        @Subscribe
        public void onCheckWallGardenEvent(CheckWallGardenEvent checkWallGardenEvent) {

            // Shows the captive Wi-Fi banner only if the layout has the shared info container; its
            // close button just hides the banner again.
            final View viewContainer = findViewById(R.id.system_info_container);
            if (viewContainer != null) {
                viewContainer.setVisibility(View.VISIBLE);
                TextView message = (TextView) viewContainer.findViewById(R.id.message);
                message.setText(R.string.captive_wifi_error);
                View close = viewContainer.findViewById(R.id.cancelButton);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewContainer.setVisibility(View.GONE);
                    }
                });

            }
        }

        @Subscribe
        public void onNoConecctionEvent(NoConnectionEvent noConnectionEvent) {

            // Reuses the captive Wi-Fi banner container but shows the event's own message.
            final View viewContainer = findViewById(R.id.system_info_container);
            if (viewContainer != null) {
                viewContainer.setVisibility(View.VISIBLE);
                TextView message = (TextView) viewContainer.findViewById(R.id.message);
                message.setText(noConnectionEvent.getMessage());
                View close = viewContainer.findViewById(R.id.cancelButton);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewContainer.setVisibility(View.GONE);
                    }
                });

            }
        }

        @Subscribe
        public void onReconnectionConecctionEvent(ReconnectionConnectionEvent reconnectionConnectionEvent) {

            // Reconnection hides the banner no matter which event showed it.
            View view = findViewById(R.id.system_info_container);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        @Subscribe
        public void onGlobalPasswordChangeEvent(GlobalPasswordChangeEvent globalPasswordChangeEvent) {
            Intent intent = new Intent(getApplicationContext(), AppPasswordActivity.class);
            // With CLEAR_TOP, if an AppPasswordActivity is already in the task, the activities
            // above it are finished instead of a new one being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
    }
}
