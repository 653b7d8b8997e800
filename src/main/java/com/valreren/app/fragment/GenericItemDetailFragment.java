/*
 * Shows one generic item, which onCreateView looks up by the object id, and picks its layout from
 * the item's integer type. Type 0 shows a photo, a description and social networks. Types 1 and 2
 * list documents or videos. Type 3 passes the item's URL to the embedded browser and finishes the
 * host activity. Type 4 shows the description plus a map. onCreateView stores the item and its
 * containers in fields; onActivityCreated then adds a child map fragment for a type 4 item with a
 * location, and onResume fills that map, so the steps rely on the usual fragment lifecycle order.
 * After the switch, whatever the type, the full-size photo viewer, the tags and an optional share
 * button are wired up.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

public class GenericItemDetailFragment extends ValrerenDetailFragment {

    /**
     * Argument key read in onCreateView; when the argument is absent, the tag list is shown.
     */
    public static final String SHOW_TAGS = "show_tags";

    ViewGroup description;
    ViewGroup photoContainer;
    View photoRoundedContainer;
    View header;
    GenericItem genericItem;
    Boolean showTags = true;

    /**
     * Assigned only for type 4 items whose map has a location, which is the same condition under
     * which onResume reads it.
     */
    private SupportMapFragment mapFragment;
    /**
     * Fetched again on every resume, because getMap returns null until the map is ready.
     */
    private GoogleMap googleMap;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_generic_item, container, false);
        String id = getObjectId();
        // Kept in a field because onActivityCreated, onResume and the click listeners all read the
        // item later.
        genericItem = (GenericItem) valrerenContext.getDatabaseManager().getGenericItemRepository().findOneById(id);

        getActivity().setTitle(genericItem.title);

        header = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(header, genericItem.title, null);


        LinearLayout socialNets;

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        ImageView photoRounded = (ImageView) view.findViewById(R.id.photoRounded);

        photoContainer = (ViewGroup) view.findViewById(R.id.photoContainer);
        photoRoundedContainer = view.findViewById(R.id.photoRoundedContainer);

        // Only type 0 shows a photo. Cases 1 and 2 hide the photo container, and case 4 leaves it
        // visible so it can hold the map. A type outside 0 to 4 changes no widget here.
        switch (genericItem.getTypeInt()) {
            case 0:
                if(genericItem.hasPhotoObject()) {
                    // Exactly one of the two photo containers stays visible. The round variant
                    // downloads the detailMediumRect size and the other downloads detailMedium;
                    // both pass isRoundPhoto to the photo config.
                    if (genericItem.isRoundPhoto()) {
                        photoRoundedContainer.setVisibility(View.VISIBLE);
                        photoContainer.setVisibility(View.GONE);
                        new ImageDownloader().download(genericItem.getPhotoObject().detailMediumRect, photoRounded, valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    } else {
                        photoRoundedContainer.setVisibility(View.GONE);
                        photoContainer.setVisibility(View.VISIBLE);
                        new ImageDownloader().download(genericItem.getPhotoObject().detailMedium, photo, valrerenContext.getCurrentAppEvent(),
                                valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
                    }
                }

                description = (ViewGroup) view.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);
                socialNets = (LinearLayout) view.findViewById(R.id.social_nets);
                ArrayList<SocialNet> nets = genericItem.getSocialNetsObject();
                populateSocialNets(socialNets, inflater, nets);
                break;
            case 1:
                photoContainer.setVisibility(View.GONE);
                populateDocuments(getActivity(), view.findViewById(R.id.widget_documents), container, genericItem.getDocumentsArray(), true);
                break;
            case 2:
                photoContainer.setVisibility(View.GONE);
                populateVideos(getActivity(), view.findViewById(R.id.widget_videos), container, genericItem.getVideosArray(), true);
                break;
            case 3:

                // Type 3 has no detail view of its own. The URL and the drawer flag from the
                // arguments (false when absent) go to the embedded browser, and finishing the host
                // means Back from the browser does not return here.
                Intent intent = new Intent(getActivity(), EmbedBrowserActivity.class);
                String url = genericItem.getUrl();
                intent.putExtra("com.valreren.app.activity", url);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", getArguments().getBoolean("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false));
                // The host is cast to ValrerenActionBarActivity, so this fragment may only be
                // placed in that kind of activity; the section id is passed on only when one
                // exists.
                Section section = ((ValrerenActionBarActivity)getActivity()).getSection();
                if (section != null) {
                    intent.putExtra("section_id",section.id);
                }
                startActivity(intent);
                getActivity().finish();
                break;
            case 4:
                description = (ViewGroup) view.findViewById(R.id.description);
                description.addView(renderDescriptionSection(inflater, container, genericItem));
                description.setVisibility(View.VISIBLE);
                break;
        }

        // Tapping either photo opens the full-size image at the real URL. When that URL is null or
        // empty, the listener on the regular photo is cleared.
        if(genericItem.getPhotoObject().real != null && genericItem.getPhotoObject().real.length() > 0) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", genericItem.getPhotoObject().real);
                    startActivity(intent);
                }
            };
            photo.setOnClickListener(onClickListener);
            photoRounded.setOnClickListener(onClickListener);
        } else {
            photo.setOnClickListener(null);
        }

        showTags = getArguments().getBoolean(SHOW_TAGS, true);
        if(showTags) {
            // The tag list shown here is looked up with the item's own event id, while the share
            // check below uses the current app event's id.
            ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTag2GenericItemRepository().getTags(genericItem.appEventId, genericItem.getId());
            populateTags(view, result);
        }

        // Any tag whose lower-cased name equals evt_share (so EVT_Share also counts) reveals the
        // share button. This check runs whether or not the tag list is shown.
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = valrerenContext.getDatabaseManager().getTag2GenericItemRepository().getTags(valrerenContext.getCurrentAppEvent().id, genericItem.id);
        if (tags != null) {
            for (TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
                String tagName = tag.getName();
                if (tagName.toLowerCase().equals("evt_share")) {
                    //show share button
                    createShareButton(view, genericItem);
                }
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only type 4 uses a map. The photo views are removed from the photo container and its
        // height is set to Tools.dpToPx for 200, so the map fragment can take that space.
        if(genericItem.getTypeInt() == 4) {
            FragmentManager fm = getChildFragmentManager();

            final BaseGenericItem.Map baseMap = genericItem.getMapObject();

            photoContainer.removeAllViews();
            photoContainer.getLayoutParams().height = Tools.dpToPx(getActivity(), 200);

            if(baseMap.hasLocation()) {
                // After re-creation the child fragment manager may already hold a map fragment in
                // this container, so it is reused rather than adding a second one.
                mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.photoContainer);
                if (mapFragment == null) {
                    mapFragment = SupportMapFragment.newInstance();
                    fm.beginTransaction().replace(R.id.photoContainer, mapFragment).commit();
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(genericItem.getTypeInt() == 4) {
            BaseGenericItem.Map baseMap = genericItem.getMapObject();
            if (baseMap.hasLocation()) {
                    // If the map is not ready yet, getMap returns null and the setup waits for a
                    // later resume.
                    googleMap = mapFragment.getMap();
                    if (googleMap != null) {
                        final LatLng latLng = new LatLng(baseMap.latitude, baseMap.longitude);
                        googleMap.setMyLocationEnabled(true);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                        // Clearing before adding keeps a single marker when onResume runs more
                        // than once.
                        googleMap.clear();
                        googleMap.addMarker(new MarkerOptions().title(genericItem.title).position(latLng));
                        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                try {
                                    String label = genericItem.title;
                                    // The label is the address when it is non-empty, otherwise the
                                    // title, and it is URI-encoded. With Locale.ENGLISH and %f, a
                                    // point at 48.5, 2.25 gives
                                    // geo:48.500000,2.250000?q=48.500000,2.250000(label).
                                    if (genericItem.address != null && genericItem.address.length() > 0) {
                                        label = genericItem.address;
                                    }
                                    String uriBegin = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude, latLng.longitude, latLng.latitude, latLng.longitude, Uri.encode(label));
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                                    getActivity().startActivity(i);
                                } catch (ActivityNotFoundException ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            }
                        });
                    }
            }
        }
    }

    /**
     * Shows the share button and makes it send the title as subject and the description, converted
     * from HTML to plain text, as body. It runs once per matching tag, and each call replaces the
     * listener.
     */
    private void createShareButton(View view, final GenericItem genericItem) {
        //Configure the Share Button
        View shareButton = view.findViewById(R.id.shareButton);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType( "text/html" );
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, genericItem.title);
                sendIntent.putExtra( Intent.EXTRA_TEXT, Html.fromHtml(genericItem.getDescription()).toString());
                startActivity(sendIntent);
            }
        });
    }

    /**
     * Builds a label-and-text part with the label hidden and the text filled from the description
     * HTML. Inflating with attachToRoot false leaves adding the view to the caller.
     */
    private View renderDescriptionSection(LayoutInflater inflater, ViewGroup container, GenericItem genericItem) {



        View view = inflater.inflate(R.layout.part_detail_label_and_text_type_1, container, false);

        // label
        TextView label = (TextView) view.findViewById(R.id.label);
        label.setVisibility(View.GONE);

        // text
        TextView text = (TextView) view.findViewById(R.id.text);
        Tools.populateFromHTML(text,genericItem.getDescription());


        return view;
    }

    @Override
    protected String getSectionType() {
        return "generic_section";
    }

    @Override
    protected String getObjectTitle() {
        return genericItem.title;
    }
}
