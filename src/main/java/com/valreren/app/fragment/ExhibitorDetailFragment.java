/*
 * Builds the detail screen for a single exhibitor. When the view is created, the fragment loads
 * the exhibitor whose id the base detail fragment supplies. It then fills the title, photo,
 * header, social links, HTML description, linked maps and tags, mostly through populate helpers
 * called unqualified from ValrerenDetailFragment. The loaded exhibitor stays in a field, so the
 * photo click listener and getObjectTitle read it later. getObjectTitle therefore depends on
 * onCreateView having run first.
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
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Map;
import com.valreren.app.model.SocialNet;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class ExhibitorDetailFragment extends ValrerenDetailFragment {

    View headerPart;
    ViewGroup description;
    Exhibitor exhibitor;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_exhibitor, container, false);

        String id = getObjectId();
        // The result is dereferenced straight away, so the id must match a stored exhibitor.
        exhibitor = valrerenContext.getDatabaseManager().getExhibitorRepository().findOneById(id);

        getActivity().setTitle(exhibitor.name);

        ImageView imageView = (ImageView) view.findViewById(R.id.photo);
        // Shows the medium-sized detail image, using the current event and the photo manager's
        // exhibitor-detail configuration.
        new ImageDownloader().download(exhibitor.getPhotoObject().detailMedium, imageView, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorDetailConfig());
        // The photo only becomes tappable when a non-empty full-size URL exists. Tapping passes
        // that URL to ShowImageActivity under the "url" extra.
        if (exhibitor.getPhotoObject().real != null && exhibitor.getPhotoObject().real.length() > 0) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", exhibitor.getPhotoObject().real);
                    startActivity(intent);
                }
            });
        }

        headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType3(headerPart, exhibitor.name, null);

        ArrayList<SocialNet> socialNets = exhibitor.getSocialNetsObject ();

        LinearLayout socialNetsView = (LinearLayout) view.findViewById(R.id.social_nets);
        populateSocialNets(socialNetsView, inflater, socialNets);

        description = (ViewGroup)view.findViewById(R.id.description);
        // The inflated section is not attached on inflation, so it has to be added here by hand.
        description.addView(renderDescriptionSection(inflater, container, exhibitor));

        // The raw cast requires the repository to return an ArrayList instance.
        ArrayList<Map> maps = (ArrayList) valrerenContext.getDatabaseManager().getMapRepository().findByIds(exhibitor.getMapsIds());
        View widgetMaps = view.findViewById(R.id.widget_maps);
        populateMaps(getActivity(), widgetMaps, container, maps, true);

        // Tags are looked up by both the exhibitor's app event and its id.
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTag2ExhibitorRepository().getTags(exhibitor.appEventId, exhibitor.getId());
        populateTags(view, result);

        return view;
    }

    /**
     * Reuses the label-and-text layout but hides the label, so only the description renders. The
     * description is parsed as HTML into the text view.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, Exhibitor exhibitor){
        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);

        TextView label = (TextView)view.findViewById(R.id.label);
        label.setVisibility(View.GONE);
        TextView text = (TextView)view.findViewById(R.id.text);

        Tools.populateFromHTML(text, exhibitor.description);

        return view;
    }

    @Override
    protected String getSectionType() {
        // Matches the "exhibitor" section type that FavouriteListFragment looks up for its
        // exhibitors header.
        return "exhibitor";
    }

    @Override
    protected String getObjectTitle() {
        // Reads the field set in onCreateView; calling this before the view exists finds no
        // exhibitor.
        return exhibitor.name;
    }
}
