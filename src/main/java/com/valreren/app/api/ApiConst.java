/*
 * Holds shared string constants for the API layer: setting keys under the com.valreren.app prefix
 * and relative endpoint paths. Paths containing %s are String.format templates whose placeholders
 * the tasks fill in order, and in the shown tasks the event id comes first. Paths without a
 * placeholder are posted as they stand.
 */
package com.valreren.app.api;

public class ApiConst {

    /**
     * The com.valreren.app prefixed values are keys used to look up settings, not values
     * themselves.
     */
    public static final String CONFIG_API_URL = "com.valreren.app.CONFIG_API_URL";

    public static final String SPONSOR_SHOW_LABEL_IN_CARRUSEL =
            "com.valreren.app.SPONSOR_SHOW_LABEL_IN_CARRUSEL";

    public static final String CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH =
            "com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH";

    public static final String LINKEDIN_URL_REDIRECT =
            "com.valreren.app.LINKEDIN_URL_REDIRECT";

    public static final String LINKEDIN_CLIENT_SECRET =
            "com.valreren.app.LINKEDIN_CLIENT_SECRET";

    public static final String MENU_ICON_COLORED =
            "com.valreren.app.MENU_ICON_COLORED";

    public static final String DATABASE_NAME = "com.valreren.app.DATABASE_NAME";

    public static final String DATABASE_EVENT_ID =
            "com.valreren.app.DATABASE_EVENT_ID";

    public static final String INSTALL_DB = "com.valreren.app.INSTALL_DB";

    public static final String CONFIG_DEFAULT_LANGUAGE =
            "com.valreren.app.CONFIG_DEFAULT_LANGUAGE";

    public static final String EDIT_USER_PROFILE =
            "com.valreren.app.EDIT_USER_PROFILE";

    public static final String CNF_TYPE_LOGIN = "com.valreren.app.CNF_TYPE_LOGIN";

    public static final String CONFIG_DEBUG = "com.valreren.app.CONFIG_DEBUG";

    public static final String CNF_MY_AGENDA_ENABLED =
            "com.valreren.app.CNF_MY_AGENDA_ENABLED";

    /** Urls */

    public static final String URL_EVENT = "/api/event/";

    /**
     * Takes one %s argument, so String.format(URL_SYNC_CHECK_EVENT, "7") gives /api/sync/check/7;
     * URL_SYNC_EVENT works the same way with its own last segment.
     */
    public static final String URL_SYNC_CHECK_EVENT = "/api/sync/check/%s";

    public static final String URL_SYNC_EVENT = "/api/sync/sync/%s";

    /**
     * Has no placeholder, unlike URL_NOTIFICATION_CHECK, which appends one segment to the same
     * path.
     */
    public static final String URL_GLOBAL_NOTIFICATION_CHECK =
            "/api/notification/check";

    public static final String URL_ATTENDEE_PROFILE = "/api/attendee/profile";

    public static final String URL_UPDATE_PROFILE =
            "/api/attendee/profile/update";

    public static final String URL_DEVICE_REGISTER =
            "/api/device/register";

    public static final String URL_RESEND_ACTIVATION =
            "/api/attendee/resend-registration-email";

    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_PUT =
            "/api/attendee/profile/match-items/search/put";

    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_SEARCH_DELETE =
            "/api/attendee/profile/match-items/search/delete";

    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_PUT =
            "/api/attendee/profile/match-items/offer/put";

    public static final String URL_ATTENDEE_PROFILE_MATCHES_ITEMS_OFFER_DELETE =
            "/api/attendee/profile/match-items/offer/delete";

    public static final String URL_APP_CONFIG = "/api/sync/app-config";

    /**
     * The message paths without %s are used as they are; reply and mark-read each take one id.
     */
    public static final String URL_MESSAGE_THREADS = "/api/message/threads";

    public static final String URL_MESSAGE_CREATE = "/api/message/create";

    public static final String URL_MESSAGE_REPLY =
            "/api/message/reply/%s";

