/*
 * Builds and evolves the app's local SQLite schema through ORMLite and hands out cached DAOs for
 * speakers and sections. On a fresh install onCreate makes every entity table at once and adds the
 * AttendeeEvent unique index. On an existing install onUpgrade replays numbered schema steps from
 * the stored version up to DATABASE_VERSION. The shared index helper is called from both paths, so
 * new and upgraded databases end up with the same constraint. The DAO getters fill their fields
 * lazily, and close clears the speaker one.
 */
package com.valreren.app.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.UserManager;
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
import com.valreren.app.model.User;
import com.valreren.app.model.Video;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Opens valreren.db through ORMLite, using the prebuilt table config in R.raw.ormlite_config.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * Changing this name makes SQLiteOpenHelper open a different file, so data stored under the
	 * old name would no longer be seen.
	 */
	public static final String DATABASE_NAME = "valreren.db";
	/**
	 * Must equal the highest case in onUpgrade: a device stored at 33 sees 34 here and runs only
	 * case 34, while raising this to 35 without adding case 35 would bump the stored version with
	 * no schema change.
	 */
	public static final int DATABASE_VERSION = 34;
	/**
	 * Cached DAOs, null until the first getter call creates them.
	 */
	private Dao<Speaker, Integer> speakerDao = null;
	private Dao<Section, Integer> sectionDao = null;

	/**
	 * The null argument selects SQLite's default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,
				R.raw.ormlite_config);
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file does not yet exist, instead of
	 * onUpgrade, so it must build the full current schema by itself; any table or column added in
	 * an onUpgrade step has to come out of these entity classes too.
	 */
	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {

		// A failure here is logged and swallowed, so tables created before the failing call stay
		// and the remaining ones are not created.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, Speaker.class);
			TableUtils.createTable(connectionSource, Section.class);
			TableUtils.createTable(connectionSource, AgendaItem.class);
			TableUtils.createTable(connectionSource, Sponsor.class);
			TableUtils.createTable(connectionSource, Exhibitor.class);
			TableUtils.createTable(connectionSource, SocialMedia.class);
			TableUtils.createTable(connectionSource, Map.class);
			TableUtils.createTable(connectionSource, Page.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, NotificationStatus.class);
			TableUtils.createTable(connectionSource, AppEvent.class);
			TableUtils.createTable(connectionSource, Document.class);
			TableUtils.createTable(connectionSource, Video.class);
			TableUtils.createTable(connectionSource, App.class);
			TableUtils.createTable(connectionSource, Attendee.class);
			TableUtils.createTable(connectionSource, AttendeeEvent.class);
			TableUtils.createTable(connectionSource, Survey.class);
			TableUtils.createTable(connectionSource, Favourite.class);
			TableUtils.createTable(connectionSource, GenericItem.class);
			TableUtils.createTable(connectionSource, SurveyAnswer.class);
			TableUtils.createTable(connectionSource, MessageThread.class);
			TableUtils.createTable(connectionSource, Message.class);
			TableUtils.createTable(connectionSource, Tag.class);
			TableUtils.createTable(connectionSource, Tag2.class);
			TableUtils.createTable(connectionSource, Tag2AgendaItem.class);
			TableUtils.createTable(connectionSource, Tag2Exhibitor.class);
			TableUtils.createTable(connectionSource, Tag2Map.class);
			TableUtils.createTable(connectionSource, Tag2Video.class);
			TableUtils.createTable(connectionSource, Tag2Page.class);
			TableUtils.createTable(connectionSource, Tag2Document.class);
			TableUtils.createTable(connectionSource, Tag2Section.class);
			TableUtils.createTable(connectionSource, Tag2GenericItem.class);
			TableUtils.createTable(connectionSource, Tag2Speaker.class);
			TableUtils.createTable(connectionSource, TagAttendee.class);
			TableUtils.createTable(connectionSource, Category.class);
			TableUtils.createTable(connectionSource, Communication.class);
			TableUtils.createTable(connectionSource, MatchItem.class);
			// Runs after the AttendeeEvent table exists; case 33 of onUpgrade applies the same
			// index to databases created before version 33.
			createUniqueIndexInAttendeeEventTable(database);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
		}
	}

	/**
	 * The unique index on (appEventId, attendeeId) makes SQLite reject a second row linking the
	 * same attendee to the same event; if the table already holds such duplicates, creating the
	 * index fails.
	 */
	private void createUniqueIndexInAttendeeEventTable(SQLiteDatabase database) {
		database.execSQL("create unique index attendee_event_unique_key"
				+ " on AttendeeEvent(appEventId,attendeeId);");
	}

	/**
	 * Worked example: a device stored at version 31 upgrading to 34 runs x = 32, 33 and 34 in that
	 * order, so each step can rely on every earlier step having run. Versions with no case, such
	 * as 2, pass through the switch with no effect.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Apply every schema step after oldVersion up to newVersion in order
		for (int x = oldVersion + 1; x <= newVersion; x++) {
			switch (x) {
			case 3:
				// ALTER TABLE ADD COLUMN leaves existing rows at NULL unless a DEFAULT is given;
				// steps such as 5 and 23 supply one so old rows read as 0 or 1.
				database.execSQL("ALTER TABLE Attendee ADD COLUMN company TEXT");
				break;
			case 4:
				database.execSQL("ALTER TABLE Attendee ADD COLUMN customData TEXT");
				break;
			case 5:
				database.execSQL("ALTER TABLE App ADD COLUMN hasLinkedinIntegration INTEGER DEFAULT 0");
				break;
			case 6:
				// ORMLite table creation throws a checked exception here; it is printed and the
				// loop goes on to later versions.
				try {
					TableUtils.createTable(connectionSource, Category.class);
					TableUtils.createTable(connectionSource,
							Communication.class);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				break;
			case 7:
				database.execSQL("ALTER TABLE AppEvent ADD COLUMN hashtag TEXT");
				break;
			case 8:
				database.execSQL("ALTER TABLE Section ADD COLUMN iconUrl TEXT");
				break;
			// SQLite accepts SMALLINT and BIGINT as integer-affinity types; with no DEFAULT,
			// existing agenda items hold NULL in these three columns.
			case 9:
				database.execSQL("ALTER TABLE AgendaItem ADD COLUMN hasQuestions SMALLINT");
				database.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateFrom BIGINT");
				database.execSQL("ALTER TABLE AgendaItem ADD COLUMN questionsDateTo BIGINT");
				break;
			case 10:
				database.execSQL("ALTER TABLE App ADD COLUMN hasTermOfUse INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE App ADD COLUMN registrationNeedsEmailValidation INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE App ADD COLUMN termOfUse TEXT");
				break;
			case 11:
				database.execSQL("ALTER TABLE Section ADD COLUMN groupInCategories INTEGER DEFAULT 0");
				database.execSQL("ALTER TABLE Speaker ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE Exhibitor ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE AgendaItem ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE Map ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE Page ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE Document ADD COLUMN categoryId TEXT");
				database.execSQL("ALTER TABLE Video ADD COLUMN categoryId TEXT");
				break;
			case 12:
				// From here to case 20 the tag tables are written as raw SQL rather than
				// TableUtils calls; each join table gets an autoincrement key plus a unique index
				// over (appEventId, item id, tag_id), so one tag can be linked to one item only
				// once per event.
				database.execSQL("CREATE TABLE `tag2` ("
						+ "`_id` VARCHAR, "
						+ "`appEventId` VARCHAR, "
						+ "`name` VARCHAR, "
						+ "`updatedAt` BIGINT , PRIMARY KEY (`_id`))");

				database.execSQL("CREATE TABLE `tag2speaker` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`speaker_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_speaker_ids` ON "
						+ "`tag2speaker` (`appEventId`, `speaker_id`,`tag_id`)");

				break;
			case 13:
				database.execSQL("CREATE TABLE `tag2agendaitem` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`agendaitem_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_agendaitem_ids` ON "
						+ "`tag2agendaitem` (`appEventId`, `agendaitem_id`,`tag_id`)");
				break;
			case 14:
				database.execSQL("CREATE TABLE `tag2exhibitor` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`exhibitor_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_exhibitor_ids` ON "
						+ "`tag2exhibitor` (`appEventId`, `exhibitor_id`,`tag_id`)");
				break;
			case 15:
				database.execSQL("CREATE TABLE `tag2map` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`map_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_map_ids` ON "
						+ "`tag2map` (`appEventId`, `map_id`,`tag_id`)");
				break;
			case 16:
				database.execSQL("CREATE TABLE `tag2video` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`video_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_video_ids` ON "
						+ "`tag2video` (`appEventId`, `video_id`,`tag_id`)");
				break;
			case 17:
				database.execSQL("CREATE TABLE `tag2page` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`page_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_page_ids` ON "
						+ "`tag2page` (`appEventId`, `page_id`,`tag_id`)");
				break;
			case 18:
				database.execSQL("CREATE TABLE `tag2document` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`document_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_document_ids` ON "
						+ "`tag2document` (`appEventId`, `document_id`,`tag_id`)");
				break;
			case 19:
				database.execSQL("CREATE TABLE `tag2section` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`section_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_section_ids` ON "
						+ "`tag2section` (`appEventId`, `section_id`,`tag_id`)");
				break;
			case 20:
				database.execSQL("CREATE TABLE `tag2genericitem` ("
						+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "`appEventId` VARCHAR, "
						+ "`generic_item_id` VARCHAR, "
						+ "`tag_id` VARCHAR)");
				database.execSQL("CREATE UNIQUE INDEX `unique_tag2_generic_item_ids` ON "
						+ "`tag2genericitem` (`appEventId`, `generic_item_id`,`tag_id`)");

				// Besides schema work, this step reaches the user record through the app-wide
				// ValrerenContext singleton, sets its first-open flag and saves it; it runs only
				// when an upgrade passes through version 20.
				UserManager userManager = ValrerenContext.getInstance()
						.getUserManager();
				User user = userManager.getUser();
				user.setIsApplicationFistOpen(true);
				userManager.saveUser(user);
				break;
			case 21:
				// Table names here are spelled in lowercase or mixed case while earlier steps use
				// other spellings; SQLite matches table names regardless of ASCII case, so both
				// reach the same tables.
				database.execSQL("ALTER TABLE category ADD COLUMN color VARCHAR");
				database.execSQL("ALTER TABLE agendaItem ADD COLUMN color VARCHAR");
				break;
			case 22:
				database.execSQL("ALTER TABLE speaker ADD COLUMN hasRatings SMALLINT");
				database.execSQL("ALTER TABLE agendaitem ADD COLUMN hasRatings SMALLINT");
				break;
			case 23:
				database.execSQL("ALTER TABLE App ADD COLUMN usersAttendToEventWhenRegistering SMALLINT DEFAULT 1");
				break;
			case 24:
				database.execSQL("ALTER TABLE notification ADD COLUMN customData VARCHAR");
				break;
			case 25:
				database.execSQL("ALTER TABLE App ADD COLUMN showLabelsInCarousel SMALLINT DEFAULT 1");
				break;
			case 26:
				database.execSQL("ALTER TABLE App ADD COLUMN attendee_form_fields VARCHAR");
				break;
			case 27:
				database.execSQL("ALTER TABLE Attendee ADD COLUMN hasLogged SMALLINT DEFAULT 0");
				break;
			case 28:
				database.execSQL("ALTER TABLE Section ADD COLUMN icon_colored SMALLINT DEFAULT 0");
				break;
			case 29:
				database.execSQL("ALTER TABLE App ADD COLUMN hasAppPassword SMALLINT DEFAULT 0");
				database.execSQL("ALTER TABLE Section ADD COLUMN empty_label VARCHAR");
				break;
			case 30:
				// Every generic item stored before version 30 starts at position 0.
				database.execSQL("ALTER TABLE genericitem ADD COLUMN position INTEGER DEFAULT 0");
				break;
			case 31:
				database.execSQL("ALTER TABLE genericitem ADD COLUMN address VARCHAR");
				break;
			case 32:
				database.execSQL("ALTER TABLE App ADD COLUMN matchesEnabled SMALLINT DEFAULT 1");
				
				// matchitem gets a text primary key, unlike the autoincrement join tables above,
				// so rows are identified by their _id value.
				database.execSQL("CREATE TABLE `matchitem` ("
                        + "`_id` VARCHAR , "
                        + "`name` VARCHAR , "
                        + "`position` INTEGER,  "
                        + "`updatedAt` BIGINT , PRIMARY KEY (`_id`) )");

				database.execSQL("ALTER TABLE attendee ADD COLUMN match_offer VARCHAR");
				database.execSQL("ALTER TABLE attendee ADD COLUMN match_search VARCHAR");
				
				break;
			case 33:
				// Reuses the onCreate helper so databases upgraded past 33 get the same
				// AttendeeEvent index as fresh ones.
				createUniqueIndexInAttendeeEventTable(database);
				break;
			case 34:
				// All three columns default to 1, so attendee rows stored before version 34 read 1
				// in each new message permission column.
				database.execSQL("ALTER TABLE attendee ADD COLUMN canContinueThreadInMessages SMALLINT DEFAULT 1");
				database.execSQL("ALTER TABLE attendee ADD COLUMN canInitPrivateMessages SMALLINT DEFAULT 1");
				database.execSQL("ALTER TABLE attendee ADD COLUMN canOtherUsersInitPrivateMessages SMALLINT DEFAULT 1");
				break;
			}
		}
	}

	/**
	 * Asks ORMLite for the DAO on the first call and returns the cached instance on later calls.
	 */
	public Dao<Speaker, Integer> getSpeakerDao() throws SQLException {
		if (speakerDao == null) {
			speakerDao = getDao(Speaker.class);
		}
		return speakerDao;
	}

	/**
	 * Clears the cached speaker DAO after closing, so the next getSpeakerDao call fetches a new
	 * one from getDao.
	 */
	@Override
	public void close() {
		super.close();
		speakerDao = null;
	}

	/**
	 * Same lazy pattern as getSpeakerDao, for sections.
	 */
	public Dao<Section, Integer> getSectionDao() throws SQLException {
		if (sectionDao == null) {
			sectionDao = getDao(Section.class);
		}
		return sectionDao;
	}
}
