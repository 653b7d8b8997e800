/*
 * Stores one agenda entry as an ORMLite row and fills it from a parsed server map.
 * parseFromLinkedTreeMap copies plain values into fields and keeps the nested voting_track,
 * map_document, tags and session values as text. The getters below re-read that text with Gson on
 * every call, so speaker, file and map ids, the map name and the voting track are derived on
 * demand rather than held in fields. Time-based methods read dateFrom and the question window
 * dates, which must be set before those methods are called.
 */
package com.valreren.app.model;

import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class AgendaItem extends BaseDocument implements DatableComparator, IdInterface, SearchableInterface, Serializable, Ratingable, Categorizable {
    public static final String DAY_FORMAT_TEXT = "dd/MM/yyyy";
    /**
     * These key names equal the Java field names title, dateFrom and dateTo.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE_FROM = "dateFrom";
    public static final String KEY_DATE_TO = "dateTo";
    /**
     * Stored in the _id column but not declared with id = true, unlike App and AppEvent.
     */
    @DatabaseField(columnName = "_id")
    public String id;
    /**
     * DATE_LONG stores the date as its millisecond value in a long column; dateTo and both
     * question dates use the same mapping.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField
    public Boolean allowComments;
    /**
     * JSON text that getVotingTrack decodes into a VotingTrack.
     */
    @DatabaseField
    public String votingTrack;
    @DatabaseField
    public String url;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField
    public String title;
    @DatabaseField
    public String description;
    /**
     * JSON text of a single map object, read by getMap and getMapsIds.
     */
    @DatabaseField
    public String mapDocument;
    @DatabaseField
    public String tags;
    /**
     * JSON text of the session object, read for its speakers and files lists.
     */
    @DatabaseField
    public String session;
    @DatabaseField
    public Boolean hasQuestions;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateFrom;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date questionsDateTo;

    @DatabaseField
    public Boolean hasRatings;

    @DatabaseField
    public String appEventId;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String color;

    /**
     * Filled only by setSearchField, so it must be rebuilt after title or description change.
     */
    @DatabaseField
    public String _search;

    public AgendaItem() {
    }

    /**
     * Uses the default locale's default date style, so the text varies with the device locale;
     * dateFrom must not be null.
     */
    public String getOnlyDate() {
        DateFormat dateFormat = DateFormat.getDateInstance();
        return dateFormat.format(this.dateFrom);
    }

    /**
     * Returns the "id" of each entry in the session JSON's "speakers" list, in list order. A null
     * or unparsable-to-null session, or one without "speakers", gives an empty list.
     */
    public ArrayList<String> getSpeakersIds() {
        ArrayList<String> speakers = new ArrayList<>();

        Gson gson = new Gson();
        java.util.Map sess = gson.fromJson(this.session, java.util.Map.class);
        if (sess != null && sess.get("speakers") != null) {
            // For an untyped Map target, Gson decodes JSON arrays as ArrayList and objects as
            // LinkedTreeMap, which this cast relies on; an id that is not a JSON string fails the
            // String cast below.
            ArrayList<LinkedTreeMap> authors = (ArrayList<LinkedTreeMap>) sess.get("speakers");

            for (LinkedTreeMap speaker : authors) {
                String speakerId = (String) speaker.get("id");
                speakers.add(speakerId);
            }
        }
        return speakers;
    }

    /**
     * Returns at most one id, the id field of the mapDocument JSON object. A null mapDocument,
     * JSON null, or an object without id gives an empty list rather than null.
     */
    public ArrayList<String> getMapsIds() {
        ArrayList<String> maps = new ArrayList<>();

        Gson gson = new Gson();
        java.util.Map mapDocumentMap = gson.fromJson(this.mapDocument, java.util.Map.class);

        if (mapDocumentMap != null) {
            String mapid = (String) mapDocumentMap.get("id");
            if (mapid != null) {
                maps.add(mapid);
            }
        }
        return maps;
    }

    @Override
    protected String getTags() {
        return this.tags;
    }

    /**
     * Same shape as getSpeakersIds but reads the session's "files" list, and a missing list gives
     * an empty list; an entry without "id" adds a null.
     */
    public ArrayList<String> getDocumentsIds() {
        ArrayList<String> docs = new ArrayList<>();

        Gson gson = new Gson();
        java.util.Map sess = gson.fromJson(this.session, java.util.Map.class);

        if (sess != null && sess.get("files") != null) {
            ArrayList<LinkedTreeMap> authors = (ArrayList<LinkedTreeMap>) sess.get("files");

            for (LinkedTreeMap doc : authors) {
                String documentID = (String) doc.get("id");
                docs.add(documentID);
            }
        }
        return docs;
    }

    @Override
    public Date getDateToCompare() {
        // The offset is looked up for dateFrom itself and added in milliseconds, so a dateFrom of
        // 10:00 with an offset of 3,600,000 compares as 11:00. dateFrom must be set.
        long offsetBetweenAppAndMobile = DateHelper.getOffsetBetweenAppAndMobile(dateFrom);
        long time = this.dateFrom.getTime() + offsetBetweenAppAndMobile;
        Date dateFromInMobileTimezone = new Date(time);

        return dateFromInMobileTimezone;
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * event must be non-null because its id becomes appEventId. categoryId is written only when a
     * category value exists, so otherwise it keeps whatever it held before.
     */
    public void parseFromLinkedTreeMap(LinkedTreeMap<String, Object> item, AppEvent event) {
        this.id = (String) BaseParser.getValue(item, "id");
        this.dateFrom = BaseParser.getDateValue(item, "date_from");
        this.allowComments = BaseParser.getBoolean(item, "allows_comments");
        // voting_track, map_document, tags and session go through getValueJson and are kept as
        // text for the Gson-based getters of this class.
        this.votingTrack = BaseParser.getValueJson(item, "voting_track");
        this.url = (String) BaseParser.getValue(item, "url");
        this.dateTo = BaseParser.getDateValue(item, "date_to");
        this.title = (String) BaseParser.getValue(item, "title");
        this.description = (String) BaseParser.getValue(item, "description");
        this.mapDocument = BaseParser.getValueJson(item, "map_document");
        this.tags = BaseParser.getValueJson(item, "tags");
        this.session = BaseParser.getValueJson(item, "session");
        this.hasQuestions = BaseParser.getBoolean(item, "has_questions");
        this.questionsDateFrom = BaseParser.getDateValue(item, "questions_date_from");
        this.questionsDateTo = BaseParser.getDateValue(item, "questions_date_to");
        this.hasRatings = BaseParser.getBoolean(item, "has_ratings");
        this.color = (String) BaseParser.getValue(item, "color");


        this.appEventId = event.id;
        Object category = BaseParser.getValue(item, "category");
        if (category != null) {
            // Only the id of the nested category map is kept.
            this.categoryId = (String) BaseParser.getValue(category, "id");
        }
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.title, this.description);
    }

    public String getMapsToString() {
        Map map = getMap();
        // An empty string, not null, stands for no map.
        return map == null ? "" : getMap().name;
    }

    private Map getMap() {
        Map map = null;
        // Skips both Java null and the literal text null. Map here is this package's model class,
        // while the Gson target is java.util.Map.
        if (this.mapDocument != null && !this.mapDocument.equals("null")) {
            map = new Map();
            Gson gson = new Gson();
            // No AppEvent is passed, so the map is parsed without an event.
            map.parseFromLinkedTreeMap(gson.fromJson(this.mapDocument, java.util.Map.class), null);
        }
        return map;
    }

    /**
     * Gives null when votingTrack is null or holds JSON null; otherwise wraps the decoded
     * java.util.Map.
     */
    public VotingTrack getVotingTrack() {
        Gson gson = new Gson();
        java.util.Map map = gson.fromJson(this.votingTrack, java.util.Map.class);
        VotingTrack track = null;
        if (map != null) {
            track = new VotingTrack(map);
        }
        return track;
    }

    public boolean canSendQuestions() {
        Date now = new Date();
        // The window is inclusive at both ends: with 09:00 to 10:00, both 09:00 and 10:00 return
        // true and 10:01 returns false. Both dates must be non-null, since Date.compareTo
        // dereferences its argument.
        return now.compareTo(questionsDateFrom) >= 0 && now.compareTo(questionsDateTo) <= 0;
    }

    @Override
    public String getRatinableId() {
        return getId();
    }

    @Override
    public String getRatingableObjectType() {
        // Type label that pairs with getRatinableId, which returns the same value as getId.
        return "agenda";
    }

    @Override
    public String getColor() {
        return this.color;
    }

    @Override
    public String getCategory() {
        return this.categoryId;
    }
}
