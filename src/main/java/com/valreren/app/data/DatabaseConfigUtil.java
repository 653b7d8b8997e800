/*
 * Command-line helper that writes the OrmLite table configuration for the app's model classes, so
 * the Android app can load table definitions from a raw resource instead of reading annotations at
 * runtime. main() hands the class list to OrmLiteConfigUtil.writeConfigFile. Run it again whenever
 * a listed model changes its persisted fields.
 */
package com.valreren.app.data;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Favourite;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.SurveyAnswer;
import com.valreren.app.model.Tag;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.Tag2AgendaItem;
import com.valreren.app.model.Tag2Document;
import com.valreren.app.model.Tag2Exhibitor;
import com.valreren.app.model.Tag2GenericItem;
import com.valreren.app.model.Tag2Map;
import com.valreren.app.model.Tag2Page;
import com.valreren.app.model.Tag2Section;
import com.valreren.app.model.Tag2Speaker;
import com.valreren.app.model.Tag2Video;
import com.valreren.app.model.TagAttendee;
import com.valreren.app.model.Video;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Only the entities listed here appear in the generated file; a model left out gets no entry.
     * Map is the app's own model class, imported in place of java.util.Map.
     */
    private static final Class<?>[] classes = new Class[] {
            Attendee.class,
            Speaker.class,
            Section.class,
            AgendaItem.class,
            Sponsor.class,
            Exhibitor.class,
            SocialMedia.class,
            Map.class,
            Page.class,
            Notification.class,
            NotificationStatus.class,
            AppEvent.class,
            Document.class,
            Video.class,
            App.class,
            Attendee.class,
            AttendeeEvent.class,
            Survey.class,
            Favourite.class,
            GenericItem.class,
            SurveyAnswer.class,
            MessageThread.class,
            Message.class,
            Tag.class,
            TagAttendee.class,
            Category.class,
            Communication.class,
            Tag2.class,
            Tag2Speaker.class,
            Tag2AgendaItem.class,
            Tag2Exhibitor.class,
            Tag2Map.class,
            Tag2Video.class,
            Tag2Page.class,
            Tag2Document.class,
            Tag2Section.class,
            Tag2GenericItem.class,
            MatchItem.class
        };

    public static void main(String[] args) throws Exception {
        // The relative path is resolved against the JVM's working directory, so it lands in the
        // app module's res/raw folder only when run from the project root.
        writeConfigFile(new File("app/src/main/res/raw/ormlite_config.txt"), classes);
    }
}
