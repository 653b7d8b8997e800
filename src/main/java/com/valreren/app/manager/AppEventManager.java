/*
 * Keeps the local copy of an event's content in step with a downloaded sync payload, removes it
 * again on uninstall, and sorts stored events into coming, in-progress and finished groups for
 * display. installAppEvent walks the parsed SyncParser content one collection at a time and hands
 * each object to its repository. Along the way it reports progress to an optional ApiTask and
 * collects image URLs, which may go to DownloadImagesService. It ends with processTags, which
 * rebuilds the event's attendee tags. groupEvents relies on getTypeGroupEvent and
 * getTypeGroupEventTitle to build a flat list of Header and AppEvent objects.
 */
package com.valreren.app.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.valreren.app.R;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.api.ApiTask;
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
import com.valreren.app.parser.Content;
import com.valreren.app.parser.SyncParser;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.GenericItemRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.PageRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SocialMediaRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyRepository;
import com.valreren.app.repository.Tag2AgendaItemRepository;
import com.valreren.app.repository.Tag2DocumentRepository;
import com.valreren.app.repository.Tag2ExhibitorRepository;
import com.valreren.app.repository.Tag2GenericItemRepository;
import com.valreren.app.repository.Tag2MapRepository;
import com.valreren.app.repository.Tag2PageRepository;
import com.valreren.app.repository.Tag2Repository;
import com.valreren.app.repository.Tag2SectionRepository;
import com.valreren.app.repository.Tag2SpeakerRepository;
import com.valreren.app.repository.Tag2VideoRepository;
import com.valreren.app.repository.TagAttendeeRepository;
import com.valreren.app.repository.TagRepository;
import com.valreren.app.repository.VideoRepository;
import com.valreren.app.service.DownloadImagesService;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Manager for whole events: it writes a sync payload into the per-type repositories, deletes an
 * event's rows from them, and groups stored events by date. The repositories and other managers
 * all come from valrerenContext, which BaseManager supplies along with context.
 */
public class AppEventManager extends BaseManager {
    /**
     * Looked up once in the constructor; only hasEventsDownloaded uses it, while the other methods
     * fetch their repositories from the database manager on each call.
     */
    AppEventRepository appEventRepository;


    /**
     * The BaseManager constructor must run first, because valrerenContext is needed to reach the
     * database manager.
     */
    public AppEventManager(Context context) {
        super(context);
        appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
    }

