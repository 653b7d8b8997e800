/*
 * Shows one notification in detail. It loads the record for getObjectId, fills a header with the
 * title and send date, and fills a text block with the description. When the notification's custom
 * data names a linked object by type and id, it looks that object up and renders it in the
 * matching widget. Most types go as a one-element list to an inherited populate method. Voting
 * tracks are resolved through a section, then an agenda item, and drawn by hand as a clickable
 * row. Opening the detail marks the notification as read.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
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
import com.valreren.app.model.Video;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class NotificationDetailFragment extends ValrerenDetailFragment {
    /**
     * Set in onCreateView. It stays null when no notification matches the id, and getObjectTitle
     * reads it without a check.
     */
    Notification notification;

    View headerPart;
    View descriptionContainer;

    /**
     * Builds the whole screen in one pass: every widget is filled before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_detail_notification,
                container, false);
        String id = getObjectId();

        notification = valrerenContext.getDatabaseManager().getNotificationRepository().findOneById(
                id);
        // A missing notification finishes the host activity and returns the bare inflated layout.
        // This also skips the read marking at the end.
        if (notification == null) {
            getActivity().finish();
            return result;
        }
        getActivity().setTitle(notification.title);

        headerPart = result.findViewById(R.id.headerPart);
        // The header gets the title, plus the send date formatted by DateHelper with the pattern
        // shown.
        PartUtil.populatePartDetailHeaderType2(headerPart, notification.title,
                DateHelper.formatDate(getActivity(), notification.dateSend,
                        "MMMM dd, y kk:mm", false));

        descriptionContainer = result.findViewById(R.id.descriptionContainer);
        // No label is passed, so only the description text fills this block.
        PartUtil.populatePartDetailLabelAndTextType1(descriptionContainer, null,
                notification.description);

        //Extra information
        Notification.CustomData customData = notification.getCustomDataObject();
        if (customData != null) {
            String objectType = customData.object_type;
            final String objectId = customData.object_id;
            // Both type and id must be non-empty for any linked widget to appear. With either
            // missing, only the header and description are shown.
            if (objectType != null && !objectType.equals("") && objectId != null && !objectId.equals("")) {
                // The type checks are separate ifs, but objectType can equal only one string, so
                // at most one branch runs. A lookup that finds nothing leaves its widget
                // untouched.
                if (objectType.equals("speakers")) {
                    final Speaker speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(objectId);
                    if (speaker != null) {
                        View view = result.findViewById(R.id.widget_speakers);
                        // The single record is wrapped in a one-element list because the inherited
                        // populate helpers take lists. The trailing false is passed the same way
                        // in every branch.
                        populateSpeakers(getActivity(), view, container, new ArrayList<Speaker>() {{
                            add(speaker);
                        }}, false);
                    }
                }
                if (objectType.equals("agenda")) {
                    final AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(objectId);
                    if (agendaItem != null) {
                        View view = result.findViewById(R.id.widget_agendas);
                        populateAgendas(getActivity(), view, container, new ArrayList<AgendaItem>() {{
                            add(agendaItem);
                        }}, false);
                    }
                }
                if (objectType.equals("sponsors")) {
                    final Sponsor sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(objectId);
                    if (sponsor != null) {
                        View view = result.findViewById(R.id.widget_sponsors);
                        populateSponsors(getActivity(), view, container, new ArrayList<Sponsor>() {{
                            add(sponsor);
                        }}, false);
                    }
                }
                // Types are matched exactly and case-sensitively, e.g. "exhibitor" in the singular
                // and "social media" with a space. A notification sending "exhibitors" shows no
                // widget.
                if (objectType.equals("exhibitor")) {
                    final Exhibitor exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(objectId);
                    if (exhibitor != null) {
                        View view = result.findViewById(R.id.widget_exhibitors);
                        populateExhibitors(getActivity(), view, container, new ArrayList<Exhibitor>() {{
                            add(exhibitor);
                        }}, false);
                    }
                }
                if (objectType.equals("documentation")) {
                    final Document document = valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(objectId);
                    if (document != null) {
                        View view = result.findViewById(R.id.widget_documents);
                        populateDocuments(getActivity(), view, container, new ArrayList<Document>() {{
                            add(document);
                        }}, false);
                    }
                }
                if (objectType.equals("videos")) {
                    final Video video = valrerenContext.getDatabaseManager().getVideoRepository().findOneById(objectId);
                    if (video != null) {
                        View view = result.findViewById(R.id.widget_videos);
                        populateVideos(getActivity(), view, container, new ArrayList<Video>() {{
                            add(video);
                        }}, false);
                    }
                }
                if (objectType.equals("social media")) {
                    final SocialMedia socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(objectId);
                    if (socialMedia != null) {
                        View view = result.findViewById(R.id.widget_social_media);
                        populateSocialMedia(getActivity(), view, container, new ArrayList<SocialMedia>() {{
                            add(socialMedia);
                        }}, false);
                    }
                }
                if (objectType.equals("maps")) {
                    final Map map = valrerenContext.getDatabaseManager().getMapRepository().findOneById(objectId);
                    if (map != null) {
                        View view = result.findViewById(R.id.widget_maps);
                        populateMaps(getActivity(), view, container, new ArrayList<Map>() {{
                            add(map);
                        }}, false);
                    }
                }
                if (objectType.equals("info")) {
                    final Page page = valrerenContext.getDatabaseManager().getPageRepository().findOneById(objectId);
                    if (page != null) {
                        View view = result.findViewById(R.id.widget_pages);
                        populatePages(getActivity(), view, container, new ArrayList<Page>() {{
                            add(page);
                        }}, false);
                    }
                }
                if (objectType.equals("surveys")) {
                    final Survey survey = valrerenContext.getDatabaseManager().getSurveyRepository().findOneById(objectId);
                    if (survey != null) {
                        View view = result.findViewById(R.id.widget_surveys);
                        populateSurveys(getActivity(), view, container, new ArrayList<Survey>() {{
                            add(survey);
                        }}, false);
                    }
                }
                if (objectType.equals("generic_section")) {
                    // Unlike the other lookups, the generic item repository's result is cast to
                    // GenericItem here.
                    final GenericItem genericItem = (GenericItem) valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(objectId);
                    if (genericItem != null) {
                        View view = result.findViewById(R.id.widget_generic_item);
                        populateGenericItems(getActivity(), view, container, new ArrayList<GenericItem>() {{
                            add(genericItem);
                        }}, false);
                    }
                }
                // Both lookups below are scoped by the current event's id, so without a current
                // event this branch is skipped entirely.
                if (objectType.equals("voting_track") && valrerenContext.getCurrentAppEvent() != null) {
                    String votingTrackUrl = null;
                    String votingTrackName = null;
                    // First source: the section tied to this voting track id, whose voting track
                    // data supplies the url and name.
                    String sectionId = valrerenContext.getDatabaseManager().getSectionRepository()
                            .findSectionIdByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
                    if (sectionId != null) {
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneById(sectionId);
                        if (section != null && section.getVotingTrackData() != null) {
                            votingTrackUrl = section.getVotingTrackData().url;
                            votingTrackName = section.getVotingTrackData().name;
                        }
                    }
                    // The agenda item tied to the track is tried only when the section path gave
                    // no url. That happens with no section id, no section record or no voting
                    // track data.
                    if (votingTrackUrl == null) {
                        AgendaItem agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository()
                                .findAgendaItemByVotingTrack(valrerenContext.getCurrentAppEvent().id, objectId);
                        if (agendaItem != null && agendaItem.getVotingTrack() != null) {
                            votingTrackUrl = agendaItem.getVotingTrack().getUrl();
                            votingTrackName = agendaItem.getVotingTrack().getName();
                        }
                    }

                    // With no url from either source, nothing is drawn. The name is not checked,
                    // so a null name just leaves the title empty.
                    if (votingTrackUrl != null) {
                        View widgetVotingTrack = result.findViewById(R.id.widget_voting_track);
                        LinearLayout votingTracksItemView = (LinearLayout) widgetVotingTrack.findViewById(R.id.voting_track_items);
                        // The row is inflated against container but not attached, then added to
                        // the voting_track_items layout below. Its subtitle is hidden and a
                        // default icon tinted with the theme colour is shown.
                        View votingTrackItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
                        TextView nameTextView = (TextView) votingTrackItemView.findViewById(R.id.title);
                        nameTextView.setText(votingTrackName);
                        TextView subtitle = (TextView) votingTrackItemView.findViewById(R.id.subtitle);
                        subtitle.setVisibility(View.GONE);
                        ImageView image = (ImageView) votingTrackItemView.findViewById(R.id.image);
                        image.setImageResource(R.drawable.voting_track_type_default);
                        Tools.applyColor(image, this.getResources().getColor(R.color.theme_ui_color));
                        // Copied into a final local because votingTrackUrl is reassigned above and
                        // the anonymous listener can only capture effectively final values.
                        final String finalUrl = votingTrackUrl;
                        votingTrackItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(getActivity(), VotingTrackActivity.class);
                                // VotingTrackActivity gets the url under the WebActivity URL key,
                                // with the drawer extra set to false.
                                i.putExtra("com.valreren.app.activity.base.WebActivity.URL", finalUrl);
                                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                                startActivity(i);
                            }
                        });

                        votingTracksItemView.addView(votingTrackItemView);
                    }

                }
            }
        }

        // Runs only for unread notifications, so reopening a read one makes no repeat call to
        // markAsRead.
        if (!valrerenContext.getNotificationManager().isRead(notification)) {
            valrerenContext.getNotificationManager().markAsRead(notification);
        }

        return result;
    }

    @Override protected String getSectionType() {
        return "notifications";
    }

    @Override protected String getObjectTitle() {
        return notification.title;
    }
}
