/*
 * Builds the detail screen for one agenda item, loaded by the inherited getObjectId, and lets the
 * attendee rate it. onCreateView fills the header, date, hours and description, then the speakers,
 * maps, voting track, documents, url, comments, surveys, tags and an ask-the-speaker entry, hiding
 * the parts the item does not use. updateStars sets the rating bar on every resume: an existing
 * rating is shown read-only, otherwise a user change asks for confirmation and sends the rating
 * through the host's apiTaskFragment. A bus Listener, registered only while resumed, redraws the
 * stars and confirms success when a CreateRatingEvent arrives.
 */
package com.valreren.app.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaQuestionsActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Document;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.VotingTrack;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

public class AgendaDetailFragment extends ValrerenDetailFragment {

    /**
     * Set in onCreateView. getObjectTitle, updateStars and the click handlers all read it, so none
     * of them may run before the view has been created.
     */
    AgendaItem agendaItem;
    /**
     * Found in onCreateView and redrawn by updateStars, which runs after it on each resume.
     */
    RatingBar ratingBar;
    View headerPart;

    ImageView dateIcon;
    ImageView hourFromToIcon;

    View ratingWidget;

    /**
     * Read from valrerenContext while the fragment is being built.
     */
    AgendaItemManager agendaItemManager = valrerenContext.getAgendaItemManager();

