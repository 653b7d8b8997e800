/*
 * Process-wide singleton that owns the app's shared services: each manager, the database manager
 * and the PrettyTime formatter sit in static fields and are created on first request from the
 * stored Android context. It also caches the App row and the current event read from the database,
 * holds the decrypted Config and an in-memory bitmap cache, reads flags from manifest meta-data
 * and assembles device details for API calls. getInstance(Context) must run once, as the
 * Application does in onCreate, before the no-argument getInstance returns anything but null.
 * checkForUpdate throttles sync requests per event through a timestamp map shared by all callers.
 */
package com.valreren.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.Config;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.CommentManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.GcmManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

public class ValrerenContext {

    /**
     * Lazily builds preferences from the stored context; the result lives in a static field shared
     * by every caller.
     */
    public AppPreferences getAppPref() {
        if (appPref == null) {
            appPref = new AppPreferences(context);
        }
        return appPref;
    }

    /**
     * Writes the static field, so the replacement is seen through every instance.
     */
    public void setAppPref(AppPreferences appPref) {
        ValrerenContext.appPref = appPref;
    }


    private static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";

    protected static ValrerenContext valrerenContext = null;
    protected static DatabaseManager databaseManager = null;
    protected static PhotoManager photoManager = null;
    protected static TagManager tagManager = null;
    protected static UserManager userManager = null;
    protected static DocumentManager documentManager = null;
    protected static ApiManager apiManager = null;
    /**
     * Events keyed by id, replaced as a whole by setAllLastEvents; null until that first runs.
     */
    protected static HashMap<String, AppEvent> lastAllEvents = null;
    protected static AppEventManager appEventManager = null;
    protected static AgendaItemManager agendaItemManager = null;
    protected static NotificationManager notificationManager = null;
    protected static FavouriteManager favouriteManager = null;
    protected static SpeakerManager speakerManager = null;
    protected static ExhibitorManager exhibitorManager = null;
    protected static SurveyManager surveyManager = null;
    protected static CommentManager commentManager = null;
    protected static MessageThreadManager messageThreadManager = null;
    protected static GcmManager gcmManager = null;
    protected static SectionManager sectionManager = null;
    protected static ManagerTask managerTask = null;
    protected static AttendeeManager attendeeManager = null;
    protected static SponsorManager sponsorManager = null;
    protected Context context;
    /**
     * Static, so the background service is started at most once per process unless the flag is
     * reset.
     */
    protected static Boolean backgroundServiceInit = false;
    protected static Boolean isUpdating = false;
    /**
     * Cached App row, loaded once by getApp and replaced by updateApp.
     */
    protected static App app;
    protected static PrettyTime prettyTime = null;
    /**
     * In single-event apps filled from the database on first access; in multi-event apps set only
     * through setCurrentAppEvent.
     */
    protected static AppEvent currentAppEvent = null;
    /**
     * Maps an event id to the time in milliseconds of its last update check.
     */
    protected static HashMap<String, Long> checkForUpdateEvents = new HashMap<>();
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long TIME_FOR_NEW_UPDATE = 5 * 60 * 1000;
    protected static AppPreferences appPref;


    /**
     * Raw LruCache type; getImageCache exposes it as String to Bitmap, matching the instance built
     * in the constructor.
     */
    LruCache imageCache;

    private String imagesDir;
    private Config config;

    public ValrerenContext(Context context) {
        this.context = context;

        // Maximum memory available to the VM, in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Example: with a 256 MB heap maxMemory is 262144 KB and the cache holds up to 32768 KB; a
        // 1000x1000 ARGB_8888 bitmap of 4000000 bytes counts as 3906.
        this.imageCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Images go to external storage under Android/data/<package>/images/, built from the
        // package name at construction.
        this.imagesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/images/";
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static ValrerenContext getInstance(Context context) {

        if (ValrerenContext.valrerenContext == null) {
            ValrerenContext.valrerenContext = new ValrerenContext(context);
        }

        return ValrerenContext.valrerenContext;
    }


    public String getImagesDir() {
        return imagesDir;
    }

    /**
     * The flag is set right after startService, so repeat calls do nothing until
     * setBackgroundServiceInit(false).
     */
    public void initBackgroundService() {

        if (!ValrerenContext.backgroundServiceInit) {

            //Start Background Service
            Intent serviceIntent = new Intent(this.context, CheckUpdatesBackgroundService.class);
            context.startService(serviceIntent);
            ValrerenContext.setBackgroundServiceInit(true);
        }
    }

    public static void setBackgroundServiceInit(Boolean backgroundServiceInit) {
        ValrerenContext.backgroundServiceInit = backgroundServiceInit;
    }

    public DatabaseManager getDatabaseManager() {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context);
        }

