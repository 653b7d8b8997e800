/*
 * Holds one persisted app section and maps its type string to the screen class that opens it and
 * its icon key to drawable resources. Three static tables do the mapping: the two icon maps are
 * filled when the class loads, and the activity map is built on the first type lookup. Per-section
 * settings are stored as JSON text in the data column. The typed getters parse that text with Gson
 * into small inner holder objects on first use and cache them in fields that are not persisted. A
 * few helpers answer icon and group questions with fallbacks for null columns.
 */
package com.valreren.app.model;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaListActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AttendeeListActivity;
import com.valreren.app.activity.ChallengeActivity;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.ExhibitorsListActivity;
import com.valreren.app.activity.FavouriteListActivity;
import com.valreren.app.activity.GalleryActivity;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GenericItemSingleActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LinkIndividualItemActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MapsListActivity;
import com.valreren.app.activity.MatchActivity;
import com.valreren.app.activity.MessagesThreadListActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.activity.NotificationListActivity;
import com.valreren.app.activity.PageListActivity;
import com.valreren.app.activity.QuestionsToSpeakersActivity;
import com.valreren.app.activity.QuizActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.SinglePageActivity;
import com.valreren.app.activity.SingleSurveyActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SpeakersListActivity;
import com.valreren.app.activity.SponsorsListActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.UserCustomPropertyActivity;
import com.valreren.app.activity.VideoListActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.commentwall.GalleryCommentsActivity;
import com.valreren.app.activity.debug.DevSettingsActivity;
import com.valreren.app.model.base.BaseDocument;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class Section extends BaseDocument implements Serializable {

    /**
     * Section type values compared against the type column. getActivityByType keys on these exact
     * strings, so a type whose text differs even in spacing, such as "social media" with its
     * space, will not resolve to a screen.
     */
    public static final String TYPE_AGENDA = "agenda";
    public static final String TYPE_SPEAKERS = "speakers";
    public static final String TYPE_SPONSOR = "sponsors";
    public static final String TYPE_EXHIBITOR = "exhibitor";
    public static final String TYPE_SOCIAL_MEDIA = "social media";
    public static final String TYPE_MAPS = "maps";
    public static final String TYPE_INFO = "info";
    public static final String TYPE_NOTIFICATION = "notifications";
    public static final String TYPE_DOCUMENTATION = "documentation";
    public static final String TYPE_VIDEO = "videos";
    public static final String TYPE_ATTENDEES = "attendees";
    public static final String TYPE_ALL_EVENTS = "all_events";
    public static final String TYPE_MY_EVENTS = "my_events";
    public static final String TYPE_GLOBAL_NOTIFICATION = "global_notifications";
    public static final String TYPE_SURVEYS = "surveys";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_REGISTER = "register";
    public static final String TYPE_MY_ACCOUNT = "my_account";
    public static final String TYPE_COMMENTS_WALL = "comments_wall";
    public static final String TYPE_COMMENTS_WALL_GALLERY = "comments_wall_gallery";
    public static final String TYPE_MESSAGES = "messages";
    public static final String TYPE_VOTING_TRACK = "voting_track";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_SURVEY_SINGLE = "survey_single";
    public static final String TYPE_MATCH = "match";
    public static final String TYPE_QUIZ = "quiz";
    public static final String TYPE_CHALLENGE = "challenge";
    public static final String TYPE_GALLERY = "gallery";
    /**
     * Icon keys compared against the icon column. Each key is looked up in iconDrawerResources and
     * iconResources, and the two maps hold parallel drawer and dashboard drawables for the same
     * key.
     */
    public static final String ICON_TYPE_AGENDA = "icon_type_agenda";
    public static final String ICON_TYPE_DOWNLOAD = "icon_type_download";
    public static final String ICON_TYPE_ALL_EVENTS = "icon_type_all_events";
    public static final String ICON_TYPE_ATTENDEE = "icon_type_attendee";
    public static final String ICON_TYPE_BOAT = "icon_type_boat";
    public static final String ICON_TYPE_BUILDING = "icon_type_building";
    public static final String ICON_TYPE_COMMENTS_WALL = "icon_type_comments";
    public static final String ICON_TYPE_DEV_SETTINGS = "icon_type_dev_settings";
    public static final String ICON_TYPE_DOCUMENTS = "icon_type_documents";
    public static final String ICON_TYPE_EXHIBITOR = "icon_type_exhibitors";
    public static final String ICON_TYPE_FAVOURITES = "icon_type_favourites";
    public static final String ICON_TYPE_HOTEL = "icon_type_hotel";
    public static final String ICON_TYPE_INFO = "icon_type_info";
    public static final String ICON_TYPE_PAGE = "icon_type_page";
    public static final String ICON_TYPE_URL = "icon_type_url";
    public static final String ICON_TYPE_HOME = "icon_type_home";
    public static final String ICON_TYPE_INSTANT_VOTING = "icon_type_instant_voting";
    public static final String ICON_TYPE_MAP = "icon_type_map";
    public static final String ICON_TYPE_MESSAGES = "icon_type_messages";
    public static final String ICON_TYPE_MY_ACCOUNT = "icon_type_my_account";
    public static final String ICON_TYPE_MY_EVENTS = "icon_type_my_events";
    public static final String ICON_TYPE_NETWORKING = "icon_type_networking";
    public static final String ICON_TYPE_NOTIFICATIONS = "icon_type_notifications";
    public static final String ICON_TYPE_GLOBAL_NOTIFICATION = "icon_type_global_notifications";
    public static final String ICON_TYPE_PLACE_INTEREST = "icon_type_place_interest";
    public static final String ICON_TYPE_PLANE = "icon_type_plane";
    public static final String ICON_TYPE_PRESENTATION = "icon_type_presentation";
    public static final String ICON_TYPE_QR = "icon_type_qr";
    public static final String ICON_TYPE_REGISTER = "icon_type_register";
    public static final String ICON_TYPE_RESTAURANT = "icon_type_restaurant";
    public static final String ICON_TYPE_SEARCH = "icon_type_search";
    public static final String ICON_TYPE_SOCIAL_MEDIA = "icon_type_social_media";
    public static final String ICON_TYPE_SPEAKERS = "icon_type_speakers";
    public static final String ICON_TYPE_SPONSOR = "icon_type_sponsor";
    public static final String ICON_TYPE_SURVEY = "icon_type_survey";
    public static final String ICON_TYPE_VIDEO = "icon_type_video";
    public static final String ICON_TYPE_VOTING = "icon_type_voting";
    public static final String ICON_TYPE_WEATHER = "icon_type_weather";
    public static final String ICON_TYPE_LOGIN = "icon_type_login";
    /**
     * Values returned by getSectionGroup. DEFAULT is also the fallback when no group has been set
     * on the instance.
     */
    public static final String SECTION_GROUP_DEFAULT = "default";
    public static final String SECTION_GROUP_GLOBAL = "global";
    public static final String ICON_TYPE_QUESTIONS_TO_SPEAKERS = "icon_type_questions_to_speakers";
    public static final String ICON_TYPE_GALLERY = "icon_type_gallery";
    /**
     * Neither icon map has an entry for this key, so looking it up in either map returns null
     * rather than a drawable id.
     */
    public static final String ICON_TYPE_CUSTOM = "icon_type_custom";
    public static final String ICON_TYPE_CHALLENGE = "icon_type_challenge";
    public static final String ICON_TYPE_QUIZ = "icon_type_quiz";
    public static final String ICON_TYPE_MATCH = "icon_type_match";
    /**
     * More section type values. Their position after the icon keys does not matter, because only
     * their string values are used as map keys.
     */
    public static final String TYPE_DEV_SETTINGS = "dev_settings";
    public static final String TYPE_FAVOURITES = "my_favourites";
    public static final String TYPE_QUESTIONS_TO_SPEAKERS = "questions_to_speakers";
    public static final String TYPE_COMMUNICATION = "communication";
    public static final String TYPE_USER_CUSTOM_PROPERTY = "user_custom_property";
    public static final String TYPE_LINK_INDIVIDUAL_ITEM = "link_individual_item";
    public static final String TYPE_GENERIC_SECTION = "generic_section";
    public static final String TYPE_GENERIC_SECTION_SINGLE = "generic_section_single";

    /**
     * Starts as null and is filled on the first call to the static getActivityByType. Until then
     * nothing reads it, so code elsewhere should go through that method rather than read the field
     * directly.
     */
    static HashMap<String, Class<?>> activitiesByType;
    /**
     * Maps an icon key to its drawer-style drawable resource id. It is filled once in the static
     * block below and is never changed after class loading in this code.
     */
    public static final HashMap<String, Integer> iconDrawerResources = new HashMap<String, Integer>();

    /**
     * Maps an icon key to its dashboard-style drawable resource id. It is final without an
     * initializer, so the static block must assign it exactly once before the class finishes
     * loading.
     */
    public static final HashMap<String, Integer> iconResources;

    static {
        // Every put here pairs an ICON_TYPE_ key with an R.drawable id. A later put for the same
        // key would replace the earlier one, since HashMap keeps one value per key.
        iconDrawerResources.put(ICON_TYPE_AGENDA, R.drawable.ic_menu_item_drawer_agenda);
        iconDrawerResources.put(ICON_TYPE_ALL_EVENTS, R.drawable.ic_menu_item_drawer_all_events);
        // Several keys share one drawable: DOWNLOAD reuses the all-events image, and further down
        // GLOBAL_NOTIFICATION reuses notifications and LOGIN reuses my_account. For example,
        // get(ICON_TYPE_DOWNLOAD) and get(ICON_TYPE_ALL_EVENTS) return the same id.
        iconDrawerResources.put(ICON_TYPE_DOWNLOAD, R.drawable.ic_menu_item_drawer_all_events);
        iconDrawerResources.put(ICON_TYPE_ATTENDEE, R.drawable.ic_menu_item_drawer_attendee);
        iconDrawerResources.put(ICON_TYPE_BOAT, R.drawable.ic_menu_item_drawer_boat);
        iconDrawerResources.put(ICON_TYPE_BUILDING, R.drawable.ic_menu_item_drawer_building);
        iconDrawerResources.put(ICON_TYPE_COMMENTS_WALL, R.drawable.ic_menu_item_drawer_comments);
        iconDrawerResources.put(ICON_TYPE_DEV_SETTINGS, R.drawable.ic_menu_item_drawer_dev_settings);
        iconDrawerResources.put(ICON_TYPE_DOCUMENTS, R.drawable.ic_menu_item_drawer_documents);
        iconDrawerResources.put(ICON_TYPE_EXHIBITOR, R.drawable.ic_menu_item_drawer_exhibitor);
        iconDrawerResources.put(ICON_TYPE_FAVOURITES, R.drawable.ic_menu_item_drawer_favourites);
        iconDrawerResources.put(ICON_TYPE_HOME, R.drawable.ic_menu_item_drawer_home);
        iconDrawerResources.put(ICON_TYPE_HOTEL, R.drawable.ic_menu_item_drawer_hotel);
        iconDrawerResources.put(ICON_TYPE_INFO, R.drawable.ic_menu_item_drawer_info);
        iconDrawerResources.put(ICON_TYPE_PAGE, R.drawable.ic_menu_item_drawer_page);
        iconDrawerResources.put(ICON_TYPE_URL, R.drawable.ic_menu_item_drawer_url);
        iconDrawerResources.put(ICON_TYPE_INSTANT_VOTING, R.drawable.ic_menu_item_drawer_instant_voting);
        iconDrawerResources.put(ICON_TYPE_MAP, R.drawable.ic_menu_item_drawer_map);
        iconDrawerResources.put(ICON_TYPE_MESSAGES, R.drawable.ic_menu_item_drawer_messages);
        iconDrawerResources.put(ICON_TYPE_MY_ACCOUNT, R.drawable.ic_menu_item_drawer_my_account);
        iconDrawerResources.put(ICON_TYPE_MY_EVENTS, R.drawable.ic_menu_item_drawer_my_events);
        iconDrawerResources.put(ICON_TYPE_NETWORKING, R.drawable.ic_menu_item_drawer_networking);
        iconDrawerResources.put(ICON_TYPE_NOTIFICATIONS, R.drawable.ic_menu_item_drawer_notifications);
        iconDrawerResources.put(ICON_TYPE_GLOBAL_NOTIFICATION, R.drawable.ic_menu_item_drawer_notifications);
        iconDrawerResources.put(ICON_TYPE_PLACE_INTEREST, R.drawable.ic_menu_item_drawer_place_interest);
        iconDrawerResources.put(ICON_TYPE_PLANE, R.drawable.ic_menu_item_drawer_plane);
        iconDrawerResources.put(ICON_TYPE_PRESENTATION, R.drawable.ic_menu_item_drawer_presentation);
        iconDrawerResources.put(ICON_TYPE_QR, R.drawable.ic_menu_item_drawer_qr);
        iconDrawerResources.put(ICON_TYPE_REGISTER, R.drawable.ic_menu_item_drawer_register);
        iconDrawerResources.put(ICON_TYPE_RESTAURANT, R.drawable.ic_menu_item_drawer_restaurant);
        iconDrawerResources.put(ICON_TYPE_SEARCH, R.drawable.ic_menu_item_drawer_search);
        iconDrawerResources.put(ICON_TYPE_SOCIAL_MEDIA, R.drawable.ic_menu_item_drawer_social_media);
        iconDrawerResources.put(ICON_TYPE_SPEAKERS, R.drawable.ic_menu_item_drawer_speaker);
        iconDrawerResources.put(ICON_TYPE_SPONSOR, R.drawable.ic_menu_item_drawer_sponsor);
        iconDrawerResources.put(ICON_TYPE_SURVEY, R.drawable.ic_menu_item_drawer_survey);
        iconDrawerResources.put(ICON_TYPE_VIDEO, R.drawable.ic_menu_item_drawer_video);
        iconDrawerResources.put(ICON_TYPE_VOTING, R.drawable.ic_menu_item_drawer_voting);
        iconDrawerResources.put(ICON_TYPE_WEATHER, R.drawable.ic_menu_item_drawer_weather);
        iconDrawerResources.put(ICON_TYPE_LOGIN, R.drawable.ic_menu_item_drawer_my_account);
        iconDrawerResources.put(ICON_TYPE_QUESTIONS_TO_SPEAKERS, R.drawable.ic_menu_item_drawer_questions_to_speakers);
        iconDrawerResources.put(ICON_TYPE_GALLERY, R.drawable.ic_menu_item_drawer_gallery);
        iconDrawerResources.put(ICON_TYPE_CHALLENGE, R.drawable.ic_menu_item_drawer_challenge);
        iconDrawerResources.put(ICON_TYPE_QUIZ, R.drawable.ic_menu_item_drawer_quiz);
        iconDrawerResources.put(ICON_TYPE_MATCH, R.drawable.ic_menu_item_drawer_match);

        // The dashboard map follows the same key order as the drawer map above, so a key added to
        // one map should normally be added to the other as well.
        iconResources = new HashMap<String, Integer>();
        iconResources.put(ICON_TYPE_AGENDA, R.drawable.ic_menu_item_dashboard_agenda);
        iconResources.put(ICON_TYPE_ALL_EVENTS, R.drawable.ic_menu_item_dashboard_all_events);
        iconResources.put(ICON_TYPE_DOWNLOAD, R.drawable.ic_menu_item_dashboard_all_events);
        iconResources.put(ICON_TYPE_ATTENDEE, R.drawable.ic_menu_item_dashboard_attendee);
        iconResources.put(ICON_TYPE_BOAT, R.drawable.ic_menu_item_dashboard_boat);
        iconResources.put(ICON_TYPE_BUILDING, R.drawable.ic_menu_item_dashboard_building);
        iconResources.put(ICON_TYPE_COMMENTS_WALL, R.drawable.ic_menu_item_dashboard_comments);
        iconResources.put(ICON_TYPE_DEV_SETTINGS, R.drawable.ic_menu_item_dashboard_dev_settings);
        iconResources.put(ICON_TYPE_DOCUMENTS, R.drawable.ic_menu_item_dashboard_documents);
        iconResources.put(ICON_TYPE_EXHIBITOR, R.drawable.ic_menu_item_dashboard_exhibitor);
        iconResources.put(ICON_TYPE_FAVOURITES, R.drawable.ic_menu_item_dashboard_favourites);
        iconResources.put(ICON_TYPE_HOME, R.drawable.ic_menu_item_dashboard_home);
        iconResources.put(ICON_TYPE_HOTEL, R.drawable.ic_menu_item_dashboard_hotel);
        iconResources.put(ICON_TYPE_INFO, R.drawable.ic_menu_item_dashboard_info);
        iconResources.put(ICON_TYPE_PAGE, R.drawable.ic_menu_item_dashboard_page);
        iconResources.put(ICON_TYPE_URL, R.drawable.ic_menu_item_dashboard_url);
        iconResources.put(ICON_TYPE_INSTANT_VOTING, R.drawable.ic_menu_item_dashboard_instant_voting);
        iconResources.put(ICON_TYPE_MAP, R.drawable.ic_menu_item_dashboard_map);
        iconResources.put(ICON_TYPE_MESSAGES, R.drawable.ic_menu_item_dashboard_messages);
        iconResources.put(ICON_TYPE_MY_ACCOUNT, R.drawable.ic_menu_item_dashboard_my_account);
        iconResources.put(ICON_TYPE_MY_EVENTS, R.drawable.ic_menu_item_dashboard_my_events);
        iconResources.put(ICON_TYPE_NETWORKING, R.drawable.ic_menu_item_dashboard_networking);
        iconResources.put(ICON_TYPE_NOTIFICATIONS, R.drawable.ic_menu_item_dashboard_notifications);
        iconResources.put(ICON_TYPE_GLOBAL_NOTIFICATION, R.drawable.ic_menu_item_dashboard_notifications);
        iconResources.put(ICON_TYPE_PLACE_INTEREST, R.drawable.ic_menu_item_dashboard_place_interest);
        iconResources.put(ICON_TYPE_PLANE, R.drawable.ic_menu_item_dashboard_plane);
        iconResources.put(ICON_TYPE_PRESENTATION, R.drawable.ic_menu_item_dashboard_presentation);
        iconResources.put(ICON_TYPE_QR, R.drawable.ic_menu_item_dashboard_qr);
        iconResources.put(ICON_TYPE_REGISTER, R.drawable.ic_menu_item_dashboard_register);
        iconResources.put(ICON_TYPE_RESTAURANT, R.drawable.ic_menu_item_dashboard_restaurant);
        iconResources.put(ICON_TYPE_SEARCH, R.drawable.ic_menu_item_dashboard_search);
        iconResources.put(ICON_TYPE_SOCIAL_MEDIA, R.drawable.ic_menu_item_dashboard_social_media);
        iconResources.put(ICON_TYPE_SPEAKERS, R.drawable.ic_menu_item_dashboard_speaker);
        iconResources.put(ICON_TYPE_SPONSOR, R.drawable.ic_menu_item_dashboard_sponsor);
        iconResources.put(ICON_TYPE_SURVEY, R.drawable.ic_menu_item_dashboard_survey);
        iconResources.put(ICON_TYPE_VIDEO, R.drawable.ic_menu_item_dashboard_video);
        iconResources.put(ICON_TYPE_VOTING, R.drawable.ic_menu_item_dashboard_voting);
        iconResources.put(ICON_TYPE_WEATHER, R.drawable.ic_menu_item_dashboard_weather);
        iconResources.put(ICON_TYPE_LOGIN, R.drawable.ic_menu_item_dashboard_my_account);
        iconResources.put(ICON_TYPE_LOGIN, R.drawable.ic_menu_item_dashboard_my_account);
        iconResources.put(ICON_TYPE_QUESTIONS_TO_SPEAKERS, R.drawable.ic_menu_item_dashboard_questions_to_speakers);
        iconResources.put(ICON_TYPE_GALLERY, R.drawable.ic_menu_item_dashboard_gallery);
        iconResources.put(ICON_TYPE_CHALLENGE, R.drawable.ic_menu_item_dashboard_challenge);
        iconResources.put(ICON_TYPE_QUIZ, R.drawable.ic_menu_item_dashboard_quiz);
        iconResources.put(ICON_TYPE_MATCH, R.drawable.ic_menu_item_dashboard_match);

    }

    /**
     * Display name for the section, read as stored with no fallback applied here.
     */
    @DatabaseField
    public String name;

    /**
     * Icon key matched against the ICON_TYPE_ constants when it is used to look up the resource
     * maps.
     */
    @DatabaseField
    public String icon;

    /**
     * Remote icon location. hasIconUrl treats null and whitespace-only values as absent.
     */
    @DatabaseField
    public String iconUrl;

    /**
     * Raw tags text, handed to the base class through getTags.
     */
    @DatabaseField
    public String tags;

    /**
     * Section type string matched against the TYPE_ constants by the instance getActivityByType.
     */
    @DatabaseField
    public String type;

    @DatabaseField
    public String appEventId;

    /**
     * Stored in a column named _id rather than id, so raw queries must use that column name.
     */
    @DatabaseField(columnName = "_id")
    public String id;

    /**
     * A boxed Integer, so it is null when the column has no value, and callers that unbox it must
     * handle that case.
     */
    @DatabaseField
    public Integer position;

    /**
     * Boxed Booleans such as this one can be null as well as true or false, so a plain if on them
     * throws when the value is null.
     */
    @DatabaseField
    public Boolean isPublic;

    @DatabaseField
    public Boolean showDetail;

    @DatabaseField
    public Boolean groupInCategories;

    /**
     * Read through hasColored, which turns null into false.
     */
    @DatabaseField
    public Boolean icon_colored;

    /**
     * Label text for the empty state. No default is applied to it in this class.
     */
    @DatabaseField
    public String empty_label;

    /**
     * Cache for getGenericItemData. It is not persisted, so it is null after every load from the
     * database.
     */
    GenericItemData genericItemData;

    /**
     * Not a database column. It keeps whatever value was set in memory, and getSectionGroup falls
     * back to "default" when it is null.
     */
    public String sectionGroup;

    /**
     * JSON object text holding the type-specific settings. Each typed getter parses it
     * independently, and the getters read different keys from the same text.
     */
    @DatabaseField
    public String data;

    /**
     * Each of these caches is filled once by its getter. Changing data afterwards does not refresh
     * a cache that is already set, because the getters only parse while the cache is null.
     */
    LinkItemData linkItemData;

    PageData pageData;

    UserCustomPropertyData userCustomPropertyData;

    SurveyData surveyData;

    ChallengeData challengeData;

    VotingTrackData votingTrackData;

    /**
     * Non-static inner class, so each instance keeps a reference to its Section. Serializing it
     * therefore also serializes the enclosing Section, which implements Serializable.
     */
    public class GenericItemData implements Serializable {
        public String id;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            // Reads the generic_item key. A missing key leaves id null, and a value that is not a
            // String fails the cast with ClassCastException.
            this.id = (String) linkedTreeMap.get("generic_item");
        }
    }

    /**
     * Holds the url entry from the data JSON for challenge sections.
     */
    public class ChallengeData implements Serializable {
        public String url;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            this.url = (String) linkedTreeMap.get("url");
        }

    }

    /**
     * Reads three fields from a nested voting_track object rather than from the top level of the
     * data JSON.
     */
    public class VotingTrackData implements Serializable {
        public String id;
        public String url;
        public String name;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            // The voting_track entry must be present and be a JSON object. Its nested map is
            // fetched once for each of the three fields.
            this.url = (String) ((Map)linkedTreeMap.get("voting_track")).get("url");
            this.id = (String) ((Map)linkedTreeMap.get("voting_track")).get("id");
            this.name = (String) ((Map)linkedTreeMap.get("voting_track")).get("name");
        }

    }

    /**
     * Wraps the survey id so that callers read it through getSurveyId.
     */
    public class SurveyData implements Serializable {
        protected String id;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            // Reads the survey key. A missing key leaves id null, so getSurveyId returns null.
            this.id = (String) linkedTreeMap.get("survey");
        }

        public String getSurveyId() {
            return this.id;
        }
    }

    /**
     * Same shape as SurveyData but reads the page key.
     */
    public class PageData implements Serializable {
        protected String id;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            this.id = (String) linkedTreeMap.get("page");
        }

        public String getPageId() {
            return this.id;
        }
    }

    /**
     * Describes which attendee custom-data property a section shows. getUserCustomData uses
     * objectProperty as the key into that data.
     */
    public class UserCustomPropertyData implements Serializable {
        /**
         * Expected values of sectionSubtype. This class only declares them and never compares
         * against them.
         */
        public static final String SUBTYPE_LINK = "link";
        public static final String SUBTYPE_QR = "qr";

        public String objectProperty;
        public String sectionSubtype;

        /**
         * Both keys sit at the top level of the data JSON. A missing key leaves the matching field
         * null.
         */
        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            this.objectProperty = (String) linkedTreeMap.get("object_property");
            this.sectionSubtype = (String) linkedTreeMap.get("section_subtype");
        }
    }

    /**
     * Reads section_subtype and object_id. The subtype key is the same one UserCustomPropertyData
     * reads, but here it is stored in a field named subtype.
     */
    public class LinkItemData implements Serializable {
        public String subtype;
        public String id;

        public void parseFromLinkedTreeMap(Map linkedTreeMap) {
            this.subtype = (String)linkedTreeMap.get("section_subtype");
            this.id = (String)linkedTreeMap.get("object_id");
        }
    }

    /**
     * Supplies BaseDocument with the raw tags column value.
     */
    @Override
    protected String getTags() {
        return tags;
    }

    /**
     * Delegates to the static lookup using this section's type, so a null or unknown type yields
     * null.
     */
    public Class<?> getActivityByType() {
        return getActivityByType(type);
    }

    /**
     * Returns the screen class registered for a type string, or null when none is registered. For
     * example, "agenda" gives AgendaListActivity.class, while "Agenda" gives null because lookup
     * is case-sensitive.
     */
    public static Class<?> getActivityByType(String type) {
        // Lazy build: the map is created and filled on the first call only. Later calls skip this
        // block and just read the map.
        if (activitiesByType == null) {
            activitiesByType = new HashMap<String, Class<?>>();
            activitiesByType.put(TYPE_AGENDA, AgendaListActivity.class);
            activitiesByType.put(TYPE_SPEAKERS, SpeakersListActivity.class);
            activitiesByType.put(TYPE_SPONSOR, SponsorsListActivity.class);
            activitiesByType.put(TYPE_EXHIBITOR, ExhibitorsListActivity.class);
            activitiesByType.put(TYPE_SOCIAL_MEDIA, SocialMediaListActivity.class);
            activitiesByType.put(TYPE_MAPS, MapsListActivity.class);
            activitiesByType.put(TYPE_INFO, PageListActivity.class);
            activitiesByType.put(TYPE_NOTIFICATION, NotificationListActivity.class);
            activitiesByType.put(TYPE_DOCUMENTATION, DocumentListActivity.class);
            activitiesByType.put(TYPE_VIDEO, VideoListActivity.class);
            activitiesByType.put(TYPE_ATTENDEES, AttendeeListActivity.class);
            activitiesByType.put(TYPE_SURVEYS, SurveyListActivity.class);
            activitiesByType.put(TYPE_FAVOURITES, FavouriteListActivity.class);
            activitiesByType.put(TYPE_GENERIC_SECTION, GenericItemListActivity.class);
            activitiesByType.put(TYPE_GENERIC_SECTION_SINGLE, GenericItemSingleActivity.class);
            // other views
            activitiesByType.put(TYPE_LOGIN, LoginActivity.class);
            activitiesByType.put(TYPE_REGISTER, RegisterActivity.class);
            activitiesByType.put(TYPE_COMMENTS_WALL, CommentChannelActivity.class);
            activitiesByType.put(TYPE_MESSAGES, MessagesThreadListActivity.class);
            activitiesByType.put(TYPE_VOTING_TRACK, VotingTrackActivity.class);
            activitiesByType.put(TYPE_MY_ACCOUNT, MyAccountActivity.class);
            activitiesByType.put(TYPE_HOME, HomeActivity.class);
            activitiesByType.put(TYPE_MY_EVENTS, MyEventsActivity.class);
            activitiesByType.put(TYPE_ALL_EVENTS, AllEventsActivity.class);
            activitiesByType.put(TYPE_GLOBAL_NOTIFICATION, GlobalNotificationListActivity.class);
            activitiesByType.put(TYPE_PAGE, SinglePageActivity.class);
            activitiesByType.put(TYPE_SURVEY_SINGLE, SingleSurveyActivity.class);
            activitiesByType.put(TYPE_DEV_SETTINGS, DevSettingsActivity.class);
            activitiesByType.put(TYPE_COMMUNICATION, CommunicationActivity.class);
            activitiesByType.put(TYPE_USER_CUSTOM_PROPERTY, UserCustomPropertyActivity.class);
            activitiesByType.put(TYPE_QUESTIONS_TO_SPEAKERS, QuestionsToSpeakersActivity.class);
            activitiesByType.put(TYPE_LINK_INDIVIDUAL_ITEM, LinkIndividualItemActivity.class);
            activitiesByType.put(TYPE_GALLERY, GalleryActivity.class);
            activitiesByType.put(TYPE_COMMENTS_WALL_GALLERY, GalleryCommentsActivity.class);
            activitiesByType.put(TYPE_CHALLENGE, ChallengeActivity.class);
            activitiesByType.put(TYPE_QUIZ, QuizActivity.class);
            activitiesByType.put(TYPE_MATCH, MatchActivity.class);
        }
        // HashMap.get returns null both for unregistered strings and for a null type, since no
        // null key is ever put.
        Class<?> activityClass = activitiesByType.get(type);

        return activityClass;
    }

    /**
     * Parses data on the first call and caches the result. Later calls return the same object
     * without reparsing.
     */
    public ChallengeData getChallengeData() {
        if (this.challengeData == null) {
            this.challengeData = new ChallengeData();
            // A new Gson is created for each parse. With Map.class as the target, Gson builds a
            // LinkedTreeMap, which the holder then reads by key.
            Gson gson = new Gson();
            // If data is null, Gson returns null here. The parse call on the next line then
            // receives null, so data is expected to contain a JSON object.
            Map valueData = gson.fromJson(this.data, Map.class);
            this.challengeData.parseFromLinkedTreeMap(valueData);
        }
        return this.challengeData;
    }

    /**
     * Same lazy parse-and-cache pattern as getChallengeData, but it relies on the nested
     * voting_track object being present.
     */
    public VotingTrackData getVotingTrackData() {
        if (this.votingTrackData == null) {
            this.votingTrackData = new VotingTrackData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.votingTrackData.parseFromLinkedTreeMap(valueData);
        }
        return this.votingTrackData;
    }

    /**
     * Lazily builds the generic item holder from the generic_item key in data.
     */
    public GenericItemData getGenericItemData() {
        if (this.genericItemData == null) {
            this.genericItemData = new GenericItemData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.genericItemData.parseFromLinkedTreeMap(valueData);
        }
        return this.genericItemData;
    }

    /**
     * Lazily builds the survey holder. The survey id then comes from getSurveyId.
     */
    public SurveyData getSurveyData() {
        if (this.surveyData == null) {
            this.surveyData = new SurveyData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.surveyData.parseFromLinkedTreeMap(valueData);
        }
        return this.surveyData;
    }

    /**
     * Null-coalescing read: an unset sectionGroup reports "default". For example, a freshly loaded
     * section returns "default" until sectionGroup is assigned.
     */
    public String getSectionGroup() {
        return this.sectionGroup != null ? this.sectionGroup : SECTION_GROUP_DEFAULT;
    }

    /**
     * Lazily builds the page holder from the page key in data.
     */
    public PageData getPageData() {
        if (this.pageData == null) {
            this.pageData = new PageData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.pageData.parseFromLinkedTreeMap(valueData);
        }
        return this.pageData;
    }

    /**
     * Lazily builds the custom-property holder that getUserCustomData relies on for its lookup
     * key.
     */
    public UserCustomPropertyData getUserCustomPropertyData() {
        if (this.userCustomPropertyData == null) {
            this.userCustomPropertyData = new UserCustomPropertyData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.userCustomPropertyData.parseFromLinkedTreeMap(valueData);
        }
        return this.userCustomPropertyData;
    }

    /**
     * Looks up one value in the attendee's own custom data, using the property name configured in
     * this section's data. For example, if data gives object_property "badge" and the attendee
     * data is {"badge":"A1"}, the method returns "A1".
     */
    public String getUserCustomData(User user) {
        Gson gson = new Gson();
        // The attendee's customData is parsed again on every call and is not cached. A null
        // customData makes Gson return null, which the check below turns into a null result.
        Map customData = gson.fromJson(user.getAttendee().customData, Map.class);
        UserCustomPropertyData userCustomPropertyData = getUserCustomPropertyData();
        // Null is returned when the attendee has no custom data or when this section names no
        // property. The holder itself is never null here, because the getter always creates it.
        if (customData != null && userCustomPropertyData != null && userCustomPropertyData.objectProperty != null) {
            // The key is read again through the getter, which returns the cached holder. A key
            // absent from the attendee data yields null.
            return (String)customData.get(getUserCustomPropertyData().objectProperty);
        } else {
            return null;
        }
    }

    /**
     * Lazily builds the link holder from section_subtype and object_id. The lowercase l in the
     * method name is part of the public name that callers use.
     */
    public LinkItemData getlinkItemData() {
        if (this.linkItemData == null) {
            this.linkItemData = new LinkItemData();
            Gson gson = new Gson();
            Map valueData = gson.fromJson(this.data, Map.class);
            this.linkItemData.parseFromLinkedTreeMap(valueData);
        }
        return this.linkItemData;
    }

    /**
     * Whitespace-only values count as absent. For example, "  " trims to length 0 and returns
     * false, while " x " returns true.
     */
    public boolean hasIconUrl(){
        return this.iconUrl != null  && this.iconUrl.trim().length() > 0;
    }

    /**
     * Checks for null before unboxing, so a missing column reads as false instead of throwing
     * NullPointerException.
     */
    public boolean hasColored(){
        return this.icon_colored != null  && this.icon_colored.booleanValue();
    }

}
