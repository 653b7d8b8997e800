/*
 * Gathers everything one sync response yields for an event as plain in-memory lists: each content
 * list sits beside a Tag2* list of its tag links where the item kind has one, all referring to the
 * ids in tags2, while attendees use their own tag scheme through tagAttendees and the tags map.
 * Data is a public static nested class with public fields, so the parser fills one instance in
 * place and later code reads that same instance.
 */
package com.valreren.app.parser;

import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Notification;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Content of a sync response. Every list and the event exist from the start, because the sync
 * parser writes into them and an absent list in the response stays empty.
 */
public class Content {

    /**
     * Created with the object, so callers can write into data.event and the lists straight away
     * without a null check.
     */
    public Data data = new Data();

    public static class Data {
        public AppEvent event = new AppEvent();
        /**
         * Event tags from the sync tag list; the tag ids in the Tag2* link lists below refer to
         * these tags.
         */
        public ArrayList<Tag2> tags2 = new ArrayList<Tag2>();
        public ArrayList<Section> sections = new ArrayList<Section>();
        public ArrayList<Tag2Section> tag2Sections = new ArrayList<Tag2Section>();
        public ArrayList<Notification> notifications = new ArrayList<Notification>();
        public ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        public ArrayList<Tag2Speaker> tag2Speakers = new ArrayList<Tag2Speaker>();
        public ArrayList<AgendaItem> agendaItems = new ArrayList<AgendaItem>();
        public ArrayList<Tag2AgendaItem> tag2AgendaItems = new ArrayList<Tag2AgendaItem>();
        public ArrayList<Attendee> attendees = new ArrayList<Attendee>();
        /**
         * Attendee tag links hold Tag and Attendee objects as ORMLite foreign fields rather than
         * the id strings the Tag2* rows use.
         */
        public ArrayList<TagAttendee> tagAttendees = new ArrayList<TagAttendee>();
        /**
         * Attendee tags keyed by tag id, so a tag shared by several attendees is kept once.
         */
        public HashMap<String, Tag> tags = new HashMap<String, Tag>();
        public ArrayList<Document> documents = new ArrayList<Document>();
        public ArrayList<Tag2Document> tag2Documents = new ArrayList<Tag2Document>();
        /**
         * Map here is the imported model class com.valreren.app.model.Map, which hides
         * java.util.Map in this file; that is why the tags field above names HashMap by its own
         * class.
         */
        public ArrayList<Map> maps = new ArrayList<Map>();
        public ArrayList<Tag2Map> tag2Maps = new ArrayList<Tag2Map>();
        public ArrayList<Page> pages = new ArrayList<Page>();
        public ArrayList<Tag2Page> tag2Pages = new ArrayList<Tag2Page>();
        /**
         * Social media, sponsors, surveys, categories and communications have no link list here,
         * so this content carries no tags for them.
         */
        public ArrayList<SocialMedia> socialMedias = new ArrayList<SocialMedia>();
        public ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
        public ArrayList<Survey> surveys = new ArrayList<Survey>();
        public ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        public ArrayList<Tag2Exhibitor> tag2Exhibitors = new ArrayList<Tag2Exhibitor>();
        public ArrayList<Video> videos = new ArrayList<Video>();
        public ArrayList<Tag2Video> tag2Videos = new ArrayList<Tag2Video>();
        public ArrayList<GenericItem> genericItems = new ArrayList<GenericItem>();
        public ArrayList<Tag2GenericItem> tag2GenericItems = new ArrayList<Tag2GenericItem>();
        public ArrayList<Category> categories = new ArrayList<Category>();
        public ArrayList<Communication> communications = new ArrayList<Communication>();
    }
}
