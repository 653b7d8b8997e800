/*
 * Lazily builds and caches the ORMLite-backed repositories. Each getter creates its repository on
 * the first call from the shared DatabaseHelper and returns that same instance afterwards, so all
 * callers of one DatabaseManager share one repository object per type. getHelper opens the helper
 * through OpenHelperManager the first time any repository is needed. NotificationRepository is the
 * one repository here built with another repository, its NotificationStatusRepository, taken from
 * the same cache. No call order is required, because each getter creates whatever it depends on.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.repository.AgendaRepository;
import com.valreren.app.repository.AppEventRepository;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.repository.AttendeeEventRepository;
import com.valreren.app.repository.AttendeeRepository;
import com.valreren.app.repository.CategoryRepository;
import com.valreren.app.repository.CommunicationRepository;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.repository.ExhibitorRepository;
import com.valreren.app.repository.FavouriteRepository;
import com.valreren.app.repository.GenericItemRepository;
import com.valreren.app.repository.MapRepository;
import com.valreren.app.repository.MatchItemRepository;
import com.valreren.app.repository.MessageRepository;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.repository.NotificationRepository;
import com.valreren.app.repository.NotificationStatusRepository;
import com.valreren.app.repository.PageRepository;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.repository.SocialMediaRepository;
import com.valreren.app.repository.SpeakerRepository;
import com.valreren.app.repository.SponsorRepository;
import com.valreren.app.repository.SurveyAnswerRepository;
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
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseManager {

	

	/**
	 * Cached helper. It stays null until getHelper first runs, so constructing a DatabaseManager
	 * opens nothing.
	 */
	protected DatabaseHelper databaseHelper = null;
	/**
	 * Context handed to OpenHelperManager when the helper is first opened.
	 */
	protected Context context = null;

	/**
	 * Only stores the context; the helper and all repositories are created on demand.
	 */
	public DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * OpenHelperManager hands out a shared helper and counts each getHelper request. Caching the
	 * result here means this instance asks it only once while the field stays set.
	 */
	public DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Repository fields are package-private and stay null until their getter first runs. Reading
	 * one directly can therefore give null, so go through the getter.
	 */
	SpeakerRepository speakerRepository = null;

	/**
	 * FavouriteManager reads a speaker's title through this repository when logging a speaker
	 * favourite.
	 */
	public SpeakerRepository getSpeakerRepository() {
		if (speakerRepository == null) {
			speakerRepository = new SpeakerRepository(getHelper());
		}
		return speakerRepository;
	}

	SectionRepository sectionRepository = null;

	/**
	 * The first call also opens the helper if no other repository has done so yet.
	 */
	public SectionRepository getSectionRepository() {
		if (sectionRepository == null) {
			sectionRepository = new SectionRepository(getHelper());
		}
		return sectionRepository;
	}

	AgendaRepository agendaRepository = null;

	/**
	 * FavouriteManager uses this one instance both to load a single agenda item and to reload the
	 * favourite agenda items for overlap checks.
	 */
	public AgendaRepository getAgendaRepository() {
		if (agendaRepository == null) {
			agendaRepository = new AgendaRepository(getHelper());
		}
		return agendaRepository;
	}

	SponsorRepository sponsorRepository = null;

	/**
	 * Source of a sponsor's name for favourite analytics.
	 */
	public SponsorRepository getSponsorRepository() {
		if (sponsorRepository == null) {
			sponsorRepository = new SponsorRepository(getHelper());
		}
		return sponsorRepository;
	}

	ExhibitorRepository exhibitorRepository = null;

	/**
	 * Shared by ExhibitorManager for filtered favourite lookups and by FavouriteManager for
	 * exhibitor names.
	 */
	public ExhibitorRepository getExhibitorRepository() {
		if (exhibitorRepository == null) {
			exhibitorRepository = new ExhibitorRepository(getHelper());
		}
		return exhibitorRepository;
	}

	SocialMediaRepository socialMediaRepository = null;

	/**
	 * Built on the shared helper on first use; later calls return the same object.
	 */
	public SocialMediaRepository getSocialMediaRepository() {
		if (socialMediaRepository == null) {
			socialMediaRepository = new SocialMediaRepository(getHelper());
		}
		return socialMediaRepository;
	}

	MapRepository mapRepository = null;

	/**
	 * Same caching rule; no other repository is involved in building it.
	 */
	public MapRepository getMapRepository() {
		if (mapRepository == null) {
			mapRepository = new MapRepository(getHelper());
		}
		return mapRepository;
	}

	PageRepository pageRepository = null;

	public PageRepository getPageRepository() {
		if (pageRepository == null) {
			pageRepository = new PageRepository(getHelper());
		}
		return pageRepository;
	}

	NotificationRepository notificationRepository = null;

	/**
	 * Building this also builds the status repository if needed. Both therefore share one
	 * NotificationStatusRepository, and a later getNotificationStatusRepository call returns the
	 * same object that was passed in here.
	 */
	public NotificationRepository getNotificationRepository() {
		if (notificationRepository == null) {
			notificationRepository = new NotificationRepository(getHelper(),
					getNotificationStatusRepository());
		}
		return notificationRepository;
	}

	AppEventRepository appEventRepository = null;

	public AppEventRepository getAppEventRepository() {
		if (appEventRepository == null) {
			appEventRepository = new AppEventRepository(getHelper());
		}
		return appEventRepository;
	}

	DocumentRepository documentRepository = null;

	public DocumentRepository getDocumentRepository() {
		if (documentRepository == null) {
			documentRepository = new DocumentRepository(getHelper());
		}
		return documentRepository;
	}

	VideoRepository videoRepository = null;

	public VideoRepository getVideoRepository() {
		if (videoRepository == null) {
			videoRepository = new VideoRepository(getHelper());
		}
		return videoRepository;
	}

	AppRepository appRepository = null;

	public AppRepository getAppRepository() {
		if (appRepository == null) {
			appRepository = new AppRepository(getHelper());
		}
		return appRepository;
	}

	AttendeeRepository attendeeRepository = null;

	/**
	 * AttendeeManager.getFromFavourites and FavouriteManager both read attendees through this
	 * cached instance.
	 */
	public AttendeeRepository getAttendeeRepository() {
		if (attendeeRepository == null) {
			attendeeRepository = new AttendeeRepository(getHelper());
		}
		return attendeeRepository;
	}

	SurveyRepository surveyRepository = null;

	public SurveyRepository getSurveyRepository() {
		if (surveyRepository == null) {
			surveyRepository = new SurveyRepository(getHelper());
		}
		return surveyRepository;
	}

	NotificationStatusRepository notificationStatusRepository = null;

	/**
	 * May first be created through getNotificationRepository. Either route yields the single
	 * cached instance.
	 */
	public NotificationStatusRepository getNotificationStatusRepository() {
		if (notificationStatusRepository == null) {
			notificationStatusRepository = new NotificationStatusRepository(
					getHelper());
		}
		return notificationStatusRepository;
	}

	FavouriteRepository favouriteRepository = null;

	/**
	 * FavouriteManager stores this at construction. AttendeeManager and ExhibitorManager look up
	 * favourites through it by type and event.
	 */
	public FavouriteRepository getFavouriteRepository() {
		if (favouriteRepository == null) {
			favouriteRepository = new FavouriteRepository(getHelper());
		}
		return favouriteRepository;
	}

	GenericItemRepository genericItemRepository = null;

	public GenericItemRepository getGenericItemRepository() {
		if (genericItemRepository == null) {
			genericItemRepository = new GenericItemRepository(getHelper());
		}
		return genericItemRepository;
	}

	SurveyAnswerRepository surveyAnswerRepository = null;

	public SurveyAnswerRepository getSurveyAnswerRepository() {
		if (surveyAnswerRepository == null) {
			surveyAnswerRepository = new SurveyAnswerRepository(getHelper());
		}
		return surveyAnswerRepository;
	}

	MessageThreadRepository messageThreadRepository = null;

	public MessageThreadRepository getMessageThreadRepository() {
		if (messageThreadRepository == null) {
			messageThreadRepository = new MessageThreadRepository(getHelper());
		}
		return messageThreadRepository;
	}

	MessageRepository messageRepository = null;

	public MessageRepository getMessageRepository() {
		if (messageRepository == null) {
			messageRepository = new MessageRepository(getHelper());
		}
		return messageRepository;
	}

	AttendeeEventRepository attendeeEventRepository = null;

	/**
	 * Built on the same helper as AttendeeRepository, with no link between the two objects at this
	 * level.
	 */
	public AttendeeEventRepository getAttendeeEventRepository() {
		if (attendeeEventRepository == null) {
			attendeeEventRepository = new AttendeeEventRepository(getHelper());
		}
		return attendeeEventRepository;
	}

	TagAttendeeRepository tagAttendeeRepository = null;

	public TagAttendeeRepository getTagAttendeeRepository() {
		if (tagAttendeeRepository == null) {
			tagAttendeeRepository = new TagAttendeeRepository(getHelper());
		}
		return tagAttendeeRepository;
	}

	TagRepository tagRepository = null;

	public TagRepository getTagRepository() {
		if (tagRepository == null) {
			tagRepository = new TagRepository(getHelper());
		}
		return tagRepository;
	}

	CategoryRepository categoryRepository = null;

	public CategoryRepository getCategoryRepository() {
		if (categoryRepository == null) {
			categoryRepository = new CategoryRepository(getHelper());
		}
		return categoryRepository;
	}

	CommunicationRepository communicationRepository = null;

	public CommunicationRepository getCommunicationRepository() {
		if (communicationRepository == null) {
			communicationRepository = new CommunicationRepository(getHelper());
		}
		return communicationRepository;
	}

	Tag2Repository tag2Repository = null;

	/**
	 * Tag2Repository and each Tag2* repository below get their own instance on the same helper;
	 * none is built from another.
	 */
	public Tag2Repository getTag2Repository() {
		if (tag2Repository == null) {
			tag2Repository = new Tag2Repository(getHelper());
		}
		return tag2Repository;
	}

	Tag2SpeakerRepository tag2SpeakerRepository = null;

	public Tag2SpeakerRepository getTag2SpeakerRepository() {
		if (tag2SpeakerRepository == null) {
			tag2SpeakerRepository = new Tag2SpeakerRepository(getHelper());
		}
		return tag2SpeakerRepository;
	}

	Tag2AgendaItemRepository tag2AgendaItemRepository = null;

	public Tag2AgendaItemRepository getTag2AgendaItemRepository() {
		if (tag2AgendaItemRepository == null) {
			tag2AgendaItemRepository = new Tag2AgendaItemRepository(
					getHelper());
		}
		return tag2AgendaItemRepository;
	}

	Tag2ExhibitorRepository tag2ExhibitorRepository = null;

	public Tag2ExhibitorRepository getTag2ExhibitorRepository() {
		if (tag2ExhibitorRepository == null) {
			tag2ExhibitorRepository = new Tag2ExhibitorRepository(
					getHelper());
		}
		return tag2ExhibitorRepository;
	}

	Tag2MapRepository tag2MapRepository = null;

	public Tag2MapRepository getTag2MapRepository() {
		if (tag2MapRepository == null) {
			tag2MapRepository = new Tag2MapRepository(getHelper());
		}
		return tag2MapRepository;
	}

	Tag2VideoRepository tag2VideoRepository = null;

	public Tag2VideoRepository getTag2VideoRepository() {
		if (tag2VideoRepository == null) {
			tag2VideoRepository = new Tag2VideoRepository(getHelper());
		}
		return tag2VideoRepository;
	}

	Tag2PageRepository tag2PageRepository = null;

	public Tag2PageRepository getTag2PageRepository() {
		if (tag2PageRepository == null) {
			tag2PageRepository = new Tag2PageRepository(getHelper());
		}
		return tag2PageRepository;
	}

	Tag2DocumentRepository tag2DocumentRepository = null;

	public Tag2DocumentRepository getTag2DocumentRepository() {
		if (tag2DocumentRepository == null) {
			tag2DocumentRepository = new Tag2DocumentRepository(getHelper());
		}
		return tag2DocumentRepository;
	}

	Tag2SectionRepository tag2SectionRepository = null;

	public Tag2SectionRepository getTag2SectionRepository() {
		if (tag2SectionRepository == null) {
			tag2SectionRepository = new Tag2SectionRepository(getHelper());
		}
		return tag2SectionRepository;
	}

	Tag2GenericItemRepository tag2GenericItemRepository = null;

	public Tag2GenericItemRepository getTag2GenericItemRepository() {
		if (tag2GenericItemRepository == null) {
			tag2GenericItemRepository = new Tag2GenericItemRepository(
					getHelper());
		}
		return tag2GenericItemRepository;
	}

	MatchItemRepository matchItemRepository = null;

	/**
	 * Last of the cached repositories. Like the others, it lives as long as this DatabaseManager
	 * and is never reset here.
	 */
	public MatchItemRepository getMatchItemRepository() {
		if (matchItemRepository == null) {
			matchItemRepository = new MatchItemRepository(getHelper());
		}
		return matchItemRepository;
	}
}
