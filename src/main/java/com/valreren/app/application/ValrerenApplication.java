/*
 * Application entry point: on process start it builds the shared ValrerenContext singleton, loads
 * an encrypted JSON config into it, starts crash reporting outside debug builds, registers fonts
 * and deletes any saved API token. installApp and copyDataBase seed the local database from a
 * language-specific raw resource and, for single-event apps, copy bundled images through the photo
 * manager. Static flags record whether an activity is visible and when one last resumed, so other
 * code can query foreground state without an instance.
 */
package com.valreren.app.application;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.valreren.app.R;
import com.valreren.app.api.ApiTask;
import com.valreren.app.application.config.Config;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.AppConfigLocalParser;
import com.valreren.app.utils.CryptoException;
import com.valreren.app.utils.CryptoUtils;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.TypefaceManager;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {

    //Control de actividad
    private static boolean activityVisible = false;
    /**
     * Set when the class loads, so before any activity resumes it holds the process start time
     * rather than null.
     */
    private static Long lastActivityVisibleTimeStamp = new Date().getTime();

    public static MainThreadBus bus = new MainThreadBus();
    protected ValrerenContext valrerenContext = null;

    @Override
    public void onCreate() {
        Tools.logMessage("INIT APPLICATION");
        super.onCreate();
        // The context must exist before initConfig, which stores the parsed Config on it, and
        // before the debug flag is read below.
        valrerenContext = ValrerenContext.getInstance(this);

        this.initConfig();

        // Init Crashlytics only in no debug mode
        if (!valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG")) {
            // The debug flag is manifest meta-data read through getConfigBoolean; a missing key
            // reads as false, so Crashlytics starts unless debug is explicitly set.
            Fabric.with(this, new Crashlytics());
        }

        TypefaceManager.initialize(this, R.xml.fonts);

        //Allways delete session on init app
        valrerenContext.getApiManager().deleteToken();
    }

    /**
     * Looks up the raw resource named config, decrypts the whole stream and maps the JSON onto
     * Config. On CryptoException setConfig is never called, so getConfig stays null on a freshly
     * created context.
     */
    private void initConfig() {
        String packageName = getPackageName();
        int confId = getResources().getIdentifier("config", "raw", packageName);
        InputStream inputStream = getResources().openRawResource(confId);
        try {
            String respuesta = CryptoUtils.decrypt(inputStream);
            Gson gson = new Gson();
            Config config = gson.fromJson(respuesta, Config.class);
            valrerenContext.setConfig(config);

        } catch (CryptoException e) {
            e.printStackTrace();
        }
    }

    public void installApp(ApiTask task) {
        AppConfigLocalParser parser = new AppConfigLocalParser();
        parser.parser();

        //Copiar db inicial
        if (!valrerenContext.getConfigBoolean("com.valreren.app.INSTALL_DB")) {
            // Runs only while the INSTALL_DB meta-data flag is false or absent.
            this.copyDataBase();
        }
    }

    @SuppressWarnings("deprecation")
    public void copyDataBase() {
        // Picks valreren_db_<language> for the device language, falling back to the configured
        // default language.
        InputStream myInput = getIdentifierByLanguage("valreren_db", Locale.getDefault().getLanguage());

        String outFileName = getDatabasePath("valreren.db").getPath();
        String dbDir = new File(getDatabasePath("valreren.db").getParent()).getPath();

        File f = new File(dbDir);

        if (!f.exists()) {
            f.mkdir();
        }

        OutputStream myOutput = null;
        try {
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Crashlytics.log(e.toString());
            // Returning here skips image setup, because the App row read below comes from the
            // freshly copied database.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.log(e.toString());
            return;
        } finally {
            // Covers the exception paths; closeQuietly accepts the null output stream left when
            // FileOutputStream itself failed.
            closeQuietly(myOutput);
            closeQuietly(myInput);
        }

        //Setup initial images
        App app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOne();
        // The App row is read from the database just copied. Only single-event apps get images
        // preinstalled, for their one stored event.
        if (!app.multievent) {
            try {
                AppEvent appEvent = (AppEvent) valrerenContext.getDatabaseManager().getAppEventRepository().findOne();
                this.installImages(appEvent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every asset under the event's image folder and hands each opened stream, with its file
     * name, to the photo manager; an IOException from listing or opening stops the remaining
     * images.
     */
    private void installImages(AppEvent appEvent) throws IOException {
        String[] images = this.getApplicationContext().getAssets().list(this.getImagesSubfolder(appEvent));
        for (String sourceImageName : images) {
            InputStream file = this.getApplicationContext().getAssets().open(this.getImagesSubfolder(appEvent) + "/" + sourceImageName);
            valrerenContext.getPhotoManager().copy(file, sourceImageName, appEvent);
        }

    }

    /**
     * Example: a null event gives install/files/global/images, and an event with id 42 gives
     * install/files/42/images.
     */
    private String getImagesSubfolder(AppEvent appEvent) {
        String path = "install/files/";
        if (appEvent == null) {
            path = path + "global";
        } else {
            path = path + appEvent.id;
        }
        path = path + "/images";

        return path;
    }


    private InputStream getIdentifierByLanguage(String filebase, String language) {

        String packageName = this.getPackageName();
        String pathFile = "raw/" + filebase + "_";
        // Resource names look like "valreren_db_en". getIdentifier returns 0 when no resource
        // matches, which triggers the fallback.
        int dbId = this.getResources().getIdentifier(pathFile + language, "raw", packageName);
        // Example: on a French device with no valreren_db_fr resource, the name is rebuilt with
        // defaultLaguage from the app preferences; if that also yields 0, openRawResource throws
        // Resources.NotFoundException.
        if (dbId == 0) {
            dbId = this.getResources().getIdentifier(pathFile + valrerenContext.getAppPref().config.global.defaultLaguage, "raw", packageName);
        }

        return (this.getResources().openRawResource(dbId));
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        lastActivityVisibleTimeStamp = new Date().getTime();
        activityVisible = true;
    }

    /**
     * Leaves the timestamp untouched, so after a pause it still shows when an activity last became
     * visible.
     */
    public static void activityPaused() {
        activityVisible = false;
    }

    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }

}