    public static final String URL_MESSAGE_MARK_READ =
            "/api/message/mark-read/%s";

    public static final String URL_NOTIFICATION_CHECK =
            "/api/notification/check/%s";

    /**
     * Takes two arguments in order: the first fills the segment after /api/, the second the
     * segment after agenda/. For example "5" and "12" give /api/5/agenda/12/questions/.
     */
    public static final String URL_GET_AGENDA_QUESTIONS =
            "/api/%s/agenda/%s/questions/";

    /**
     * Attend and unattend each take a single id, which ApiEventAttendTask fills with the event's
     * id.
     */
    public static final String URL_EVENT_ATTEND =
            "/api/event/attend/%s";
    public static final String URL_EVENT_UNATTEND =
            "/api/event/unattend/%s";

    public static final String URL_EVENT_INFO =
            "/api/event/info/%s";


    /**
     * Used by ApiDeviceRegisterAppEventTask with the event's id as its only argument.
     */
    public static final String URL_DEVICE_REGISTER_APP_EVENT =
            "/api/device/register-app-event/%s";

    /** Api Comments Urls **/

    public static final String URL_COMMENT_NB_UNREAD =
            "/api/comment/%s/nb-unread";

    /**
     * Used by ApiCommentsListTask when no agenda id is given. URL_COMMENT_LIST_AGENDA below is
     * used instead when there is one, with the agenda id as its second argument.
     */
    public static final String URL_COMMENT_LIST = "/api/comment/%s/list";

    public static final String URL_COMMENT_LIST_AGENDA =
            "/api/comment/%s/list/%s";

    /**
     * ApiCreateCommentTask chooses between this and URL_COMMENT_CREATE_AGENDA the same way the
     * list task does, on whether an agenda id is set.
     */
    public static final String URL_COMMENT_CREATE = "/api/comment/%s/create";

    public static final String URL_COMMENT_IMAGE = "/api/comment/%s/images";

    public static final String URL_COMMENT_CHANNELS = "/api/comment/%s/threads";

    public static final String URL_COMMENT_CREATE_AGENDA =
            "/api/comment/%s/create/%s";

    /**
     * Two arguments, event id then agenda id, following the same order as the other agenda comment
     * paths.
     */
    public static final String URL_COMMENT_IMAGE_AGENDA =
            "/api/comment/%s/images/%s";

    /**
     * Used by ApiCommentsNewCommentsTask with the event id as its only argument.
     */
    public static final String URL_COMMENT_NEW_COMMENTS =
            "/api/comment/%s/new_comments";

    /**
     * Takes two arguments in the same order as URL_GET_AGENDA_QUESTIONS.
     */
    public static final String URL_SEND_AGENDA_QUESTION =
            "/api/%s/agenda/%s/question/create";

    public static final String URL_RATING_CREATE =
            "/api/rating/%s/create";

    public static final String URL_ATTENDEE_LIST =
            "/api/attendee/%s/list";


    public static final String URL_SURVEY_SYNC =
            "/api/survey/%s/list";

    public static final String URL_DURVEY_FILL =
            "/api/survey/fill";

    public static final String URL_REGISTER = "/api/attendee/create";

    /**
     * Used by ApiDeviceUnRegisterAppEventTask, which fills the placeholder with an event id passed
     * in as a plain string.
     */
    public static final String URL_DEVICE_UNREGISTER_APP_EVENT =
            "/api/device/unregister-app-event/%s";

    /**
     * Lacks the /api prefix that every other path here has.
     */
    public static final String URL_RESET_PASSWORD =
            "/reset-password";

    public static final String URL_REGISTER_EXTERNAL =
            "/api/attendee/create-external";


    public static final String URL_EVENT_REDEEM_CODE =
            "/api/event/redeem-code/%s";

    /**
     * Two placeholders, filled in order: the segment after /api/ and the segment after gallery/.
     */
    public static final String URL_GALLERY_IMAGES =
            "/api/%s/gallery/%s/images";
}
