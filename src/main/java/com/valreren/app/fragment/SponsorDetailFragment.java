/*
 * Shows a sponsor's detail page, all built in onCreateView. It loads the sponsor by object id and
 * sets the activity title. It fills a header part with the name and downloads the medium photo,
 * which opens the full image on tap when a real URL exists. It then adds social links, the HTML
 * description, and the maps linked to the sponsor. getObjectTitle reads the sponsor field, so it
 * relies on onCreateView having run first.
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
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.model.Map;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Sponsor;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class SponsorDetailFragment extends ValrerenDetailFragment {
	Sponsor sponsor;
	ViewGroup description;
	View headerPart;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detail_sponsor, container, false);
		String id = getObjectId();
		sponsor = valrerenContext.getDatabaseManager().getSponsorRepository().findOneById(id);
		getActivity().setTitle(sponsor.name);
		ImageView imageView = (ImageView) view.findViewById(R.id.photo);

		headerPart = view.findViewById(R.id.headerPart);
		// Fills the header with the sponsor name and passes null as the second value.
		PartUtil.populatePartDetailHeaderType3(headerPart, sponsor.name, null);

		new ImageDownloader().download(sponsor.getPhotoObject().detailMedium, imageView, valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getSponsorDetailConfig());

		// The tap action is added only for a non-null, non-empty real URL; otherwise the photo is
		// not clickable.
		if (sponsor.getPhotoObject().real != null && sponsor.getPhotoObject().real.length() > 0) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ShowImageActivity.class);
					intent.putExtra("url", sponsor.getPhotoObject().real);
					startActivity(intent);
				}
			});
		}

		ArrayList<SocialNet> socialNets = sponsor.getSocialNetsObject();
		LinearLayout socialNetsView = (LinearLayout) view.findViewById(R.id.social_nets);
		populateSocialNets(socialNetsView, inflater, socialNets);

		description = (ViewGroup) view.findViewById(R.id.description);
		description.addView(renderDescriptionSection(inflater, container, sponsor));

		// Maps are fetched by the ids the sponsor lists, then shown in the maps widget.
		ArrayList<Map> maps = (ArrayList<Map>) valrerenContext.getDatabaseManager().getMapRepository().findByIds(sponsor.getMapsIds());
		View widgetMaps = view.findViewById(R.id.widget_maps);
		populateMaps(getActivity(), widgetMaps, container, maps, true);
		return view;
	}

	private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Sponsor sponsor) {
		View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);
		((TextView) view.findViewById(R.id.label)).setVisibility(View.GONE);
		TextView text = (TextView) view.findViewById(R.id.text);
		Tools.populateFromHTML(text, sponsor.description);
		return view;
	}

	@Override
	protected String getSectionType() {
		return "sponsors";
	}

	@Override
	protected String getObjectTitle() {
		return sponsor.name;
	}
}