    /**
     * Writes every collection in syncParser.content.data through its repository, in a fixed order,
     * ending with the attendee tags. baseTask may be null, and then no message or progress is
     * sent. firstInstall only decides whether the image download service is started at the end.
     * Nothing is returned; any exception thrown by a repository stops the remaining steps.
     */
    @SuppressLint("StringFormatMatches")
    public void installAppEvent(SyncParser syncParser, boolean firstInstall, ApiTask baseTask) {
        // Gathers image URLs from speakers, sponsors, exhibitors, maps and generic items only;
        // sections, agenda items, pages and the other types add nothing here.
        ArrayList<String> urls = new ArrayList<>();
        // The progress total counts only the fourteen collections whose loops increment
        // actualItem. Categories, communications and all tag2 collections are written without
        // moving the progress bar.
        int totalItems = getTotalitemsNb(syncParser);
        int actualItem = 0;

        // Progress starts at 0 of totalItems before any write, so the task shows an empty bar even
        // when the payload holds no items.
        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.sync_update_start));
        }
        if (baseTask != null) {
            baseTask.setProgress(totalItems, actualItem);
        }
        SectionRepository sectionRepository = valrerenContext.getDatabaseManager().getSectionRepository();
        // Each stage below follows the same pattern: set a stage message, create each item, then
        // advance actualItem by one and push it to the task.
        for (Section section : syncParser.content.data.sections) {
            sectionRepository.create(section);
            // Only sections whose icon is the custom type have their iconUrl passed to the photo
            // manager, together with the event. Built-in icon types need no image fetch.
            if (section.icon.equals("icon_type_custom")) {
                valrerenContext.getPhotoManager().getBitMapCache(section.iconUrl, syncParser.content.data.event);
            }
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }

        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_speakers));
        }
        SpeakerRepository speakerRepository = valrerenContext.getDatabaseManager().getSpeakerRepository();
        // getUrlsDownloables may add several entries per speaker; they are filtered later, so
        // nulls and invalid strings can land in urls at this point.
        for (Speaker speaker : syncParser.content.data.speakers) {
            speakerRepository.create(speaker);
            urls.addAll(speaker.getUrlsDownloables());
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }

        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_agenda_items));
        }
        AgendaRepository agendaRepository = valrerenContext.getDatabaseManager().getAgendaRepository();
        // Agenda items count toward progress but add no URLs to download.
        for (AgendaItem agendaItem : syncParser.content.data.agendaItems) {
            agendaRepository.create(agendaItem);
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }

        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_sponsors));
        }
        SponsorRepository sponsorRepository = valrerenContext.getDatabaseManager().getSponsorRepository();
        for (Sponsor sponsor : syncParser.content.data.sponsors) {
            sponsorRepository.create(sponsor);
            urls.addAll(sponsor.getUrlsDownloables());
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }

        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_exhibitors));
        }
        ExhibitorRepository exhibitorRepository = valrerenContext.getDatabaseManager().getExhibitorRepository();
        for (Exhibitor exhibitor : syncParser.content.data.exhibitors) {
            exhibitorRepository.create(exhibitor);
            urls.addAll(exhibitor.getUrlsDownloables());
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_social_medias));
        SocialMediaRepository socialMediaRepository = valrerenContext.getDatabaseManager().getSocialMediaRepository();
        for (SocialMedia socialMedia : syncParser.content.data.socialMedias) {
            socialMediaRepository.create(socialMedia);
            actualItem++;
            if (baseTask != null)
                baseTask.setProgress(totalItems, actualItem);
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_maps));
        MapRepository mapRepository = valrerenContext.getDatabaseManager().getMapRepository();
        for (Map map : syncParser.content.data.maps) {
            mapRepository.create(map);
            urls.addAll(map.getUrlsDownloables());
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }
        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_pages));
        }
        PageRepository pageRepository = valrerenContext.getDatabaseManager().getPageRepository();
        for (Page page : syncParser.content.data.pages) {
            pageRepository.create(page);
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }
        if (baseTask != null) {
            baseTask.setMessage(context.getString(R.string.syn_update_notifications));
        }
        NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
        for (Notification notification : syncParser.content.data.notifications) {
            notificationRepository.create(notification);
            actualItem++;
            if (baseTask != null) {
                baseTask.setProgress(totalItems, actualItem);
            }
        }


        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_documents));
        DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();
        for (Document document : syncParser.content.data.documents) {
            documentRepository.create(document);
            actualItem++;
            if (baseTask != null)
                baseTask.setProgress(totalItems, actualItem);
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_videos));
        VideoRepository videoRepository = valrerenContext.getDatabaseManager().getVideoRepository();
        for (Video video : syncParser.content.data.videos) {
            videoRepository.create(video);
            actualItem++;
            if (baseTask != null)
                baseTask.setProgress(totalItems, actualItem);
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_attendees));
        // Attendees are not written straight to a repository. Each one goes through
        // AttendeeManager.createAttendee together with the event, so that manager decides what
        // rows are stored.
        AttendeeManager attendeeManager = valrerenContext.getAttendeeManager();
        AttendeeRepository attendeeRepository = valrerenContext.getDatabaseManager().getAttendeeRepository();


        // Collects the id of every attendee handled in this sync, in payload order, for the
        // deleteAttendeeEvents call after the transaction.
        ArrayList<String> ids = new ArrayList<>();
        // All attendee writes share a single transaction opened on the attendee repository, so the
        // whole batch succeeds or fails as one unit.
        attendeeRepository.beginTransaction();
        try {

            for (Attendee attendee : syncParser.content.data.attendees) {

                if (baseTask != null)
                    baseTask.setMessage(context.getString(R.string.syn_update_attendees));

                attendeeManager.createAttendee(syncParser.content.data.event, attendee);
                ids.add(attendee.id);

                actualItem++;

                if (baseTask != null)
                    baseTask.setProgress(totalItems, actualItem);
            }
            // The success mark is reached only when every createAttendee call returned without
            // throwing.
            attendeeRepository.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally, so the transaction is closed on both the normal path
            // and the exception path. An exception still propagates and stops the rest of the
            // install.
            attendeeRepository.endTransaction();
        }

        // Runs outside the transaction and only after it has been closed. It receives the event
        // and the full id list of attendees present in this payload.
        attendeeManager.deleteAttendeeEvents(syncParser.content.data.event, ids);


        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_surveys));
        SurveyRepository surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();
        for (Survey survey : syncParser.content.data.surveys) {
            surveyRepository.create(survey);
            actualItem++;
            if (baseTask != null)
                baseTask.setProgress(totalItems, actualItem);
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_generic_items));
        GenericItemRepository genericItemRepository = valrerenContext.getDatabaseManager().getGenericItemRepository();
        for (GenericItem genericItem : syncParser.content.data.genericItems) {
            genericItemRepository.create(genericItem);
            urls.addAll(genericItem.getUrlsDownloables());
            actualItem++;
            if (baseTask != null)
                baseTask.setProgress(totalItems, actualItem);
        }

        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_categories));
        CategoryRepository categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
        // Categories and communications neither advance actualItem nor add URLs. This matches
        // getTotalitemsNb, which leaves them out of the total.
        for (Category category : syncParser.content.data.categories) {
            categoryRepository.create(category);

        }


        if (baseTask != null)
            baseTask.setMessage(context.getString(R.string.syn_update_communications));
        CommunicationRepository communicationRepository = valrerenContext.getDatabaseManager().getCommunicationRepository();
        for (Communication communication : syncParser.content.data.communications) {
            communicationRepository.create(communication);

        }

        // tags 2

        if (baseTask != null)
            baseTask.setMessage("update tags");

        // The tag2 tables and their link tables for speakers, agenda items, exhibitors, maps,
        // videos, pages, documents, sections and generic items are written last. They get a single
        // literal message and no progress steps.
        Tag2Repository tag2Repository = valrerenContext.getDatabaseManager().getTag2Repository();
        for (Tag2 tag2 : syncParser.content.data.tags2) {
            tag2Repository.create(tag2);
        }

        Tag2SpeakerRepository tag2SpeakerRepository = valrerenContext.getDatabaseManager().getTag2SpeakerRepository();
        for (Tag2Speaker tag2Speaker : syncParser.content.data.tag2Speakers) {
            tag2SpeakerRepository.create(tag2Speaker);
        }

        Tag2AgendaItemRepository tag2AgendaItemRepository = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository();
        for (Tag2AgendaItem tag2AgendaItem : syncParser.content.data.tag2AgendaItems) {
            tag2AgendaItemRepository.create(tag2AgendaItem);
        }

        Tag2ExhibitorRepository tag2ExhibitorRepository = valrerenContext.getDatabaseManager().getTag2ExhibitorRepository();
        for (Tag2Exhibitor tag2Exhibitor : syncParser.content.data.tag2Exhibitors) {
            tag2ExhibitorRepository.create(tag2Exhibitor);
        }

        Tag2MapRepository tag2MapRepository = valrerenContext.getDatabaseManager().getTag2MapRepository();
        for (Tag2Map tag2Map : syncParser.content.data.tag2Maps) {
            tag2MapRepository.create(tag2Map);
        }

        Tag2VideoRepository tag2VideoRepository = valrerenContext.getDatabaseManager().getTag2VideoRepository();
        for (Tag2Video tag2Video : syncParser.content.data.tag2Videos) {
            tag2VideoRepository.create(tag2Video);
        }

        Tag2PageRepository tag2PageRepository = valrerenContext.getDatabaseManager().getTag2PageRepository();
        for (Tag2Page tag2Page : syncParser.content.data.tag2Pages) {
            tag2PageRepository.create(tag2Page);
        }

        Tag2DocumentRepository tag2DocumentRepository = valrerenContext.getDatabaseManager().getTag2DocumentRepository();
        for (Tag2Document tag2Document : syncParser.content.data.tag2Documents) {
            tag2DocumentRepository.create(tag2Document);
        }

        Tag2SectionRepository tag2SectionRepository = valrerenContext.getDatabaseManager().getTag2SectionRepository();
        for (Tag2Section tag2Section : syncParser.content.data.tag2Sections) {
            tag2SectionRepository.create(tag2Section);
        }

        Tag2GenericItemRepository tag2GenericItemRepository = valrerenContext.getDatabaseManager().getTag2GenericItemRepository();
        for (Tag2GenericItem tag2GenericItem : syncParser.content.data.tag2GenericItems) {
            tag2GenericItemRepository.create(tag2GenericItem);
        }


        valrerenContext.getPhotoManager();
        // Removes every null entry and every string that Patterns.WEB_URL does not fully match, in
        // place, before the URLs are handed to the download service.
        for (int x = 0; x < urls.size(); x++) {
            if (urls.get(x) == null || !Patterns.WEB_URL.matcher(urls.get(x)).matches()) {
                urls.remove(x);
                // Stepping back one index after a removal re-checks the element that shifted into
                // slot x. For example, with [a, null, null, b], removing at x=1 gives [a, null,
                // b]; x goes back to 0, the loop raises it to 1, and the second null is checked
                // and removed too.
                x--;
            }
        }


        // On a first install no download service is started from here. Otherwise it starts only
        // when Tools.existConnection reports a connection, and then the event id is passed along
        // with the filtered URLs.
        if (!firstInstall && Tools.existConnection(context)) {
            Intent intent = new Intent(getContext(), DownloadImagesService.class);
            // The array is sized to urls.size(), so List.toArray fills it and returns that same
            // array. An empty list sends an empty array, not null.
            String[] urlsArray = new String[urls.size()];
            String[] urlsCopy = urls.toArray(urlsArray);
            intent.putExtra("urls", urlsCopy);
            intent.putExtra("event_id", syncParser.content.data.event.id);
            getContext().startService(intent);
        }

        // tags attendees attributes

        processTags(syncParser.content.data);

    }

    /**
     * Rebuilds attendee tags for data.event. It first deletes the stored tag-attendee rows by
     * event id and the stored tags by event, then creates the rows from the payload, then calls
     * deleteTagsNotExists.
     */
    private void processTags(Content.Data data) {

        AppEvent appEvent = data.event;
        TagRepository tagRepository = valrerenContext.getDatabaseManager().getTagRepository();
        valrerenContext.getDatabaseManager().getAttendeeEventRepository();
        TagAttendeeRepository tagAttendeeRepository = valrerenContext.getDatabaseManager().getTagAttendeeRepository();

        // Both deletes run before any create, so they act only on rows that existed before this
        // sync.
        tagAttendeeRepository.deleteInAttendeeIds(appEvent.id);
        tagRepository.deleteByAppEvent(appEvent);

        // Each TagAttendee from the payload is created as is, one row per entry, with no check for
        // duplicates here.
        for (TagAttendee tagAttendee : data.tagAttendees) {
            tagAttendeeRepository.create(tagAttendee);
        }

        // data.tags is a map; only its values are stored and its keys are ignored.
        for (java.util.Map.Entry<String, Tag> entry : data.tags.entrySet()) {
            tagRepository.create(entry.getValue());
        }

        // Called last, after the new tags and tag-attendee rows exist, so whatever check it makes
        // sees the freshly written state.
        tagAttendeeRepository.deleteTagsNotExists();

    }

    /**
     * Sums the sizes of the fourteen collections whose loops call actualItem++, so the final
     * progress equals the total. For example, 3 sections, 5 speakers and all else empty gives 8,
     * and the bar ends at 8 of 8.
     */
    private int getTotalitemsNb(SyncParser syncParser) {
        return syncParser.content.data.sections.size() + syncParser.content.data.speakers.size()
                + syncParser.content.data.agendaItems.size() + syncParser.content.data.sponsors.size() + syncParser.content.data.exhibitors.size()
                + syncParser.content.data.socialMedias.size() + syncParser.content.data.maps.size() + syncParser.content.data.pages.size()
                + syncParser.content.data.notifications.size() + syncParser.content.data.documents.size() + syncParser.content.data.videos.size()
                + syncParser.content.data.attendees.size() + syncParser.content.data.surveys.size() + syncParser.content.data.genericItems.size();
    }

    /**
     * Deletes an event's content type by type through each repository's deleteByAppEvent. The
     * AppEvent row itself is removed between the content tables and the tag2 tables.
     */
    public void uninstallAppEvent(AppEvent appEvent) {
        SectionRepository sectionRepository = valrerenContext.getDatabaseManager().getSectionRepository();
        sectionRepository.deleteByAppEvent(appEvent);

        SpeakerRepository speakerRepository = valrerenContext.getDatabaseManager().getSpeakerRepository();
        speakerRepository.deleteByAppEvent(appEvent);

        AgendaRepository agendaRepository = valrerenContext.getDatabaseManager().getAgendaRepository();
        agendaRepository.deleteByAppEvent(appEvent);

        SponsorRepository sponsorRepository = valrerenContext.getDatabaseManager().getSponsorRepository();
        sponsorRepository.deleteByAppEvent(appEvent);

        ExhibitorRepository exhibitorRepository = valrerenContext.getDatabaseManager().getExhibitorRepository();
        exhibitorRepository.deleteByAppEvent(appEvent);

        SocialMediaRepository socialMediaRepository = valrerenContext.getDatabaseManager().getSocialMediaRepository();
        socialMediaRepository.deleteByAppEvent(appEvent);

        MapRepository mapRepository = valrerenContext.getDatabaseManager().getMapRepository();
        mapRepository.deleteByAppEvent(appEvent);

        PageRepository pageRepository = valrerenContext.getDatabaseManager().getPageRepository();
        pageRepository.deleteByAppEvent(appEvent);

        NotificationRepository notificationRepository = valrerenContext.getDatabaseManager().getNotificationRepository();
        notificationRepository.deleteByAppEvent(appEvent);

        DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();
        documentRepository.deleteByAppEvent(appEvent);

        VideoRepository videoRepository = valrerenContext.getDatabaseManager().getVideoRepository();
        videoRepository.deleteByAppEvent(appEvent);

        AttendeeEventRepository attendeeEventRepository = valrerenContext.getDatabaseManager().getAttendeeEventRepository();
        // Attendee data is removed here through AttendeeEventRepository by event;
        // AttendeeRepository is not called in this method.
        attendeeEventRepository.deleteByAppEvent(appEvent);

        SurveyRepository surveyRepository = valrerenContext.getDatabaseManager().getSurveyRepository();
        surveyRepository.deleteByAppEvent(appEvent);

        GenericItemRepository genericItemRepository = valrerenContext.getDatabaseManager().getGenericItemRepository();
        genericItemRepository.deleteByAppEvent(appEvent);

        CategoryRepository categoryRepository = valrerenContext.getDatabaseManager().getCategoryRepository();
        categoryRepository.deleteByAppEvent(appEvent);


        CommunicationRepository communicationRepository = valrerenContext.getDatabaseManager().getCommunicationRepository();
        communicationRepository.deleteByAppEvent(appEvent);


        AppEventRepository appEventRepository = valrerenContext.getDatabaseManager().getAppEventRepository();
        // The later tag2 deletes still receive the same in-memory appEvent object after this row
        // is deleted.
        appEventRepository.delete(appEvent);

        Tag2Repository tag2Repository = valrerenContext.getDatabaseManager().getTag2Repository();
        tag2Repository.deleteByAppEvent(appEvent);

        Tag2SpeakerRepository tag2SpeakerRepository = valrerenContext.getDatabaseManager().getTag2SpeakerRepository();
        tag2SpeakerRepository.deleteByAppEvent(appEvent);

        Tag2AgendaItemRepository tag2AgendaItemRepository = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository();
        tag2AgendaItemRepository.deleteByAppEvent(appEvent);

        Tag2ExhibitorRepository tag2ExhibitorRepository = valrerenContext.getDatabaseManager().getTag2ExhibitorRepository();
        tag2ExhibitorRepository.deleteByAppEvent(appEvent);

        Tag2MapRepository tag2MapRepository = valrerenContext.getDatabaseManager().getTag2MapRepository();
        tag2MapRepository.deleteByAppEvent(appEvent);

        Tag2VideoRepository tag2VideoRepository = valrerenContext.getDatabaseManager().getTag2VideoRepository();
        tag2VideoRepository.deleteByAppEvent(appEvent);

        Tag2PageRepository tag2PageRepository = valrerenContext.getDatabaseManager().getTag2PageRepository();
        tag2PageRepository.deleteByAppEvent(appEvent);

        Tag2DocumentRepository tag2DocumentRepository = valrerenContext.getDatabaseManager().getTag2DocumentRepository();
        tag2DocumentRepository.deleteByAppEvent(appEvent);

        Tag2SectionRepository tag2SectionRepository = valrerenContext.getDatabaseManager().getTag2SectionRepository();
        tag2SectionRepository.deleteByAppEvent(appEvent);

        Tag2GenericItemRepository tag2GenericItemRepository = valrerenContext.getDatabaseManager().getTag2GenericItemRepository();
        tag2GenericItemRepository.deleteByAppEvent(appEvent);
    }

    /**
     * The cast holds only when getAll returns an ArrayList; any other List type throws
     * ClassCastException here.
     */
    public ArrayList<AppEvent> getAllEvents() {
        return (ArrayList<AppEvent>) valrerenContext.getDatabaseManager().getAppEventRepository().getAll();
    }

    /**
     * Returns a flat list in which each non-empty group becomes one Header followed by its events.
     * Callers must check each element's type. An empty input returns an empty list with no
     * headers, and a group with no events gets no header.
     */
    public LinkedList<Object> groupEvents(ArrayList<AppEvent> eventsAll) {

        HashMap<Integer, ArrayList<AppEvent>> eventsGroup = new HashMap<>();
        LinkedList<Object> groups = new LinkedList<>();

        // sort all events in groups (coming, in progress, finished)
        for (AppEvent event : eventsAll) {
            // The key is 1, 2 or 3, as computed from the event's dates against the current time.
            // Every event lands in exactly one bucket.
            Integer typeGroupEvent = getTypeGroupEvent(event);
            if (!eventsGroup.containsKey(typeGroupEvent)) {
                eventsGroup.put(typeGroupEvent, new ArrayList<AppEvent>());
            }
            ArrayList<AppEvent> typeGroupEventList = eventsGroup.get(typeGroupEvent);
            typeGroupEventList.add(event);
            eventsGroup.put(typeGroupEvent, typeGroupEventList);
        }
        // add the groups sorted to be displayed
        for (HashMap.Entry<Integer, ArrayList<AppEvent>> entry : eventsGroup.entrySet()) {
            Integer key = entry.getKey();
            ArrayList<AppEvent> value = entry.getValue();

            // The order of the groups follows HashMap iteration, which the HashMap contract leaves
            // unspecified. Only the finished group (key 3) is re-sorted; events in groups 1 and 2
            // keep the order of eventsAll.
            switch (key) {
                // finished events: sort desc by dateFrom
                case 3: {
                    Collections.sort(value, new Comparator<AppEvent>() {
                        @Override
                        public int compare(AppEvent appEvent, AppEvent t1) {
                            // Arguments are swapped to reverse the natural Date order, so later
                            // start dates come first. An event starting after another is listed
                            // before it.
                            return t1.dateFrom.compareTo(appEvent.dateFrom);
                        }
                    });
                }
                break;
            }

            // The header title comes from the same key that chose the bucket, so each header
            // matches the events that follow it.
            groups.add(new Header(getTypeGroupEventTitle(key)));
            for (AppEvent event : value) {
                groups.add(event);
            }
        }
        return groups;
    }

    /**
     * Maps the group key to its string resource. Any value other than 1, 2 or 3 falls back to the
     * coming title.
     */
    private String getTypeGroupEventTitle(Integer key) {
        String string;
        switch (key) {
            case 2:
                string = (context.getString(R.string.coming));
                break;
            case 1:
                string = (context.getString(R.string.in_progress));
                break;
            case 3:
                string = (context.getString(R.string.finished));
                break;
            default:
                string = (context.getString(R.string.coming));
        }
        return string;
    }

    // 2 = coming, 1 = in progress, 3 = finished
    private Integer getTypeGroupEvent(AppEvent event) {
        // Classifies the event against a single Date taken once at the moment of the call.
        Date today = new Date();

        // A start strictly after now means coming (2). Otherwise an end strictly after now means
        // in progress (1), and anything else is finished (3). A start equal to now is therefore
        // not coming, and an end equal to now counts as finished.
        if (event.dateFrom.compareTo(today) > 0)
            return Integer.valueOf(2);

        else
        if (event.dateTo.compareTo(today) > 0)
            return Integer.valueOf(1);
        else
            return Integer.valueOf(3);
    }

    /**
     * Delegates to the repository held in the field; this manager adds no logic of its own.
     */
    public boolean hasEventsDownloaded() {
        return appEventRepository.hasEventsDownloaded();
    }

}