        return databaseManager;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static ValrerenContext getInstance() {
        return ValrerenContext.valrerenContext;
    }

    public PhotoManager getPhotoManager() {
        if (photoManager == null) {
            photoManager = new PhotoManager(context);
        }

        return photoManager;
    }

    public LruCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    public TagManager getTagManager() {
        if (tagManager == null) {
            tagManager = new TagManager(context);
        }

        return tagManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(context);
        }

        return userManager;
    }

    public AppEventManager getAppEventManager() {

        if (appEventManager == null) {
            appEventManager = new AppEventManager(context);
        }

        return appEventManager;
    }

    public DocumentManager getDocumentManager() {
        if (documentManager == null) {
            documentManager = new DocumentManager(context);
        }

        return documentManager;
    }

    public AgendaItemManager getAgendaItemManager() {
        if (agendaItemManager == null) {
            agendaItemManager = new AgendaItemManager(context);
        }

        return agendaItemManager;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context);
        }

        return notificationManager;
    }

    public FavouriteManager getFavouriteManager() {
        if (favouriteManager == null) {
            favouriteManager = new FavouriteManager(context);
        }
        return favouriteManager;
    }

    public SpeakerManager getSpeakerManager() {
        if (speakerManager == null) {
            speakerManager = new SpeakerManager(context);
        }

        return speakerManager;
    }

    public ExhibitorManager getExhibitorManager() {
        if (exhibitorManager == null) {
            exhibitorManager = new ExhibitorManager(context);
        }

        return exhibitorManager;
    }

    public SurveyManager getSurveyManager() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager(context);
        }

        return surveyManager;
    }

    public CommentManager getCommentManager() {
        if (commentManager == null) {
            commentManager = new CommentManager(context);
        }

        return commentManager;
    }

    /**
     * Receives the message thread and message repositories from the database manager, which is
     * created first if needed; the section and attendee managers are built the same way.
     */
    public MessageThreadManager getMessageThreadManager() {
        if (messageThreadManager == null) {
            messageThreadManager = new MessageThreadManager(
                    context,
                    this.getDatabaseManager().getMessageThreadRepository(),
                    this.getDatabaseManager().getMessageRepository()
            );
        }

        return messageThreadManager;
    }

    public GcmManager getGcmManager() {
        if (gcmManager == null) {
            gcmManager = new GcmManager(context);
        }

        return gcmManager;
    }

    public SectionManager getSectionManager() {
        if (sectionManager == null) {
            sectionManager = new SectionManager(context, this.getDatabaseManager().getSectionRepository());
        }

        return sectionManager;
    }

    public AttendeeManager getAttendeeManager() {
        if (attendeeManager == null) {
            attendeeManager = new AttendeeManager(
                    context,
                    this.getDatabaseManager().getAttendeeRepository(),
                    this.getDatabaseManager().getAttendeeEventRepository()
            );
        }

        return attendeeManager;
    }

    public SponsorManager getSponsorManager() {
        if (sponsorManager == null) {
            sponsorManager = new SponsorManager(context);
        }

        return sponsorManager;
    }

    public ManagerTask getManagerTask() {
        if (managerTask == null) {
            managerTask = new ManagerTask();
        }

        return managerTask;
    }

    /**
     * Example: in a single-event app the first call loads the one stored event and later calls
     * return that cached object; in a multi-event app it returns whatever setCurrentAppEvent last
     * stored, possibly null. getApp runs first and may read the database.
     */
    public AppEvent getCurrentAppEvent() {
        if (!this.getApp().multievent && currentAppEvent == null) {
            currentAppEvent = (AppEvent) this.getDatabaseManager().getAppEventRepository().findOne();
        }
        return currentAppEvent;
    }

    public void setCurrentAppEvent(AppEvent appEvent) {
        ValrerenContext.currentAppEvent = appEvent;
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(context);
        }

        return apiManager;
    }

    public PrettyTime getPrettyTime() {
        if (prettyTime == null) {
            // The locale is built from the language code alone at first use, so a later change of
            // device language is not picked up by the cached formatter.
            prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage()));
        }

        return prettyTime;
    }

    public App getApp() {

        if (ValrerenContext.app == null) {
            ValrerenContext.app = (App) this.getDatabaseManager().getAppRepository().findOne();
        }

        return ValrerenContext.app;
    }

    /**
     * Replaces the cached App before persisting it, so later getApp calls return this object
     * instead of rereading the database.
     */
    public void updateApp( App app ){
        AppRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
        ValrerenContext.app = app;
        appRepository.update(ValrerenContext.app);
    }

    /**
     * Gathers device identity and screen details into the map that getBasicData sends under the
     * key device.
     */
    public HashMap<String, Object> getDeviceData() {

        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

        String tmDevice = "", tmSerial = "";

        // Without a TelephonyManager both strings stay empty, so their hash codes are 0; string
        // concatenation turns a null id into the text null.
        if (tm != null) {
            tmDevice += tm.getDeviceId();
            tmSerial += tm.getSimSerialNumber();
        }

        String androidId = "" + android.provider.Settings.Secure.getString(this.context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        // The high 64 bits come from the Android ID hash, the low bits from the device id hash
        // shifted left 32 places ORed with the SIM serial hash, so the same inputs always give the
        // same uuid.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uuid = deviceUuid.toString();


        //Screen
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // Density is relative to 160 dpi, so a density of 2.0 reports 320.
        int dpi = (int) (metrics.density * 160f);

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // Width and height are in pixels for the current rotation, so they swap when the device
        // turns.
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        final String device = "handheld";

        String language = this.getLanguage();

        String orientation = getOrientation();

        String version = android.os.Build.VERSION.RELEASE;

        HashMap<String, Object> data = new HashMap<String, Object>();
        // The API version string, a handheld non-tablet type and a null name are sent the same for
        // every device.
        data.put("apiVersion", "1.1.2");
        data.put("dpi", dpi);
        data.put("height", height);
        data.put("isHandheld", 1);
        data.put("isTablet", 0);
        data.put("language", language);
        data.put("name", null);
        data.put("orientation", orientation);
        data.put("os", "ANDROID");
        data.put("type", device);
        data.put("uuid", uuid);
        data.put("version", version);
        data.put("width", width);

        return data;
    }

    public String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        // The language code eu is reported as es; every other code passes through unchanged.
        if (language.equals("eu")) {
            language = "es";
        }

        return language;
    }

    /**
     * Combines rotation with current pixel dimensions, so the answer holds whether the device is
     * naturally portrait or landscape.
     */
    private String getOrientation() {
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Example: a phone that is portrait at rest, at ROTATION_90 with width > height, takes the
        // first branch and yields LANDSCAPE; a tablet that is landscape at rest, at ROTATION_90
        // with height > width, takes the else branch and yields PORTRAIT.
        String orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                default:
                    orientation = ORIENTATION_PORTRAIT;
                    Tools.logMessage("Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                default:
                    orientation = ORIENTATION_LANDSCAPE;
                    Tools.logMessage("Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    break;
            }
        }

        return orientation;
    }


    private WindowManager getWindowManager() {
        return (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Reads the cached App, loading it from the database on first use.
     */
    public boolean isMultiEvent() {
        return this.getApp().multievent;
    }

    /**
     * Rebuilds the map from scratch; with duplicate ids the later event in the list wins.
     */
    public void setAllLastEvents(ArrayList<AppEvent> allLastEvents) {

        ValrerenContext.lastAllEvents = new HashMap<String, AppEvent>();

        for (AppEvent appEvent : allLastEvents) {
            ValrerenContext.lastAllEvents.put(appEvent.id, appEvent);
        }
    }

    public HashMap<String, AppEvent> getAllLastEvents() {
        return lastAllEvents;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isDebugMode() {
        return valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
    }

    /**
     * Returns null when the package cannot be found, after logging the error.
     */
    protected ApplicationInfo getApplicationInfo() {

        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Tools.logErrorMessage(e.getMessage());
        }

        return applicationInfo;
    }

    /**
     * Each config getter reads manifest meta-data; for a missing key the Bundle gives null for
     * strings, false for booleans and 0 for numbers.
     */
    public String getConfigString(String key) {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getString(key);
    }

    public Boolean getConfigBoolean(String key) {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getBoolean(key);
    }
    public Integer getConfigInt(String key) {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getInt(key);
    }

    public Long getConfigLong(String key) {
        ApplicationInfo ai = this.getApplicationInfo();
        return ai.metaData.getLong(key);
    }


    /**
     * Queues an ApiSynCheckEventTask for the current event at most once per five minutes per event
     * id, and only when the app is not private or the user is logged in. Example: checked at time
     * T, a call at T+200000 ms does nothing, while one at T+400000 ms queues a task and stores
     * T+400000.
     */
    public void checkForUpdate() {

        AppEvent appEvent = this.getCurrentAppEvent();

        if (appEvent != null) {

            //If privateApp
            if (!ValrerenContext.valrerenContext.getApp().privateApp || ValrerenContext.valrerenContext.getUserManager().getUser().getLogged()) {
                Date currentDate = new Date();

                if (ValrerenContext.checkForUpdateEvents.containsKey(appEvent.id)) {
                    Long checkForUpdate = ValrerenContext.checkForUpdateEvents.get(appEvent.id);
                    Long diffTimes = currentDate.getTime() - checkForUpdate;

                    if (diffTimes > ValrerenContext.TIME_FOR_NEW_UPDATE) {
                        //More than 5 minutes, request new check
                        ApiTask apiTask = new ApiSynCheckEventTask(null, this.getCurrentAppEvent());
                        managerTask.addTask(apiTask);
                        managerTask.launch();

                        // Stored after launch, so it marks when the request was queued, not when
                        // it finished.
                        ValrerenContext.checkForUpdateEvents.put(appEvent.id, currentDate.getTime());
                    }

                } else {
                    //Dont exists AppEvent ID in checkForUpdateEvents
                    ApiTask apiTask = new ApiSynCheckEventTask(null, this.getCurrentAppEvent());
                    managerTask.addTask(apiTask);
                    managerTask.launch();

                    ValrerenContext.checkForUpdateEvents.put(appEvent.id, currentDate.getTime());
                }
            }
        }
    }

    /**
     * Clearing all entries makes the next checkForUpdate request a sync at once for any event.
     */
    public void resetCheckForUpdates() {
        ValrerenContext.checkForUpdateEvents = new HashMap<String, Long>();
    }

    /**
     * Removing one id makes only that event's next check run at once; unknown ids are ignored.
     */
    public void resetCheckForUpdates(String appeventId) {
        if (ValrerenContext.checkForUpdateEvents.containsKey(appeventId)) {
            ValrerenContext.checkForUpdateEvents.remove(appeventId);
        }
    }

    public static Boolean getIsUpdating() {
        return isUpdating;
    }

    public static void setIsUpdating(Boolean isUpdating) {
        ValrerenContext.isUpdating = isUpdating;
    }

    /**
     * getCurrentAppEvent is called twice; in a single-event app the second call returns the cached
     * event.
     */
    public boolean hasPrivateSections() {

        return (
                this.getCurrentAppEvent() != null
                && this.getDatabaseManager().getSectionRepository().countPrivateSections(this.getCurrentAppEvent().id) > 0
        );

    }

    public Long getLastCheckComments(){
        return valrerenContext.getAppPref().getLastCommentCheck();
    }

    /**
     * Goes through getAppPref so preferences exist, then persists the value at once with save.
     */
    public void setLastCheckComments(long millis){
        this.getAppPref().setLastCheckComments(millis);
        appPref.save();
    }

    /**
     * Reads the appPref field directly, so preferences must already exist through getAppPref or
     * setAppPref; setNbUnreadComments relies on the same.
     */
    public int getNbUnReadComments(){
        return appPref.getNbUnreadComments();
    }

    public void setNbUnreadComments(int nb){
        appPref.setNbUnreadComments(nb);
        appPref.save();

    }

    /**
     * Starts from the device map flattened by the API manager under the key device. Example: an
     * event with version 0 also sends its previewCode as preview_code, while published events and
     * a null event send device data only.
     */
    public List<NameValuePair> getBasicData(AppEvent appEvent){
        List<NameValuePair> data = valrerenContext.getApiManager().getValuePairs( "device", valrerenContext.getDeviceData() );

        //If this appevent not published by server, check preview code
        if ( appEvent != null && appEvent.version == 0 ) {
            data.add( new BasicNameValuePair( "preview_code", appEvent.previewCode) );
        }

        return data;
    }

    /**
     * Set by the Application after decrypting the raw config; stays null if decryption failed.
     */
    public void setConfig(Config config){
        this.config = config;
    }

    public Config getConfig(){
        return this.config;
    }

    /**
     * Reads the cached App's flag, loading the App from the database on first use.
     */
    public boolean hasMatches(){
        return getApp().matchesEnabled;
    }

}