    /**
     * Subscriber registered on the bus only between onResume and onPause, so rating events reach
     * the fragment only while it is visible.
     */
    Listener listener = new Listener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_agenda, container, false);

        // Id of the item to show, supplied by the inherited getObjectId.
        String id = getObjectId();

        this.agendaItem = valrerenContext.getDatabaseManager().getAgendaRepository().findOneById(id);
        getActivity().setTitle(this.agendaItem.title);

        this.ratingBar = (RatingBar) view.findViewById(R.id.rating);
        this.ratingWidget = view.findViewById(R.id.widget_rate);

        // hasRatings is a boxed value that may be null. The null test comes first so the
        // comparison never unboxes null, and null is treated the same as false, which hides the
        // rating widget.
        if(this.agendaItem.hasRatings == null || this.agendaItem.hasRatings == false){
            this.ratingWidget.setVisibility(View.GONE);
        }

        this.headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, this.agendaItem.title, null);

        dateIcon = (ImageView) view.findViewById(R.id.dateIcon);
        hourFromToIcon = (ImageView) view.findViewById(R.id.hourFromToIcon);

        // One theme color tints both the date icon and the hours icon.
        int color = getResources().getColor(R.color.default_icon_color_2);

        Tools.applyColor(dateIcon, color);
        Tools.applyColor(hourFromToIcon, color);

        TextView dateBox = (TextView) view.findViewById(R.id.date);
        dateBox.setText(DateHelper.formatDate2(getActivity(), this.agendaItem.dateFrom, 16, true));

        TextView hourFromHourTo = (TextView) view.findViewById(R.id.hourFromTo);
        // The hours text comes from AgendaItemManager.getHoursRange for this item.
        hourFromHourTo.setText(agendaItemManager.getHoursRange(this.agendaItem));

        TextView description = (TextView) view.findViewById(R.id.description);
        Tools.populateFromHTML(description, this.agendaItem.description);

        //SPEAKERS
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        // Speakers, maps and documents are each looked up by the current event id plus the id list
        // the item holds. Each result is cast to ArrayList for the populate helpers, which are not
        // declared in this class.
        ArrayList<Speaker> speakers = (ArrayList<Speaker>) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(appEvent.id, this.agendaItem.getSpeakersIds(), null);
        View widgetSpeakers = view.findViewById(R.id.widget_speakers);
        populateSpeakers(getActivity(), widgetSpeakers, container, speakers, true);

        //MAPS
        ArrayList<Map> maps = (ArrayList<Map>) valrerenContext.getDatabaseManager().getMapRepository().findByIds(appEvent.id, this.agendaItem.getMapsIds(), null);
        View widgetMaps = view.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), widgetMaps, container, maps, true);

        //VOTINGTRACK
        View widgetVotingTrack = view.findViewById(R.id.widget_voting_track);
        // The voting track is a single object, and populateVotingTrack shows its section only when
        // that object is non-null.
        populateVotingTrack(getActivity(), widgetVotingTrack, container, this.agendaItem.getVotingTrack());

        //DOCUMENTS
        ArrayList<Document> documents = (ArrayList<Document>) valrerenContext.getDatabaseManager().getDocumentRepository().findByIds(appEvent.id, this.agendaItem.getDocumentsIds(), null);
        View widgetDocuments = view.findViewById(R.id.widget_documents);
        populateDocuments(getActivity(), widgetDocuments, container, documents, true);

        //URL
        View widgetUrl = view.findViewById(R.id.widget_url);
        // Likewise, the url row appears only when the item has a url.
        populateUrl(getActivity(), widgetUrl, container, this.agendaItem.url);

        //COMMENTS
        populateComments(view, inflater, this.agendaItem);

        //SURVEYS
        View widgetSurveys = view.findViewById(R.id.widget_surveys);
        // Surveys are the ones attached to this item's id within the current event.
        ArrayList<Survey> surveys  = valrerenContext.getDatabaseManager().getSurveyRepository().findByAgendaItemId(appEvent.id, this.agendaItem.id);
        populateSurveys(getActivity(), widgetSurveys, container, surveys, true);

        //TAGS
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTag2AgendaItemRepository().getTags(this.agendaItem.appEventId, this.agendaItem.getId());
        populateTags(view, result);

        //QUESTIONS
        final View agendaQuestionListWidget = view.findViewById(R.id.widget_agenda_questions);
        // When the item takes questions, the shared list-row layout is reused as an
        // ask-the-speaker entry: the speaker icon is tinted with the theme color, the label is
        // fixed, and the title row is hidden. Otherwise the whole widget is hidden.
        if (this.agendaItem.hasQuestions) {
            ImageView icon = (ImageView) agendaQuestionListWidget.findViewById(R.id.photoList);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_item_dashboard_speaker));
            Tools.applyColor(icon, getResources().getColor(R.color.theme_ui_color));
            TextView name = (TextView) agendaQuestionListWidget.findViewById(R.id.name);
            name.setText(getResources().getString(R.string.ask_to_the_speaker));
            TextView title = (TextView) agendaQuestionListWidget.findViewById(R.id.title);
            title.setVisibility(View.GONE);

            agendaQuestionListWidget.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("StringFormatMatches")
                @Override
                public void onClick(View view) {

                    // The checks run in order. No connection gives an error alert; a questions
                    // opening time still in the future gives a notice with that date; only
                    // otherwise does AgendaQuestionsActivity open.
                    if (!Tools.existConnection(getActivity())) {
                        UITools.alertUser(getActivity(), getString(R.string.error_no_connection), true, null, null);

                    } else if (agendaItem.questionsDateFrom.compareTo(new Date()) > 0) {
                        // compareTo above zero means questionsDateFrom lies after the current
                        // time, for example an opening time of tomorrow. That date is formatted as
                        // dd/MM/yyyy and inserted into the pending-open message.
                        UITools.alertUser(getActivity(),
                                String.format(getString(R.string.ask_to_the_speaker_pending_open), DateHelper.formatDate(getActivity(), agendaItem.questionsDateFrom, "dd/MM/yyyy", true)),
                                true,
                                new DialogInterface.OnClickListener() {
                                    // The OK handler has an empty body, so the dialog only informs
                                    // the user.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                },
                                null,
                                getString(R.string.ok));


                    } else {
                        Intent intent = new Intent(getActivity(), AgendaQuestionsActivity.class);
                        // The agenda item object itself is passed as the extra under this key.
                        intent.putExtra("com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM", agendaItem);
                        startActivity(intent);
                    }
                }
            });
        } else {
            agendaQuestionListWidget.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Adds the url section only for a non-null url. It makes the label visible, inflates one row
     * showing the url as text, and appends that row to url_items.
     */
    private void populateUrl(FragmentActivity activity, View widgetUrl, ViewGroup container, final String url) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        View detailLabelView = widgetUrl.findViewById(R.id.detail_url_label);

        if(url!=null) {

            detailLabelView.setVisibility(View.VISIBLE);

            LinearLayout urlItemsView = (LinearLayout) widgetUrl.findViewById(R.id.url_items);
            // Inflated with attachToRoot false, so the row takes layout params from container but
            // joins the screen only through the addView below.
            View urlItemsItemView = inflater.inflate(R.layout.part_detail_list_item_type_4, container, false);

            TextView urlTextView = (TextView) urlItemsItemView.findViewById(R.id.title);
            urlTextView.setText(url);
            urlTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Tapping opens the url with ACTION_VIEW. When no installed app can handle it,
                    // startActivity throws ActivityNotFoundException, which is caught below so the
                    // app keeps running.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles this url; the tap does nothing.
                    }
                }
            });
            urlItemsView.addView(urlItemsItemView);
        }
    }

    /**
     * Follows the same pattern as populateUrl for the voting track: the label and one row appear
     * only when the track is non-null. The row shows the track name with a default tinted image
     * and no subtitle.
     */
    private void populateVotingTrack(final FragmentActivity activity, View widgetVotingTrack, ViewGroup container, final VotingTrack votingTrack) {

        LayoutInflater inflater = LayoutInflater.from(activity);

        View detailLabelView = widgetVotingTrack.findViewById(R.id.detail_voting_track);

        if (votingTrack != null) {
            detailLabelView.setVisibility(View.VISIBLE);
            LinearLayout votingTracksItemView = (LinearLayout) widgetVotingTrack.findViewById(R.id.voting_track_items);
            View votingTrackItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

            TextView name = (TextView) votingTrackItemView.findViewById(R.id.title);
            name.setText(votingTrack.getName());

            TextView subTitle = (TextView) votingTrackItemView.findViewById(R.id.subtitle);
            subTitle.setVisibility(View.GONE);

            ImageView image = (ImageView) votingTrackItemView.findViewById(R.id.image);
            image.setImageResource(R.drawable.voting_track_type_default);

            Tools.applyColor(image, getResources().getColor(R.color.theme_ui_color));

            // Tapping opens VotingTrackActivity with the track's url and a false drawer flag as
            // extras. activity and votingTrack are final because this listener captures them.
            votingTrackItemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, VotingTrackActivity.class);
                    intent.putExtra("com.valreren.app.activity.base.WebActivity.URL", votingTrack.getUrl());
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    activity.startActivity(intent);
                }
            });
            votingTracksItemView.addView(votingTrackItemView);
        }
    }

    @Override
    protected String getSectionType() {
        // Identifies this screen as the agenda section to the inherited detail logic.
        return "agenda";
    }

    @Override
    protected String getObjectTitle() {
        return this.agendaItem.title;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the listener again on every resume, so this call keeps registrations
        // from piling up across repeated pause and resume cycles.
        ValrerenApplication.bus.unregister(this.listener);
    }

    @Override
    public void onResume() {
        super.onResume();

        ValrerenApplication.bus.register(this.listener);
        // Runs on each resume so that any rating change made while paused, when bus events were
        // not received, is picked up here.
        updateStars();
    }

    /**
     * Reads the current user's attendee; when there is none, the bar stays at zero and no listener
     * is set. If the attendee already has a rating stored under this item's id, it is shown
     * read-only. Otherwise a change listener lets the user rate.
     */
    private void updateStars() {

        Attendee attendee = valrerenContext.getUserManager().getUser().getAttendee();

        // Cleared first so that stars from an earlier call or from an unconfirmed tap do not
        // linger.
        ratingBar.setProgress(0);

        if (attendee != null) {

            if (attendee.ratings.containsKey(this.agendaItem.id)) {
                ratingBar.setIsIndicator(true);
                ratingBar.setRating(attendee.ratings.get(this.agendaItem.id).value);
                // Removes any listener left from an earlier unrated pass, so the read-only bar no
                // longer reacts to changes.
                ratingBar.setOnRatingBarChangeListener(null);

            } else {

                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
                        // Only user touches count here, because programmatic setProgress and
                        // setRating calls also fire this callback, with fromUser false.
                        if (fromUser) {
                            // Asks for confirmation before sending. The negative handler calls
                            // updateStars again, which resets the bar to zero and installs a fresh
                            // listener, so the tapped value is dropped.
                            UITools.alertUser(getActivity(), getString(R.string.send_rating), true, new DialogInterface.OnClickListener() {
                                // The send path casts the host to ValrerenActionBarActivity, so
                                // the fragment must sit inside such an activity. It passes the
                                // current event, this item and the chosen rating.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((ValrerenActionBarActivity) getActivity()).apiTaskFragment.createRating(valrerenContext.getCurrentAppEvent(), agendaItem, rating);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    updateStars();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * A separate subscriber object, so only its handler method, not the whole fragment, is
     * registered on the bus.
     */
    public class Listener {

        @Subscribe
        public void onCreateRatingEvent(CreateRatingEvent e) {
            updateStars();
            UITools.alertUser(getActivity(), getString(R.string.rating_send_success), true, null, null);
        }
    }
}
