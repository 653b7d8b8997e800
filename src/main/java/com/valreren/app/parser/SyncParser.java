/*
 * Parses a full event synchronisation response into the lists, join rows and tag map held by
 * content.data. Unlike the BaseParser subclasses, it parses immediately in its constructors and
 * reads only the status code and, for code 200, content.data. parseData fills the event first,
 * then reads each section key (tag, section, notification and so on) into its own list, and skips
 * any missing section. For tagged item types, each entry's tags array becomes one join row per
 * tag, pairing the tag id, the item id and the event id.
 */
package com.valreren.app.parser;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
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
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SyncParser {
	public Status status;

	/**
	 * Holds only the response code, which parser() sets.
	 */
	public class Status {
		public Integer code;
	}

	public Content content;

	public SyncParser() {
		status = new Status();
		content = new Content();
	}

	/**
	 * parser() points map at the same object as json.
	 */
	Map map;
	Map json;

	Gson gson = new Gson();

	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Takes an already decoded response and parses it at once. Nested objects must be
	 * LinkedTreeMaps, because every read casts to that type.
	 */
	public SyncParser(Map json) {
		this();
		this.json = json;
		parser();
	}

	public SyncParser(String json) {
		this();
		// gson is already set here, because field initialisers run inside the chained no-arg
		// constructor.
		this.json = gson.fromJson(json, Map.class);
		parser();
	}

	protected void parser() {
		map = json;
		// The status object and its numeric code are required; a code of 200.0 rounds to 200.
		status.code = (int) Math.round((Double) getValue(map.get("status"),
				"code"));
		if (status.code == 200) {
			// Only content.data is read. Any other code leaves content as the constructor built
			// it.
			parseData(content.data, getValue(map.get("content"), "data"));
		}

	}

	private void parseData(Content.Data data, Object dataObject) {
		// The event goes first: each later step either copies event.id or receives the event
		// object, so it must be filled before them.
		parseEvent(data.event, getValue(dataObject, "event"));
		parseTags2(data.tags2, data.event, getValue(dataObject, "tag"));
		// Sections produce both Section rows and Tag2Section join rows.
		parseSections(data.sections,data.tag2Sections, data.event, getValue(dataObject, "section"));
		parseNotifications(data.notifications, data.event,
				getValue(dataObject, "notification"));
		parseSpeakers(data.speakers,data.tag2Speakers, data.event, getValue(dataObject, "speaker"));
		parseAgenda(data.agendaItems,data.tag2AgendaItems, data.event, getValue(dataObject, "agenda"));
		// Attendees also fill data.tagAttendees and the tag map data.tags, from the tags each
		// attendee carries.
		parseAttendee(data.attendees,data.tagAttendees,data.tags, data.event,
				getValue(dataObject, "attendee"));
		parseDocuments(data.documents, data.tag2Documents, data.event, getValue(dataObject,
				"document"));
		parseMaps(data.maps, data.tag2Maps, data.event, getValue(dataObject, "map"));
		parsePages(data.pages ,data.tag2Pages,  data.event, getValue(dataObject, "page"));
		parseSocialMedia(data.socialMedias, data.event, getValue(dataObject, "social_media"));
		parseSponsors(data.sponsors, data.event, getValue(dataObject, "sponsor"));
		parseSurveys(data.surveys, data.event, getValue(dataObject, "survey"));
		parseExhibitors(data.exhibitors,data.tag2Exhibitors, data.event, getValue(dataObject, "exhibitor"));
		parseVideos(data.videos,data.tag2Videos, data.event, getValue(dataObject, "video"));
		parseGenericItems(data.genericItems, data.tag2GenericItems,data.event, getValue(dataObject,
				"generic_item"));
		parseCategory(data.categories, data.event, getValue(dataObject, "category"));
		parseCommunication(data.communications, data.event,
				getValue(dataObject, "communication"));
	}

	/**
	 * Creates one Tag2 per entry in the tag section; a missing section adds nothing.
	 */
	private void parseTags2(ArrayList<Tag2> arrayList, AppEvent event,
			Object tagObject) {
		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) tagObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Tag2 tag2 = new Tag2();
				tag2.parseFromLinkedTreeMap(item, event);
				arrayList.add(tag2);
			}
	}

	/**
	 * Each entry is handed with the event to Communication's own parsing.
	 */
	private void parseCommunication(
			ArrayList<Communication> communicationsList, AppEvent event,
			Object communicationObject) {
		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) communicationObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Communication communication = new Communication();
				communication.parseFromLinkedTreeMap(item, event);
				communicationsList.add(communication);
			}
	}

	/**
	 * Each entry is handed with the event to Category's own parsing.
	 */
	private void parseCategory(ArrayList<Category> categoryList,
			AppEvent event, Object categoryObject) {
		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) categoryObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Category category = new Category();
				category.parseFromLinkedTreeMap(item, event);
				categoryList.add(category);
			}
	}

	/**
	 * Each generic item is parsed before its tags so that genericItem.id is known for the join
	 * rows. Every item must carry a tags array, which may be empty.
	 */
	private void parseGenericItems(ArrayList<GenericItem> arrayList,
			ArrayList<Tag2GenericItem> tag2GenericItems,
			 AppEvent event, Object genericItemObject) {
		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) genericItemObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				GenericItem genericItem = new GenericItem();
				genericItem.parseFromLinkedTreeMap(item, event);
				arrayList.add(genericItem);

				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				// One Tag2GenericItem is made per tag: an item with tags t1 and t2 yields two rows
				// sharing the same item id and event id.
				for (Object tag : tags) {
					Tag2GenericItem tag2GenericItem = new Tag2GenericItem();
					tag2GenericItem.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2GenericItem.setItemId(genericItem.id);
					tag2GenericItem.setAppEventId(event.id);
					tag2GenericItems.add(tag2GenericItem);
				}
			}
	}

	/**
	 * Each survey is handed with the event to Survey's own parsing; a missing section adds
	 * nothing.
	 */
	private void parseSurveys(ArrayList<Survey> surveyList, AppEvent event,
			Object surveyObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) surveyObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Survey survey = new Survey();
				survey.parseFromLinkedTreeMap(item, event);
				surveyList.add(survey);
			}
	}

	/**
	 * Parses attendees without the event, then records their tags through parseTagAttendee using
	 * event.id.
	 */
	private void parseAttendee(ArrayList<Attendee> attendeeList,
			ArrayList<TagAttendee> tagAttendees,
			HashMap<String, Tag> tagsHashmap, AppEvent event, Object attendeeObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) attendeeObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Attendee attendee = new Attendee();
				attendee.parseFromLinkedTreeMap(item);
				parseTagAttendee(item, attendee, tagAttendees,tagsHashmap, event.id);
				attendeeList.add(attendee);
			}
	}

	private void parseTagAttendee(LinkedTreeMap<String, Object> item,
			Attendee attendee, ArrayList<TagAttendee> tagAttendees,
			HashMap<String, Tag> tagsHashmap, String appEventId) {
		BaseParser.getValue(item, "tags");

		// Each attendee must carry a tags array; an empty one adds nothing.
		ArrayList<Object> array = (ArrayList<Object>) BaseParser.getValue(item, "tags");
		for (Object obj : array) {
			String tagid = (String) BaseParser.getValue(obj, "id");
			
			// A fresh Tag is built for every attendee-tag pair, so tagAttendees holds one row per
			// pair.
			Tag newTag = new Tag (tagid, (String) BaseParser.getValue(obj, "name"),appEventId);
			TagAttendee tagAttendee = new TagAttendee(newTag, attendee);
			tagAttendees.add(tagAttendee);
			// Keyed by tag id, so a tag shared by several attendees is stored once, and the name
			// from the last attendee parsed wins.
			tagsHashmap.put(newTag.getId(),newTag);
		}
	}

	/**
	 * Follows the same pattern as the other tagged sections: the video is parsed and added first,
	 * then one Tag2Video is added per entry in its tags array, which must be present.
	 */
	private void parseVideos(ArrayList<Video> videoList,
			ArrayList<Tag2Video> tag2Videos,
			 AppEvent event, Object videoObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) videoObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Video video = new Video();
				video.parseFromLinkedTreeMap(item,event);
				videoList.add(video);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Video tag2Video = new Tag2Video();
					tag2Video.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Video.setItemId(video.id);
					tag2Video.setAppEventId(event.id);
					tag2Videos.add(tag2Video);
				}
			}
	}

	/**
	 * Each document yields itself plus one Tag2Document per tag entry; the tags array is required
	 * for every document.
	 */
	private void parseDocuments(ArrayList<Document> documentsList,
			ArrayList<Tag2Document> tag2Documents, AppEvent event, Object documentObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) documentObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Document document = new Document();
				document.parseFromLinkedTreeMap(item,event);
				documentsList.add(document);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Document tag2Document = new Tag2Document();
					tag2Document.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Document.setItemId(document.id);
					tag2Document.setAppEventId(event.id);
					tag2Documents.add(tag2Document);
				}
			}
	}

	/**
	 * Fills the AppEvent already held by content.data rather than creating one, so later steps
	 * share this instance.
	 */
	private void parseEvent(AppEvent event, Object eventObject) {
		event.id= (String) getValue(eventObject, "id");
		event.name=(String) getValue(eventObject, "name");
		event.description=(String) getValue(eventObject, "description");
		event.appLogo=(String) getValue(eventObject, "app_logo");
		event.showSponsorsOrderedAtHome=(Boolean) getValue(eventObject, "show_sponsors_ordered_at_home");
		event.webLogo=(String) getValue(eventObject, "web_logo");
		// photo and tags are kept as JSON text, so their nested structure survives as a string.
		event.photo=gson.toJson(getValue(eventObject, "photo"));
		event.webHomePageText=(String) getValue(eventObject, "web_home_page_text");
		// A missing version makes the unboxing of a null Double throw, and the catch sets version
		// to 0.
		try{
		event.version=this.getIntValue(eventObject, "version");}
		catch(java.lang.NullPointerException e){
			event.version=0;
		}
		// These Boolean and String casts yield null for missing keys.
		event.allowComments=(Boolean) getValue(eventObject, "allows_comments");
		event.hashtag=(String) getValue(eventObject, "hashtag");
		event.timezone=(String) getValue(eventObject, "timezone");
		event.tags=gson.toJson(getValue(eventObject, "tags"));
		// Uses BaseParser's date reader, which returns null for a missing date and treats the
		// value as seconds, so 1.5 becomes 1500 ms.
		event.dateFrom =  BaseParser.getDateValue((LinkedTreeMap) eventObject,"date_from");
		event.dateTo=BaseParser.getDateValue((LinkedTreeMap) eventObject,"date_to");
		// Records whether the user was logged in at the moment of this sync.
		event.synLogged = valrerenContext.getApiManager().isUserLogged();
	}

	/**
	 * Exhibitor entries are parsed by their own model together with the event, then each tag entry
	 * adds a Tag2Exhibitor row.
	 */
	private void parseExhibitors(ArrayList<Exhibitor> exhibitorList,
			ArrayList<Tag2Exhibitor> tag2Exhibitors, AppEvent event,
			Object exhibitorObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) exhibitorObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Exhibitor exhibitor = new Exhibitor();
				exhibitor.parseFromLinkedTreeMap(item, event);
				exhibitorList.add(exhibitor);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Exhibitor tag2Exhibitor = new Tag2Exhibitor();
					tag2Exhibitor.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Exhibitor.setItemId(exhibitor.id);
					tag2Exhibitor.setAppEventId(event.id);
					tag2Exhibitors.add(tag2Exhibitor);
				}
			}
	}

	/**
	 * Sponsors are built field by field here. Nested values such as photo, social_nets,
	 * map_document, banner and tags are stored as JSON text.
	 */
	private void parseSponsors(ArrayList<Sponsor> sponsorsList, AppEvent event,
			Object sponsorObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) sponsorObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Sponsor sponsor = new Sponsor();
				sponsor.id=(String) getValue(item, "id");
				sponsor.name=(String) getValue(item, "name");
				sponsor.description=(String) getValue(item, "description");
				sponsor.photo=gson.toJson(getValue(item, "photo"));
				sponsor.url=(String) getValue(item, "url");
				sponsor.socialNets=gson.toJson(getValue(item, "social_nets"));
				sponsor.email=(String) getValue(item, "email");
				sponsor.mapDocument=gson.toJson(getValue(item, "map_document"));
				sponsor.banner=gson.toJson(getValue(item, "banner"));
				sponsor.tags=gson.toJson(getValue(item, "tags"));
				// position must be present and numeric: this class's getIntValue unboxes the value
				// directly and accepts no strings.
				sponsor.position=this.getIntValue(item, "position");
				sponsor.appEventId = event.id;
				sponsorsList.add(sponsor);
			}
	}

	/**
	 * Social media entries are built inline and linked to the event by id only. As with sponsors,
	 * position is required.
	 */
	private void parseSocialMedia(ArrayList<SocialMedia> socialMediaList,
			 AppEvent event, Object socialMediaObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) socialMediaObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
			SocialMedia socialMedia= new SocialMedia();
				socialMedia.id=(String) getValue(item, "id");
				socialMedia.name=(String) getValue(item, "name");
				socialMedia.url=(String) getValue(item, "url");
				socialMedia.type=(String) getValue(item, "type");
				socialMedia.position=this.getIntValue(item, "position");
				socialMedia.appEventId = event.id;
				socialMediaList.add(socialMedia);
			}
	}

	/**
	 * Pages follow the tagged pattern: each page is parsed and added, then one Tag2Page is added
	 * per tag entry.
	 */
	private void parsePages(ArrayList<Page> pageList,
			ArrayList<Tag2Page> tag2Pages, AppEvent event, Object pageObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) pageObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Page page = new Page();
				page.parseFromLinkedTreeMap(item, event);
				pageList.add(page);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Page tag2Page = new Tag2Page();
					tag2Page.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Page.setItemId(page.id);
					tag2Page.setAppEventId(event.id);
					tag2Pages.add(tag2Page);
				}
			}
	}

	/**
	 * Uses the model Map class by its full name because java.util.Map is imported in this file.
	 */
	private void parseMaps(ArrayList<com.valreren.app.model.Map> mapList,
			 ArrayList<Tag2Map> tag2Maps, AppEvent event,
			Object mapObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) mapObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				com.valreren.app.model.Map mapp = new com.valreren.app.model.Map();
				mapp.parseFromLinkedTreeMap(item, event);
				mapList.add(mapp);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Map tag2Map = new Tag2Map();
					tag2Map.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Map.setItemId(mapp.id);
					tag2Map.setAppEventId(event.id);
					tag2Maps.add(tag2Map);
				}
			}
	}

	private String getStringValue(LinkedTreeMap<String, Object> item, String id) {
		Object result = getValue(item, id);

		if (result != null) {
			return (String) result.toString();
		}
		return null;
	}

	/**
	 * Agenda items link their tags with setAgendaItemId rather than setItemId; otherwise they
	 * follow the same tagged pattern.
	 */
	private void parseAgenda(ArrayList<AgendaItem> agendaItemList, ArrayList<Tag2AgendaItem> tag2AgendaItems,
			 AppEvent event, Object agendaObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) agendaObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				AgendaItem agendaItem = new AgendaItem();
				agendaItem.parseFromLinkedTreeMap(item, event);
				agendaItemList.add(agendaItem);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2AgendaItem tag2AgendaItem = new Tag2AgendaItem();
					tag2AgendaItem.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2AgendaItem.setAgendaItemId(agendaItem.id);
					tag2AgendaItem.setAppEventId(event.id);
					tag2AgendaItems.add(tag2AgendaItem);
				}
			}
	}

	/**
	 * Speakers link their tags through setSpeakerId; each speaker must carry a tags array.
	 */
	private void parseSpeakers(ArrayList<Speaker> speakerList, ArrayList<Tag2Speaker> tag2Speakers,
			 AppEvent event, Object speakerObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) speakerObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Speaker speaker = new Speaker();
				speaker.parseFromLinkedTreeMap(item, event);
				speakerList.add(speaker);
				
				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Speaker tag2Speaker = new Tag2Speaker();
					tag2Speaker.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Speaker.setSpeakerId(speaker.id);
					tag2Speaker.setAppEventId(event.id);
					tag2Speakers.add(tag2Speaker);
				}
			}
	}

	/**
	 * Notifications receive the event object itself, not only its id.
	 */
	private void parseNotifications(ArrayList<Notification> notificationList,
			 AppEvent event, Object notificationObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) notificationObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Notification notification = new Notification();
				notification.parseFromLinkedTreeMap(item, event);
				notificationList.add(notification);
			}
	}

	/**
	 * Sections are built inline. data is stored as its JSON text, and tags are stored both as JSON
	 * text and as Tag2Section rows.
	 */
	private void parseSections(ArrayList<Section> sectionList, ArrayList<Tag2Section> tag2Sections,
			AppEvent event, Object sectionObject) {

		ArrayList<LinkedTreeMap> array = (ArrayList<LinkedTreeMap>) sectionObject;
		if (array != null)
			for (LinkedTreeMap<String, Object> item : array) {
				Section section = new Section();
				section.id = (String) getValue(item, "id");
				section.name = (String) getValue(item, "name");
				// public and show_detail stay null when missing, whereas group_in_categories and
				// icon_colored below default to false through BaseParser.getBoolean.
				section.isPublic = (Boolean) getValue(item, "public");
				section.type= (String) getValue(item, "type");
				// position is required, since getIntValue throws on a missing value.
				section.position=this.getIntValue(item, "position");
				section.showDetail=(Boolean)(getValue(item,"show_detail"));
				section.icon=(String) getValue(item, "icon");	
				section.tags=gson.toJson(getValue(item, "tags"));
				section.data = BaseParser.getValueJson(item, "data");
				section.appEventId = event.id;
				section.iconUrl = (String) getValue(item, "icon_url");
				section.groupInCategories=BaseParser.getBoolean(item, "group_in_categories");
				section.icon_colored = BaseParser.getBoolean(item,"icon_colored");
				section.empty_label=  (String) getValue(item, "empty_label");
				sectionList.add(section);

				ArrayList<Object> tags = (ArrayList<Object>) BaseParser.getValue(item,
						"tags");
				for (Object tag : tags) {
					Tag2Section tag2Section = new Tag2Section();
					tag2Section.setTagId ((String) BaseParser.getValue(tag,"id"));
					tag2Section.setItemId(section.id);
					tag2Section.setAppEventId(event.id);
					tag2Sections.add(tag2Section);
				}
			}
	}

	/**
	 * Rounds a JSON number, so 4.0 becomes 4. A missing key throws NullPointerException on
	 * unboxing, and a string value throws ClassCastException.
	 */
	private Integer getIntValue(Object value, String key) {
		return (int) Math.round((Double) getValue(value, key));
	}

	/**
	 * Casts without a check, so every object passed must be a LinkedTreeMap.
	 */
	private Object getValue(Object map, String key) {
		return ((LinkedTreeMap) map).get(key);
	}

	private Date getDateValue(LinkedTreeMap<String, Object> item, String key) {
		Long dateMiliseconds = Math
				.round((Double) (getValue(item, key)) * 1000);
		Date date = new Date(dateMiliseconds);
		return date;
	}
}
