/*
 * Stores one event as an ORMLite row keyed by its id, filled from parsed Event data by parse. The
 * nested photo and tags values are kept as Gson JSON text, and getPhotoObject rebuilds a Photo
 * from that text on each call. photoObject and needs_introduce_download_code carry no
 * DatabaseField annotation, so they are not saved with the row. downloaded and synLogged start as
 * false.
 */
package com.valreren.app.model;

import com.valreren.app.model.base.BaseDocument;
import com.valreren.app.parser.gson.data.Event;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class AppEvent extends BaseDocument implements SearchableInterface, Serializable {

    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMING = 2;
    public static final int STATUS_FINISHED = 3;
    /**
     * These key names match the dateFrom and downloaded fields.
     */
    public static final String KEY_DATE_FROM = "dateFrom";
    public static final String KEY_DOWNLOADED = "downloaded";
    @DatabaseField(columnName = "_id", id = true)
    public String id;
    @DatabaseField
    public String name;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateFrom;
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date dateTo;
    @DatabaseField
    public String description;
    @DatabaseField
    public String appLogo;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String webLogo;
    @DatabaseField
    public String webHomePageText;
    @DatabaseField
    public Integer version;
    @DatabaseField
    public Boolean allowComments;
    @DatabaseField
    public String tags;
    @DatabaseField
    public String timezone;
    @DatabaseField
    public String hashtag;
    @DatabaseField
    public Boolean showSponsorsOrderedAtHome;
    @DatabaseField
    public Boolean synLogged = false;
    @DatabaseField
    public String previewCode;
    @DatabaseField
    public Boolean downloaded = false;
    @DatabaseField
    public String _search;

    /**
     * The same instance is returned by every getPhotoObject call, repopulated from photo each
     * time.
     */
    protected Photo photoObject = new Photo();
    public Boolean needs_introduce_download_code = false;

    public AppEvent() {
    }

    @Override
    public void setSearchField() {
        this._search = Tools.createSearchField(this.name, this.description);
    }

    @Override
    protected String getTags() {
        return this.tags;
    }

    public Photo getPhotoObject() {
        this.photoObject.populate(this.photo);
        return this.photoObject;
    }

    /**
     * content.date_from and content.date_to must be non-null, because longValue is called on them.
     */
    public void parse(Event content) {
        Gson gson = new Gson();
        this.id = content.id;
        this.name = content.name;
        this.description = content.description;
        this.appLogo = content.app_logo;
        this.showSponsorsOrderedAtHome = content.show_sponsors_ordered_at_home;
        this.webLogo = content.web_logo;

        // Gson writes a null photo or tags as the text null, so neither field is Java null after
        // parse.
        this.photo = gson.toJson(content.photo);

        this.webHomePageText = content.web_home_page_text;
        this.version = content.version;
        this.allowComments = content.allow_comments;
        this.tags = gson.toJson(content.tags);

        // timestamps arrive in seconds
        this.dateFrom = new Date(content.date_from.longValue() * 1000L);
        this.dateTo = new Date(content.date_to.longValue() * 1000L);
        this.timezone = content.timezone;
        this.hashtag = content.hashtag;
        this.needs_introduce_download_code = content.needs_introduce_download_code;
    }

    public Boolean isShowSponsorsOrderedAtHome() {
        // A null setting counts as false.
        return this.showSponsorsOrderedAtHome != null ? this.showSponsorsOrderedAtHome : false;
    }

    public String getHashTagFormatted() {
        String formattedHashtag = null;
        if (this.hashtag != null && !this.hashtag.isEmpty()) {
            // Prefixes "#" only when absent, so "conf" and "#conf" both give "#conf". An empty
            // hashtag gives null.
            formattedHashtag = this.hashtag.charAt(0) == '#' ? this.hashtag : "#" + this.hashtag;
        }
        return formattedHashtag;
    }
}
