/*
 * Shows a speaker's detail page with name, title, HTML bio, photo, social links, the speaker's
 * agenda items in the current event, tags, and a rating widget. updateStars runs on every resume.
 * It shows the user's existing rating as read-only, or lets the user pick stars, confirm them in a
 * dialog, and send them through the activity's apiTaskFragment. The inner Listener is registered
 * on the application's Otto bus in onResume and removed in onPause. When a CreateRatingEvent
 * arrives, it refreshes the stars and shows a success alert.
 */
package com.valreren.app.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class SpeakerDetailFragment extends ValrerenDetailFragment {

	Speaker speaker;
	ViewGroup bio;
	RatingBar ratingBar;
	Listener listener = new Listener();
	View ratingWidget;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_speaker, container, false);
		speaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(getObjectId());
		ratingBar = (RatingBar) view.findViewById(R.id.rating);
		ratingWidget = view.findViewById(R.id.widget_rate);
		// A null hasRatings is treated as false, so the rating widget is hidden unless the flag is
		// explicitly true.
		if (speaker.hasRatings == null || !speaker.hasRatings) {
			ratingWidget.setVisibility(View.GONE);
		}

		getActivity().setTitle(speaker.name);
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(speaker.name);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(speaker.title);

		bio = (ViewGroup) view.findViewById(R.id.bio);
		bio.addView(renderTextSection(inflater, container, speaker));

		ImageView imageView = (ImageView) view.findViewById(R.id.photo);
		// Downloads the medium rectangular photo using the speaker-detail photo settings for the
		// current event.
		new ImageDownloader().download(speaker.getPhotoObject().detailMediumRect, imageView, valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getSpeakerDetailConfig());

		// A tap opens the full image only when a non-empty real URL exists; otherwise the photo
		// has no click action.
		if (speaker.getPhotoObject().real != null && speaker.getPhotoObject().real.length() > 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShowImageActivity.class);
					intent.putExtra("url", speaker.getPhotoObject().real);
					startActivity(intent);
				}
			});
		}

		ArrayList<SocialNet> socialNets = speaker.getSocialNetsObject();
		LinearLayout socialNetsView = (LinearLayout) view.findViewById(R.id.social_nets);
		populateSocialNets(socialNetsView, inflater, socialNets);

		// Looks up the agenda items this speaker appears in, limited to the current event's id.
		ArrayList<AgendaItem> agendaItems = (ArrayList<AgendaItem>) valrerenContext.getDatabaseManager().getAgendaRepository().findBySpeaker(speaker, valrerenContext.getCurrentAppEvent().id);
		View widgetAgendas = view.findViewById(R.id.widget_agendas);
		populateAgendas(getActivity(), widgetAgendas, container, agendaItems, true);

		// Tags are read for the speaker's own appEventId rather than the current event's id.
		ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTag2SpeakerRepository().getTags(speaker.appEventId, speaker.getId());
		populateTags(view, result);

		return view;
	}

	private View renderTextSection(LayoutInflater inflater, ViewGroup container, Speaker speaker) {
		View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
		((TextView) view.findViewById(R.id.label)).setVisibility(View.GONE);
		TextView text = (TextView) view.findViewById(R.id.text);
		Tools.populateFromHTML(text, speaker.bio);
		return view;
	}

	/**
	 * Unregistered in onPause, registered in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so the listener receives events only while the
		// page is resumed.
		ValrerenApplication.bus.unregister(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		ValrerenApplication.bus.register(listener);
		// Refreshes the stars on each resume, so a rating stored while the page was paused
		// appears.
		updateStars();
	}

	private void updateStars() {
		Attendee userAttendee;

		// If the user has no attendee, the bar stays at zero and no rating listener is set here.
		userAttendee = valrerenContext.getUserManager().getUser().getAttendee();

		// Reset first so a previous rating or a cancelled pick does not linger.
		ratingBar.setProgress(0);
		if (userAttendee != null) {
			// Ratings are keyed by speaker id. An existing rating is shown read-only and its
			// listener is removed, so the user cannot rate this speaker twice.
			if (userAttendee.ratings.containsKey(speaker.id)) {
				ratingBar.setIsIndicator(true);
				ratingBar.setRating(userAttendee.ratings.get(speaker.id).value);
				ratingBar.setOnRatingBarChangeListener(null);
			} else {
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
						// Only changes made by the user open the dialog; the programmatic
						// setProgress and setRating calls are ignored.
						if (fromUser) {
							UITools.alertUser(getActivity(), getString(R.string.send_rating), true, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									((ValrerenActionBarActivity) getActivity()).apiTaskFragment.createRating(valrerenContext.getCurrentAppEvent(), speaker, rating);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancelling runs updateStars again, which resets the bar to
									// zero.
									updateStars();
								}
							});
						}
					}
				});
			}
		}
	}

	@Override
	protected String getSectionType() {
		return "speakers";
	}

	@Override
	protected String getObjectTitle() {
		return speaker.name;
	}

	/**
	 * Registered and unregistered with the Otto bus by onResume and onPause.
	 */
	public class Listener {
		@Subscribe
		public void onCreateRatingEvent(CreateRatingEvent createRatingEvent) {
			updateStars();
			UITools.alertUser(getActivity(), getString(R.string.rating_send_success), true, null, null);
		}
	}
}
