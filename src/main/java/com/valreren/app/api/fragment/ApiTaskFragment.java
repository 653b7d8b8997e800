/*
 * Retained fragment that queues API tasks on the shared ManagerTask and shows a progress dialog
 * while they run. Most public request methods build one task with this fragment as its listener,
 * add it to the queue and call launch. Tasks call back onTaskStarted, setMessage, setProgress and
 * onTaskFinished. The fragment keeps isTaskRunning and the last progress so the dialog can be
 * rebuilt after the activity is recreated, and it forwards each finish to the host activity, which
 * must implement ApiTaskFragmentListener.
 */
package com.valreren.app.api.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.WindowManager;

import com.valreren.app.R;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiAttendeeSyncTask;
import com.valreren.app.api.ApiCheckNotificationsTask;
import com.valreren.app.api.ApiCheckRedeemEventTask;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiCommentsListTask;
import com.valreren.app.api.ApiCommentsNewCommentsTask;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.api.ApiDeviceRegisterAppEventTask;
import com.valreren.app.api.ApiDeviceUnRegisterAppEventTask;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.api.ApiEventAttendTask;
import com.valreren.app.api.ApiEventInfoTask;
import com.valreren.app.api.ApiEventSyncTask;
import com.valreren.app.api.ApiEventUnAttendTask;
import com.valreren.app.api.ApiGetAgendaQuestionsTask;
import com.valreren.app.api.ApiGlobalLoginTask;
import com.valreren.app.api.ApiInstallTask;
import com.valreren.app.api.ApiLoginOtherServiceTask;
import com.valreren.app.api.ApiLoginTask;
import com.valreren.app.api.ApiMessageCreateTask;
import com.valreren.app.api.ApiMessageMarkReadTask;
import com.valreren.app.api.ApiMessageReplayTask;
import com.valreren.app.api.ApiProfileUpdateMatchesTask;
import com.valreren.app.api.ApiProfileUpdateTask;
import com.valreren.app.api.ApiRedeemEventTask;
import com.valreren.app.api.ApiRegisterTask;
import com.valreren.app.api.ApiSendAgendaQuestionTask;
import com.valreren.app.api.ApiSendSurveyTask;
import com.valreren.app.api.ApiSurveySyncTask;
import com.valreren.app.api.ApiSyncTask;
import com.valreren.app.api.CreateRatingTask;
import com.valreren.app.api.ResendActivationTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.dialog.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ApiTaskFragment extends Fragment implements ApiTaskListener {

    /**
     * Action codes returned by each task's getAction and passed back through onTaskFinished so the
     * host can tell which request finished; they run from 0 to 38 with no duplicates.
     */
    public static final int ACTION_APP_INSTALL = 0;
    public static final int ACTION_SYNC = 1;
    public static final int ACTION_DOWNLOAD_DOCUMENT = 2;
    public static final int ACTION_SYNC_EVENT = 3;
    public static final int ACTION_SYNC_ATTENDEE = 4;
    public static final int ACTION_LOGIN = 5;
    public static final int ACTION_REGISTER = 6;
    public static final int ACTION_SEND_SURVEY = 7;
    public static final int ACTION_COMMENT_LIST = 8;
    public static final int ACTION_COMMENT_CREATE = 9;
    public static final int ACTION_COMMENT_NEW_COMMENTS = 10;
    public static final int ACTION_MESSAGE_THREADS = 11;
    public static final int ACTION_MESSAGE_MARK_READ = 12;
    public static final int ACTION_MESSAGE_REPLY = 13;
    public static final int ACTION_MESSAGE_CREATE = 14;
    public static final int ACTION_UPDATE_PROFILE = 15;
    public static final int ACTION_EVENT_ATTEND = 16;
    public static final int ACTION_DEVICE_REGISTER_APP_EVENT = 17;
    public static final int ACTION_ATTENDEE_PROFILE = 18;
    public static final int ACTION_APP_CONFIG = 19;
    public static final int ACTION_SYNC_CHECK_EVENT = 20;
    public static final int ACTION_CHECK_NOTIFICATION = 21;
    public static final int ACTION_MESSAGE_CHECK_UNREAD = 22;
    public static final int ACTION_EVENT_REDEEM_CODE = 23;
    public static final int ACTION_EVENT_INFO = 24;
    public static final int ACTION_DEVICE_UNREGISTER_APP_EVENT = 25;
    public static final int ACTION_COMMENT_IMAGE = 26;
    public static final int ACTION_LOGIN_OTHER_SERVICE = 27;
    public static final int ACTION_GET_AGENDA_QUESTIONS = 28;
    public static final int ACTION_SEND_AGENDA_QUESTION = 29;
    public static final int ACTION_EVENT_UNATTEND = 30;
    public static final int ACTION_RESEND_ACTIVATION = 31;
    public static final int ACTION_RATING_CREATE = 32;
    public static final int ACTION_GALLERY_IMAGES = 33;
    public static final int ACTION_GLOBAL_LOGIN = 34;
    public static final int ACTION_SYNC_SURVEY = 35;
    public static final int ACTION_EVENT_CHECK_REDEEM_CODE = 36;
    public static final int ACTION_UPDATE_PROFILE_MATCHES = 37;
    public static final int ACTION_COMMENT_CHANNELS = 38;

    /**
     * Used as the dialog title when createDialog builds a dialog. It starts as the please-wait
     * string from onCreate and is replaced by setMessage.
     */
    protected String dialogMessage;
    protected CustomProgressDialog progressDialog;

    /**
     * Last progress reported by a task, kept so a rebuilt dialog can resume it. Both are null
     * until setProgress is called and are reset to null in onTaskFinished.
     */
    private Integer totalItems;
    private Integer actualItem;

    /**
     * Shared task queue from the application context, fetched when the fragment instance is
     * constructed.
     */
    ManagerTask managerTask = ValrerenContext.getInstance().getManagerTask();
    /**
     * True from onTaskStarted until onTaskFinished. onActivityCreated reads it to rebuild the
     * dialog, and markMessageThreadAsRead reads it to decide whether to queue.
     */
    protected boolean isTaskRunning = false;

    /**
     * When false, createDialog does nothing, so tasks still run but without a dialog.
     */
    private boolean showDialog = true;

    /**
     * Passed to CustomProgressDialog.setType. Type 2 also gets bottom placement, no dimming and a
     * transparent background in createDialog.
     */
    private int progressDialogType = 1;

    /**
     * Each request method adds its task before calling launch, so the queue already holds the new
     * task when it starts.
     */
    public void sync(AppEvent appEvent) {
        managerTask.addTask(new ApiSyncTask(this, appEvent));
        managerTask.launch();
    }

    public void syncEvents() {
        managerTask.addTask(new ApiEventSyncTask(this));
        managerTask.launch();
    }

    public void getAgendaQuestions(AppEvent appEvent, AgendaItem agendaItem) {
        managerTask.addTask(new ApiGetAgendaQuestionsTask(this, appEvent, agendaItem));
        managerTask.launch();
    }

    public void sendAgendaQuestion(AppEvent appEvent, AgendaItem agendaItem, Speaker speaker, String fullname, String question) {
        managerTask.addTask(new ApiSendAgendaQuestionTask(this, appEvent, agendaItem, speaker, fullname, question));
        managerTask.launch();
    }

    public void syncAttendees(AppEvent appEvent, boolean showProgressDialog) {
        // When showProgressDialog is false the task gets a null listener, so none of this
        // fragment's dialog or callback methods are reached through this task.
        ApiTaskListener listener = null;
        if (showProgressDialog)
            listener = this;
        managerTask.addTask(new ApiAttendeeSyncTask(listener, appEvent));
        managerTask.launch();
    }

    public void syncSurveys(AppEvent appEvent, boolean showProgressDialog) {
        ApiTaskListener listener = null;
        if (showProgressDialog)
            listener = this;
        managerTask.addTask(new ApiSurveySyncTask(listener, appEvent));
        managerTask.launch();
    }

    public void redeemEvent(String redeemCode) {
        managerTask.addTask(new ApiRedeemEventTask(this, redeemCode));
        managerTask.launch();
    }

    public void checkRedeemEvent(String redeemCode) {
        managerTask.addTask(new ApiCheckRedeemEventTask(this, redeemCode));
        managerTask.launch();
    }

    public void eventInfo(String id) {
        managerTask.addTask(new ApiEventInfoTask(this, id));
        managerTask.launch();
    }

    public void downloadDocument(String local) {
        managerTask.addTask(new ApiDownloadDocumentTask(this, local));
        managerTask.launch();
    }

    public void resendActivation(String email) {
        managerTask.addTask(new ResendActivationTask(this, email));
        managerTask.launch();
    }

    public void checkNotifications(AppEvent appEvent) {
        // Always passes a null listener, so this task is never tied to the fragment's dialog or to
        // the host's onTaskFinished.
        managerTask.addTask(new ApiCheckNotificationsTask(null, appEvent));
        managerTask.launch();
    }

    public void sendSurvey(AppEvent appEvent, Survey survey) {
        // Only the survey is handed to the task; appEvent is not used.
        managerTask.addTask(new ApiSendSurveyTask(this, survey));
        managerTask.launch();
    }

    public void login(String email, String password) {
        managerTask.addTask(new ApiLoginTask(this, email, password));
        managerTask.launch();
    }

    public void globalLogin(String code) {
        managerTask.addTask(new ApiGlobalLoginTask(this, code));
        managerTask.launch();
    }

    public void loginOtherService(OtherServiceActivity.OtherService otherService) {
        managerTask.addTask(new ApiLoginOtherServiceTask(this, otherService));
        managerTask.launch();
    }

    public void register(Register registerObject) {
        managerTask.addTask(new ApiRegisterTask(this, registerObject));
        managerTask.launch();
    }

    public void getCommentsList(AppEvent appEvent, Integer page, String agendaId, String channel) {
        managerTask.addTask(new ApiCommentsListTask(this, appEvent, page, agendaId, channel));
        managerTask.launch();
    }

    public void getCommentsChannelList(String appEventId) {
        managerTask.addTask(new ApiCommentsChannelsTask(this, appEventId));
        managerTask.launch();
    }

    public void sendComment(AppEvent appEvent, String body, String agendaId, File image, String channel) {
        managerTask.addTask(new ApiCreateCommentTask(this, appEvent, body, agendaId, image, channel));
        managerTask.launch();
    }

    public void checkNewComments(AppEvent appEvent, Date date, String channel) {
        managerTask.addTask(new ApiCommentsNewCommentsTask(this, appEvent, date, channel));
        managerTask.launch();
    }

    public void markMessageThreadAsRead(MessageThread messageThread) {
        // While a task is marked running, the mark-read request is dropped rather than queued for
        // later.
        if (!isTaskRunning) {
            managerTask.addTask(new ApiMessageMarkReadTask(this, messageThread));
            managerTask.launch();
        }
    }

    public void sendMessage(AppEvent appEvent, String body, MessageThread messageThread) {
        managerTask.addTask(new ApiMessageReplayTask(this, body, messageThread));
        managerTask.launch();
    }

    public void createThread(AppEvent appEvent, String subject, String body, Attendee attendee) {
        managerTask.addTask(new ApiMessageCreateTask(this, appEvent, subject, body, attendee));
        managerTask.launch();
    }

    public void profileUpdate(Register registerObject) {
        managerTask.addTask(new ApiProfileUpdateTask(this, registerObject));
        managerTask.launch();
    }

    public void profileUpdateMatches(ArrayList<String> selected, boolean i_need) {
        managerTask.addTask(new ApiProfileUpdateMatchesTask(this, selected, i_need));
        managerTask.launch();
    }

    public void eventAttend(AppEvent appEvent) {
        managerTask.addTask(new ApiEventAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void eventUnAttend(AppEvent appEvent) {
        managerTask.addTask(new ApiEventUnAttendTask(this, appEvent));
        managerTask.launch();
    }

    public void registerAppEvent(AppEvent appEvent, String gcmKey) {
        managerTask.addTask(new ApiDeviceRegisterAppEventTask(this, appEvent, gcmKey));
        managerTask.launch();
    }

    public void unRegisterAppEvent(String deviceKey) {
        managerTask.addTask(new ApiDeviceUnRegisterAppEventTask(this, deviceKey));
        managerTask.launch();
    }

    public void installApp() {
        // Needs an attached activity, because its Application is read and cast to
        // ValrerenApplication here.
        managerTask.addTask(new ApiInstallTask(this, (ValrerenApplication) getActivity().getApplication()));
        managerTask.launch();
    }

    public void createRating(AppEvent appEvent, Ratingable ratingable, float value) {
        managerTask.addTask(new CreateRatingTask(this, appEvent, ratingable, value));
        managerTask.launch();
    }

    @Override
    public void onTaskStarted() {
        // Set before the dialog is built so that a fragment recreated mid-task still knows a task
        // is running.
        this.isTaskRunning = true;
        createDialog();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.isTaskRunning) {
            createDialog();
        }
    }

    /**
     * Takes effect the next time createDialog builds a dialog, not on one already showing.
     */
    public void setProgressDialogType(int progressDialogType) {
        this.progressDialogType = progressDialogType;
    }


    private void createDialog() {
        // Builds a dialog only if none exists or the previous one is no longer showing, so
        // repeated onTaskStarted calls do not stack dialogs.
        if (showDialog && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = new CustomProgressDialog(getActivity());
            progressDialog.setType(progressDialogType);
            // Not cancelable, so within this class only onTaskFinished or onDetach closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show(). The message is always the loading string, and dialogMessage
            // becomes the title.
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(dialogMessage);
            switch (progressDialogType) {
                case 2:
                    progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                    progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    break;
            }

            // Restores saved progress; for example, after setProgress(10, 3) and a rotation, the
            // new dialog starts at 3 of 10.
            if (this.totalItems != null)
                progressDialog.setProgress(this.totalItems, this.actualItem);
        }
    }

    @Override
    public void setMessage(final String message) {
        // Stored even with no activity attached, so a later dialog takes it as its title. The
        // update to the live dialog is posted to the UI thread because Android views may only be
        // touched there.
        dialogMessage = message;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.setMessage(message);
                }
            });
        }

    }

    @Override
    public void setProgress(final int totalItems, final int actualItem) {
        // Saved first so createDialog can restore it if the dialog is rebuilt before the next
        // update.
        this.totalItems = totalItems;
        this.actualItem = actualItem;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.setProgress(totalItems, actualItem);
                }
            });
        }
    }

    @Override
    public void onTaskFinished(Integer action, Object object, ApiException exception) {
        // State is cleared before the host is notified, so a host that starts another task from
        // its callback sees isTaskRunning as false.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        isTaskRunning = false;
        totalItems = null;
        actualItem = null;
        // The cast throws ClassCastException if the host activity does not implement
        // ApiTaskFragmentListener. When the fragment is detached, getActivity is null and the
        // callback is skipped.
        ApiTaskFragmentListener apiTaskFragmentListener = (ApiTaskFragmentListener) getActivity();
        if (apiTaskFragmentListener != null) {
            apiTaskFragmentListener.onTaskFinished(action, object, exception);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the dialog so it does not outlive the activity window. isTaskRunning stays set,
        // so onActivityCreated shows it again after reattaching.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so queued tasks keep reporting to the
        // same fragment and its fields survive.
        setRetainInstance(true);
        dialogMessage = getString(R.string.please_wait);
    }

    public boolean isTaskRunning() {
        return isTaskRunning;
    }

    /**
     * Affects only dialogs created later; a dialog already showing stays until it is dismissed.
     */
    public void setShowDialog(boolean show) {
        showDialog = show;
    }
}
