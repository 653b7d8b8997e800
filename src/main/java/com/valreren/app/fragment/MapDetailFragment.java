/*
 * Shows one map entry: its name, its HTML description, its tags, and the agendas, exhibitors and
 * sponsors linked to it in the current app event. When the entry has a location, onActivityCreated
 * adds a child map fragment and onResume sets the camera and a marker. Otherwise a downloaded
 * image is shown, and tapping it opens the full-size image. Both later callbacks branch on the
 * same hasLocation check, so each field they set is read only under the matching condition.
 */
package com.valreren.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Map;
import com.valreren.app.model.Sponsor;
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

public class MapDetailFragment extends ValrerenDetailFragment {

    View headerPart;

    /**
     * Set only when the entry has a location.
     */
    private SupportMapFragment mapFragment;
    /**
     * Stays null until getMap first returns a map; once it is set, later resumes skip the setup.
     */
    private GoogleMap googleMap;

    /**
     * Loaded in onCreateView and read by the later callbacks and click listeners.
     */
    private Map map;

    /**
     * Assigned only when the entry has no location, which matches the branch of onResume that
     * reads it.
     */
    ImageView mapView;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_map, container, false);
        String mapId = getObjectId();
        map = (Map) valrerenContext.getDatabaseManager().getMapRepository().findOneById(mapId);

        getActivity().setTitle(map.name);

        headerPart = view.findViewById(R.id.headerPart);
        PartUtil.populatePartDetailHeaderType2(headerPart, map.name, null);

        TextView tvDescription = (TextView) view.findViewById(R.id.description);
        	Tools.populateFromHTML(tvDescription,map.description);

        // All three lookups use the current app event's id, so only items of that event linked to
        // this map appear.
        ArrayList<AgendaItem> agendas            = (ArrayList) valrerenContext.getDatabaseManager().getAgendaRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList<Exhibitor> exhibitors         = (ArrayList) valrerenContext.getDatabaseManager().getExhibitorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);
        ArrayList<Sponsor> sponsors             = (ArrayList) valrerenContext.getDatabaseManager().getSponsorRepository().findByMap(map, valrerenContext.getCurrentAppEvent().id);

        View widgetAgendas     = view.findViewById(R.id.widget_agendas);
        View widgetExhibitors  = view.findViewById(R.id.widget_exhibitors);
        View widgetSponsors    = view.findViewById(R.id.widget_sponsors);

        populateAgendas(getActivity(), widgetAgendas, container, agendas, true);
        populateExhibitors(getActivity(), widgetExhibitors, container, exhibitors, true);
        populateSponsors(getActivity(), widgetSponsors, container, sponsors, true);

        // Tags are looked up with the entry's own event id, not the current app event's.
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags = valrerenContext.getDatabaseManager().getTag2MapRepository().getTags(map.appEventId, map.getId());
        populateTags(view, tags);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentManager fm = getChildFragmentManager();

        if (map.hasLocation()) {
            // Reuses a child map fragment restored into R.id.map after re-creation instead of
            // adding another.
            mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
        } else {
            mapView = (ImageView) getView().findViewById(R.id.image);
            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ShowImageActivity.class);
                    intent.putExtra("url", map.getImageObject().real);
                    startActivity(intent);
                }
            });
            // The view shows the medium detail image, while a tap opens the full-size real image.
            new ImageDownloader().download(map.getImageObject().detailMedium, mapView, valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getMapDetailConfig());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (map.hasLocation()) {
            getView().findViewById(R.id.map).setVisibility(View.VISIBLE);
            // Camera and marker are set up once. If getMap returns null, the setup is tried again
            // on the next resume.
            if (googleMap == null) {
                googleMap = mapFragment.getMap();
                // Latitude and longitude are stored as strings; a value that Double.parseDouble
                // cannot read throws NumberFormatException here.
                final LatLng latLng = new LatLng(Double.parseDouble(map.latitude), Double.parseDouble(map.longitude));
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                    googleMap.addMarker(new MarkerOptions().title(map.name).snippet(map.address).position(latLng));
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            try {
                                String label = map.name;
                                // A non-empty address is preferred over the name as the label,
                                // which is inserted without encoding. For 45.0, 7.5 and the label
                                // Hall A, the URI is
                                // geo:45.000000,7.500000?q=45.000000,7.500000(Hall A).
                                if (map.address != null && map.address.length() > 0) {
                                    label = map.address;
                                }
                                String uriBegin = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)", latLng.latitude, latLng.longitude, latLng.latitude, latLng.longitude, label);
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBegin));
                                getActivity().startActivity(i);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            // Returning true marks the tap as handled, so the map's default marker
                            // behavior is skipped, even when no app could open the URI.
                            return true;
                        }
                    });
                }
            }
        } else {
            // Shows the image view that onActivityCreated prepared for entries without a location.
            mapView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getSectionType() {
        return "maps";
    }

    @Override
    protected String getObjectTitle() {
        return map.name;
    }
}
