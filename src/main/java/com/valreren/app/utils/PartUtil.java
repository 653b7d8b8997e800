/*
 * Fills pre-inflated detail-screen widgets with rows built from model objects. Most populate
 * methods follow the same path: find a label view and an items LinearLayout by id, show or hide
 * the label, then for each item inflate a row, bind its text and image, attach a click listener
 * that opens that item's detail screen, and add separator rows between items. Every method reads
 * shared app state through the static valrerenContext: section titles, the current event, photo
 * configs and repositories. Speaker, map and agenda rows either swap a detail fragment in place,
 * when the activity shows a two-pane layout, or start a detail activity.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AgendaDetailActivity;
import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.EmbedBrowserActivity;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.PageDetailActivity;
import com.valreren.app.activity.SpeakerDetailActivity;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.activity.SurveyDetailActivity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.adapter.GenericItemListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.AgendaDetailFragment;
import com.valreren.app.fragment.MapDetailFragment;
import com.valreren.app.fragment.SpeakerDetailFragment;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.listener.SocialListListener;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Document;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Map;
import com.valreren.app.model.Page;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.model.SocialNet;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Video;
import com.valreren.app.utils.image.ImageConfig;

import java.util.ArrayList;

public class PartUtil {

    /**
     * Set once when the class is initialised and read by every method here, so all of them see the
     * same context, event and managers.
     */
    static ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Binds two text lines and a square image into a part_info_photo view. The image is loaded by
     * ImageDownloader with the given config, and runnable is handed to that download call
     * unchanged.
     */
    public static void populatePartInfoPhoto(final View partInfoPhoto, String text1, String text2, String photoLogo, ImageConfig imageConfig, Runnable runnable) {
        TextView text1view = (TextView) partInfoPhoto.findViewById(R.id.part_info_photo_text1);
        text1view.setText(text1);
        TextView text2view = (TextView) partInfoPhoto.findViewById(R.id.part_info_photo_text2);
        text2view.setText(text2);

        ImageView image1 = (ImageView) partInfoPhoto.findViewById(R.id.part_info_photo_image1);
        ViewGroup.LayoutParams params = image1.getLayoutParams();

        // Forces the image size in code, overriding the layout: dpToPx turns 75 dp into pixels for
        // the screen density, e.g. 150 px at density 2.0.
        params.height = Tools.dpToPx(valrerenContext.getContext(),75);
        params.width = Tools.dpToPx(valrerenContext.getContext(),75);
        image1.setLayoutParams(params);

        // Both branches start a download; with no logo the URL passed is null, and what the image
        // then shows is left to ImageDownloader.
        if (photoLogo != null) {

            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(photoLogo, image1, valrerenContext.getCurrentAppEvent(), imageConfig, runnable);
        }
        else
        {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(null, image1, valrerenContext.getCurrentAppEvent(), imageConfig, runnable);
        }
    }

    /**
     * Builds a row of social network icons plus one shared link text. Tapping an icon puts that
     * network's URL in the link text, makes the link open it, and highlights the tapped icon while
     * resetting the others.
     */
    public static void populateSocialNets(final Activity activity, LinearLayout socialNetsView, LayoutInflater inflater, ArrayList<SocialNet> socialNets) {
        // Clearing runs before the empty check, so an empty list also removes a widget drawn by an
        // earlier call; repeated calls never stack widgets.
        socialNetsView.removeAllViews();
        if(socialNets.size() == 0){
            return;
        }
        View view = inflater.inflate(R.layout.widget_social_net, socialNetsView, false);
        ViewGroup iconList = (ViewGroup) view.findViewById(R.id.widget_social_net_icon_list);
        final TextView socialNetsLink = (TextView) view.findViewById(R.id.widget_social_net_link_visible);


        // Holds every icon created in this call so each click handler can reset all of them before
        // highlighting its own; shared by all listeners from this call.
        final ArrayList<ImageView> socialWidgetsImageViews = new ArrayList<ImageView>();



        for(final SocialNet socialNet : socialNets){

            // Each icon sits in its own 40 dp square wrapper styled by the
            // widgetSocialNetsIconItem theme attribute; weight 0 keeps the wrappers from sharing
            // leftover space.
            LinearLayout linearLayout = new LinearLayout(activity, null, R.attr.widgetSocialNetsIconItem);

            int size = Tools.dpToPx(activity, 40);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size, 0);
            linearLayout.setLayoutParams(params);


            final ImageView imagePin = new  ImageView(activity);
            // The drawable is chosen from the network's icon type string by Tools, and it starts
            // tinted with the idle colour.
            imagePin.setImageResource(Tools.getIconResourceByType(activity.getApplicationContext(), socialNet.icon));
            Tools.applyColor(imagePin, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));

            socialWidgetsImageViews.add(imagePin);

            imagePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The link view is shared by all icons, so each tap replaces both its text and
                    // its listener; the link always opens the network tapped last.
                    socialNetsLink.setText(socialNet.url);
                    socialNetsLink.setOnClickListener(new SocialListListener(socialNet, activity));

                    // This loop variable shadows the outer imagePin and walks every icon, the
                    // tapped one included, clearing its tint and reapplying the idle colour. The
                    // highlight below must come after this loop, or the loop would overwrite it.
                    for(ImageView imagePin : socialWidgetsImageViews){
                        Tools.removeColor(imagePin);

                        Tools.applyColor(imagePin, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color));

                    }
                    // Refers to the outer captured imagePin, the icon this listener belongs to,
                    // and gives it the "on" colour.
                    Tools.applyColor(imagePin, activity.getApplicationContext().getResources().getColor(R.color.social_widget_background_color_on));
                }
            });

            linearLayout.addView(imagePin);
            iconList.addView(linearLayout);
        }

        socialNetsView.addView(view);
    }

    /**
     * Fills the speaker widget with list_item_type_1 rows showing name, optional title and photo.
     * context is cast to FragmentActivity without a check, so any other Context throws
     * ClassCastException.
     */
    public static void populateSpeakers(final Context context, View widgetSpeakers, ViewGroup container, ArrayList<Speaker> speakers, boolean showTitle) {
        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailSpeakerLabel = widgetSpeakers.findViewById(R.id.detail_speaker_label);

        // The label is shown only when there are speakers, with the "speakers" section title when
        // one exists, otherwise the layout text. With an empty list its visibility is left as the
        // layout set it. showTitle false hides it afterwards in every case.
        if (speakers.size() > 0) {
            detailSpeakerLabel.setVisibility(View.VISIBLE);
            String speakerLabel = valrerenContext.getSectionManager().getTitleByType("speakers");
            if (speakerLabel != null) {
                ((TextView) detailSpeakerLabel).setText(speakerLabel);
            }
        }
        if (!showTitle) {
            detailSpeakerLabel.setVisibility(View.GONE);
        }

        LinearLayout speakerItemsView = (LinearLayout) widgetSpeakers.findViewById(R.id.speaker_items);

        // nb and x place separators between rows but not after the last: for 3 speakers x becomes
        // 1, 2, 3, and a separator follows rows 1 and 2 only.
        int nb = speakers.size();
        int x = 0;

        for (final Speaker speaker : speakers) {

            x += 1;

            View speakerItemView = inflater.inflate(R.layout.list_item_type_1, container, false);
            TextView name = (TextView) speakerItemView.findViewById(R.id.name);
            name.setText(speaker.name);

            TextView speakerTitle = (TextView) speakerItemView.findViewById(R.id.title);
            // A null or empty title is hidden so the row collapses to the name alone.
            if ((speaker.title != null) && (speaker.title.length() > 0)) {
                speakerTitle.setVisibility(View.VISIBLE);
                speakerTitle.setText(speaker.title);
            } else {
                speakerTitle.setVisibility(View.GONE);
            }
            ImageView photo = (ImageView) speakerItemView.findViewById(R.id.photoList);

            ImageDownloader imageDownloader = new ImageDownloader();
            // Loads the "list" variant of the speaker photo with the speaker list config.
            imageDownloader.download(speaker.getPhotoObject().list, photo, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getSpeakerListConfig(null));

            speakerItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two-pane check done inline, the same test isMultiPane makes: a list_fragment
                    // view in the activity means list and detail are shown side by side. It runs
                    // at click time, so it follows the current layout.
                    View viewListFragment = activity.findViewById(R.id.list_fragment);
                    if (viewListFragment != null) {

                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // The first detail is added to an empty container and later ones replace
                        // it. Adding to the back stack lets Back return to the previous detail.
                        Fragment fragmentDetail = fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle state = new Bundle();
                        // The detail fragment reads the speaker id from its arguments under "id".
                        state.putString("id", speaker.id);

                        SpeakerDetailFragment speakerDetailFragment = new SpeakerDetailFragment();
                        speakerDetailFragment.setArguments(state);

                        if (fragmentDetail == null) {
                            fragmentTransaction.add(R.id.detail_fragment, speakerDetailFragment);
                        } else {
                            fragmentTransaction.replace(R.id.detail_fragment, speakerDetailFragment);
                        }
                        fragmentTransaction.addToBackStack(null).commit();
                    } else {
                        Intent intent = new Intent(activity, SpeakerDetailActivity.class);
                        intent.putExtra("id", speaker.id);
                        // Looks up the "speakers" section of the current event so the detail
                        // activity gets its section id; when no section is found, section_id is
                        // sent as null.
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("speakers", valrerenContext.getCurrentAppEvent().id);
                        String sectionId = null;
                        if (section != null) {
                            sectionId = section.id;
                        }
                        intent.putExtra("section_id", sectionId);
                        activity.startActivity(intent);
                    }
                }
            });

            speakerItemsView.addView(speakerItemView);
            // Separator between rows only; see the nb/x count above.
            if (nb != x) {
                speakerItemsView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * Inflates a separator with container supplying layout params but not attached (false);
     * callers add it to their own items layout.
     */
    private static View getLineSeparator(LayoutInflater inflater, ViewGroup container) {
        View lineSeparator = inflater.inflate(R.layout.part_separator_1, container, false);
        return lineSeparator;
    }

    /**
     * Fills the map widget with part_detail_list_item_type_1 rows: name as title, subtitle hidden,
     * and a default map drawable shown until the download replaces it.
     */
    public static void populateMaps(Context context, View widgetMaps, ViewGroup container, ArrayList<Map> maps, boolean showTitle) {
        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailMapsLabel = widgetMaps.findViewById(R.id.detail_maps_label);

        if (maps.size() > 0) {
            detailMapsLabel.setVisibility(View.VISIBLE);
            String speakerLabel = valrerenContext.getSectionManager().getTitleByType("maps");
            if (speakerLabel != null) {
                ((TextView) detailMapsLabel).setText(speakerLabel);
            }
        }
        if (!showTitle) {
            detailMapsLabel.setVisibility(View.GONE);
        }

        LinearLayout mapItemsView = (LinearLayout) widgetMaps.findViewById(R.id.map_items);

        int nb = maps.size();
        int x = 0;

        for (final Map map : maps) {

            x += 1;

            View mapItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
            TextView name = (TextView) mapItemView.findViewById(R.id.title);
            name.setText(map.name);
            TextView subtitle = (TextView) mapItemView.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);
            ImageView image = (ImageView) mapItemView.findViewById(R.id.image);
            image.setImageResource(R.drawable.map_type_default);

            // Maps with a location get a static map image built from latitude and longitude; the
            // others use the map's own "list" image. Both downloads use the map list config.
            if (map.hasLocation()) {
                String latEiffelTower = map.latitude;
                String lngEiffelTower = map.longitude;
                // Latitude and longitude strings go into the URL as they are; e.g. "48.85" and
                // "2.29" give center=48.85,2.29, at zoom 15 and 298x298 pixels.
                String url = "http://maps.google.com/maps/api/staticmap?center=" + latEiffelTower + "," + lngEiffelTower + "&zoom=15&size=298x298&sensor=false";
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(url, image, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getMapListConfig());
            } else {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(map.getImageObject().list, image, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getMapListConfig());
            }


            mapItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-pane choice as for speakers: a MapDetailFragment in the detail
                    // pane, or MapsDetailActivity with the "maps" section id.
                    if (isMultiPane(activity)) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Fragment mapDetailFragment = fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle state = new Bundle();
                        state.putString("id", map.id);

                        MapDetailFragment detailFragment = new MapDetailFragment();
                        detailFragment.setArguments(state);

                        if (mapDetailFragment == null) {
                            fragmentTransaction.add(R.id.detail_fragment, detailFragment);
                        } else {
                            fragmentTransaction.replace(R.id.detail_fragment, detailFragment);
                        }
                        fragmentTransaction.addToBackStack(null).commit();
                    } else {
                        Intent intent = new Intent(activity, MapsDetailActivity.class);
                        intent.putExtra("id", map.id);
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("maps", valrerenContext.getCurrentAppEvent().id);
                        String sectionId = null;
                        if (section != null) {
                            sectionId = section.id;
                        }
                        intent.putExtra("section_id", sectionId);
                        activity.startActivity(intent);
                    }

                }
            });

            mapItemsView.addView(mapItemView);
            if (nb != x) {
                mapItemsView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * True when the activity's current view hierarchy contains list_fragment; this is the two-pane
     * signal for map and agenda clicks. It is checked on each call, so it follows the layout in
     * use at that moment.
     */
    private static boolean isMultiPane(Activity activity) {
        View viewListFragment = activity.findViewById(R.id.list_fragment);
        return viewListFragment != null;
    }

    /**
     * Fills the document widget. The label uses the "documentation" section title. Every row shows
     * the page_html icon tinted with the theme colour, and a click always starts
     * DocumentDetailActivity; there is no fragment branch.
     */
    public static void populateDocuments(final Context context, View widgetDocuments, ViewGroup container, ArrayList<Document> documents, boolean showTitle) {
        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailDocumentsLabel = widgetDocuments.findViewById(R.id.detail_documents_label);

        if (documents.size() > 0) {
            detailDocumentsLabel.setVisibility(View.VISIBLE);
            String documentLabel = valrerenContext.getSectionManager().getTitleByType("documentation");
            if (documentLabel != null) {
                ((TextView) detailDocumentsLabel).setText(documentLabel);
            }
        }
        if (!showTitle) {
            detailDocumentsLabel.setVisibility(View.GONE);
        }

        int nb = documents.size();
        int x = 0;

        // Despite the video-style variable names, these are the document rows and their container.
        LinearLayout videosItemView = (LinearLayout) widgetDocuments.findViewById(R.id.documents_items);

        for (final Document document : documents) {

            x += 1;

            View videoItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
            TextView name = (TextView) videoItemView.findViewById(R.id.title);
            name.setText(document.name);
            TextView subname = (TextView) videoItemView.findViewById(R.id.subtitle);
            subname.setVisibility(View.GONE);
            ImageView photo = (ImageView) videoItemView.findViewById(R.id.image);
            photo.setImageResource(R.drawable.page_html);
            Tools.applyColor(photo, context.getResources().getColor(R.color.theme_ui_color));

            videoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, DocumentDetailActivity.class);
                    intent.putExtra("id", document.id);
                    // The key string must match exactly what the detail screen reads; false is
                    // passed as the show-detail-tags flag.
                    intent.putExtra("com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS", false);
                    activity.startActivity(intent);
                }
            });

            videosItemView.addView(videoItemView);
            if (nb != x) {
                videosItemView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * Fills the sponsor widget with part_detail_list_item_type_3 rows: name as title, subtitle
     * hidden, and an uncropped photo when there is one. A click opens SponsorDetailActivity with
     * the "sponsors" section id.
     */
    public static void populateSponsors(final Context context, View widgetSponsors, ViewGroup container, ArrayList<Sponsor> sponsorItems, boolean showTitle) {

        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetSponsors.findViewById(R.id.detail_sponsor_label);

        if (sponsorItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
            String label = valrerenContext.getSectionManager().getTitleByType("sponsors");
            if (label != null) {
                ((TextView) detailLabelView).setText(label);
            }
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout exhibitorItemsView = (LinearLayout) widgetSponsors.findViewById(R.id.sponsor_items);

        int nb = sponsorItems.size();
        int x = 0;

        for (final Sponsor sponsor : sponsorItems) {
            x += 1;
            View exhibitorItemView = inflater.inflate(R.layout.part_detail_list_item_type_3, container, false);
            // The row is attached before it is bound. The separator is still added after this row,
            // so the order in the container stays row, separator, row.
            exhibitorItemsView.addView(exhibitorItemView);
            TextView title = (TextView) exhibitorItemView.findViewById(R.id.title);
            TextView subtitle = (TextView) exhibitorItemView.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);
            ImageView photo = (ImageView) exhibitorItemView.findViewById(R.id.image);
            title.setText(sponsor.name);
            // With no photo nothing is downloaded, and the layout's default image remains.
            if (sponsor.photo != null) {
                ImageDownloader imageDownloader = new ImageDownloader();
                // Uses the uncropped list variant, so logos keep their full shape, with the
                // exhibitor list config.
                imageDownloader.download(sponsor.getPhotoObject().listUncropped, photo, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getExhibitorListConfig());
            }
            exhibitorItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SponsorDetailActivity.class);
                    intent.putExtra("id", sponsor.id);
                    Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
                    String sectionId = null;
                    if (section != null) {
                        sectionId = section.id;
                    }
                    intent.putExtra("section_id", sectionId);
                    activity.startActivity(intent);
                }
            });

            if (nb != x) {
                exhibitorItemsView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * Works like populateSponsors, but both the label title and the section lookup use the type
     * "exhibitor" (singular), and a click opens ExhibitorDetailActivity.
     */
    public static void populateExhibitors(final Context context, View widgetExhibitors, ViewGroup container, ArrayList<Exhibitor> exhibitorItems, boolean showTitle) {

        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetExhibitors.findViewById(R.id.detail_exhibitor_label);

        if (exhibitorItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
            String label = valrerenContext.getSectionManager().getTitleByType("exhibitor");
            if (label != null) {
                ((TextView) detailLabelView).setText(label);
            }
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout exhibitorItemsView = (LinearLayout) widgetExhibitors.findViewById(R.id.exhibitor_items);

        int nb = exhibitorItems.size();
        int x = 0;

        for (final Exhibitor exhibitor : exhibitorItems) {
            x += 1;
            View exhibitorItemView = inflater.inflate(R.layout.part_detail_list_item_type_3, container, false);
            exhibitorItemsView.addView(exhibitorItemView);
            TextView title = (TextView) exhibitorItemView.findViewById(R.id.title);
            TextView subtitle = (TextView) exhibitorItemView.findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);
            ImageView photo = (ImageView) exhibitorItemView.findViewById(R.id.image);
            title.setText(exhibitor.name);
            if (exhibitor.photo != null) {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(exhibitor.getPhotoObject().listUncropped, photo, valrerenContext.getCurrentAppEvent(),
                        valrerenContext.getPhotoManager().getExhibitorListConfig());
            }
            exhibitorItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
                    intent.putExtra("id", exhibitor.id);
                    // The section type string here must match the one used for the label above;
                    // both are "exhibitor".
                    Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("exhibitor", valrerenContext.getCurrentAppEvent().id);
                    String sectionId = null;
                    if (section != null) {
                        sectionId = section.id;
                    }
                    intent.putExtra("section_id", sectionId);
                    activity.startActivity(intent);
                }
            });

            if (nb != x) {
                exhibitorItemsView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * Fills the agenda widget by delegating each row to populateAgenda with clickable true, then
     * adds separators between rows in the same way as the other widgets.
     */
    public static void populateAgendas(Context context, View widgetAgendas, ViewGroup container, ArrayList<AgendaItem> agendaItems, boolean showTitle) {
        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetAgendas.findViewById(R.id.detail_agenda_label);

        if (agendaItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
            String label = valrerenContext.getSectionManager().getTitleByType("agenda");
            if (label != null) {
                ((TextView) detailLabelView).setText(label);
            }
        }

        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout agendaItemsView = (LinearLayout) widgetAgendas.findViewById(R.id.agenda_items);

        int nb = agendaItems.size();
        int x = 0;

        for (final AgendaItem agendaItem : agendaItems) {
            x += 1;
            agendaItemsView.addView(populateAgenda(activity, inflater, container, agendaItem, true));
            if (nb != x) {
                agendaItemsView.addView(getLineSeparator(inflater, container));
            }
        }

    }

    /**
     * Builds one agenda row and returns it unattached, so the caller decides where it goes. A
     * day/month block is inserted in place of the title image. When clickable is true the row
     * opens the agenda detail in two-pane or single-pane form; when false no listener is set and
     * the bullet is hidden.
     */
    public static View populateAgenda(final FragmentActivity activity, LayoutInflater inflater, ViewGroup container, final AgendaItem agendaItem, boolean clickable) {

        View agendaItemView = inflater.inflate(R.layout.part_detail_list_item_type_2, container, false);
        View bulletView = agendaItemView.findViewById(R.id.bullet);

        ViewGroup alternateImage = (ViewGroup) agendaItemView.findViewById(R.id.titleAlternateImage);
        // add calendar widget view
        View agendaitemInfo = inflater.inflate(R.layout.part_detail_alternate_agenda_item_info, container, false);

        TextView day = (TextView) agendaitemInfo.findViewById(R.id.day);
        TextView month = (TextView) agendaitemInfo.findViewById(R.id.month);

        // Formats dateFrom as "d" (day of month) and "LLL" (abbreviated month), the month
        // upper-cased: 5 March gives "5" and "MAR" in an English locale.
        day.setText(DateHelper.formatDate2(agendaItem.dateFrom, "d", true));
        month.setText(DateHelper.formatDate2(agendaItem.dateFrom, "LLL", true).toUpperCase());

        // The calendar block goes into titleAlternateImage, and the regular titleImage is hidden
        // just below.
        alternateImage.addView(agendaitemInfo);

        ImageView titleImage = (ImageView) agendaItemView.findViewById(R.id.titleImage);
        titleImage.setVisibility(View.GONE);
        TextView agendaItemTitle = (TextView) agendaItemView.findViewById(R.id.title);
        // One line with an ellipsis at the end keeps long titles from making the row taller.
        agendaItemTitle.setSingleLine(true);
        agendaItemTitle.setEllipsize(TextUtils.TruncateAt.END);
        agendaItemTitle.setText(agendaItem.title);
        TextView dateTo = (TextView) agendaItemView.findViewById(R.id.subtitle);
        // The subtitle shows the hour range that the agenda item manager computes for this item.
        dateTo.setText(valrerenContext.getAgendaItemManager().getHoursRange(agendaItem));
        TextView agendaMap = (TextView) agendaItemView.findViewById(R.id.subtitle2);

        // The location line appears only when the item gives a non-null maps string; otherwise it
        // is hidden so the row shrinks.
        String maps = agendaItem.getMapsToString();
        if (maps != null) {
            agendaMap.setVisibility(View.VISIBLE);
            agendaMap.setText(maps);
        } else {
            agendaMap.setVisibility(View.GONE);
        }

        if (clickable) {
            agendaItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Two-pane: put an AgendaDetailFragment in the detail pane. Single pane: start
                    // AgendaDetailActivity with the "agenda" section id.
                    if (isMultiPane(activity)) {

                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        Fragment fragmentDetail = fragmentManager.findFragmentById(R.id.detail_fragment);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        Bundle state = new Bundle();
                        state.putString("id", agendaItem.id);

                        AgendaDetailFragment agendaDetailFragment = new AgendaDetailFragment();
                        agendaDetailFragment.setArguments(state);

                        if (fragmentDetail == null) {
                            fragmentTransaction.add(R.id.detail_fragment, agendaDetailFragment);
                        } else {
                            fragmentTransaction.replace(R.id.detail_fragment, agendaDetailFragment);
                        }
                        fragmentTransaction.addToBackStack(null).commit();
                    } else {
                        Intent intent = new Intent(activity, AgendaDetailActivity.class);
                        intent.putExtra("id", agendaItem.id);
                        Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("agenda", valrerenContext.getCurrentAppEvent().id);
                        String sectionId = null;
                        if (section != null) {
                            sectionId = section.id;
                        }
                        intent.putExtra("section_id", sectionId);
                        activity.startActivity(intent);
                    }
                }
            });
        } else {
            bulletView.setVisibility(View.GONE);
        }

        return agendaItemView;
    }

    /**
     * Fills the video widget. Unlike the speaker or map label, this one keeps its layout text and
     * is only shown or hidden. Rows use a tinted video icon, and a click opens VideoDetailActivity
     * with just the id.
     */
    public static void populateVideos(final Context context, View widgetVideos, ViewGroup container, ArrayList<Video> videos, boolean showTitle) {

        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetVideos.findViewById(R.id.detail_video_label);

        if (videos.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout videosItemView = (LinearLayout) widgetVideos.findViewById(R.id.videos_items);

        int nb = videos.size();
        int x = 0;

        for (final Video video : videos) {
            x += 1;
            View videoItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);

            TextView name = (TextView) videoItemView.findViewById(R.id.title);
            TextView subname = (TextView) videoItemView.findViewById(R.id.subtitle);
            subname.setVisibility(View.GONE);
            name.setText(video.name);
            ImageView photo = (ImageView) videoItemView.findViewById(R.id.image);
            photo.setImageResource(R.drawable.list_item_video);
            Tools.applyColor(photo, context.getResources().getColor(R.color.theme_ui_color));

            videoItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("id", video.id);
                    activity.startActivity(intent);
                }
            });

            videosItemView.addView(videoItemView);
            if (nb != x) {
                videosItemView.addView(getLineSeparator(inflater, container));
            }
        }
    }


    /**
     * Fills the survey widget using the message-thread row layout: createdBy holds the survey
     * name, while the last message and its date are hidden. A bullet's tint shows whether the
     * survey has been sent, and a click opens SurveyDetailActivity.
     */
    public static void populateSurveys(final Context context, View widgetSurveys, ViewGroup container, ArrayList<Survey> surveys, boolean showTitle) {

        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetSurveys.findViewById(R.id.detail_surveys_label);

        if (surveys.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout surveysItemView = (LinearLayout) widgetSurveys.findViewById(R.id.survey_items);

        int nb = surveys.size();
        int x = 0;

        for (final Survey survey : surveys) {
            x += 1;
            View surveyItemView = inflater.inflate(R.layout.part_message_thread_list_item, container, false);

            TextView title = (TextView) surveyItemView.findViewById(R.id.createdBy);
            TextView subtitle = (TextView) surveyItemView.findViewById(R.id.lastmessage);
            ImageView status = (ImageView) surveyItemView.findViewById(R.id.status);
            View lastMessageDate = surveyItemView.findViewById(R.id.lastMessageDate);
            lastMessageDate.setVisibility(View.GONE);

            title.setText(survey.name);
            subtitle.setVisibility(View.GONE);

            // Both branches use the same bullet drawable; only the tint differs, read colour once
            // the survey manager reports it sent, unread colour otherwise.
            if (valrerenContext.getSurveyManager().surveyHasSent(survey)) {
                status.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(status, context.getResources().getColor(R.color.color_read));
            } else {
                status.setImageResource(R.drawable.ic_bullet_icon);
                Tools.applyColor(status, context.getResources().getColor(R.color.color_unread));
            }

            surveyItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SurveyDetailActivity.class);
                    intent.putExtra("id", survey.id);
                    activity.startActivity(intent);
                }
            });

            surveysItemView.addView(surveyItemView);
            if (nb != x) {
                surveysItemView.addView(getLineSeparator(inflater, container));
            }

        }

    }


    /**
     * Binds icon, tint, text and click listener to a type-1 action row. colorResource goes to
     * Tools.applyColor unchanged, while every other applyColor call in this class passes a colour
     * already resolved through getResources().getColor.
     */
    public static void populatePartActionType1(View partAction, int imageResource, int colorResource, String text, View.OnClickListener onClickListener) {

        ImageView iconView = (ImageView)partAction.findViewById(R.id.part_action_type_1_image);
        TextView titleView = (TextView)partAction.findViewById(R.id.part_action_type_1_text);

        iconView.setImageResource(imageResource);
        Tools.applyColor(iconView, colorResource);

        titleView.setText(text);
        partAction.setOnClickListener(onClickListener);
    }

    /**
     * Shows a label/text pair. A null label is hidden; any other label, even an empty one, is set,
     * and its visibility is never switched back to visible here. The text is rendered from HTML
     * when it is not blank; null or whitespace-only text is cleared and the whole part is hidden.
     */
    public static void populatePartDetailLabelAndTextType1(View partDetailLabelAndText, String label, String text) {
        TextView labelView = (TextView)partDetailLabelAndText.findViewById(R.id.label);

        if (label == null) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setText(label);
        }

        TextView textView = (TextView)partDetailLabelAndText.findViewById(R.id.text);
        if ((text != null) && (text.trim().length() > 0)) {
            Tools.populateFromHTML(textView, text);
            partDetailLabelAndText.setVisibility(View.VISIBLE);
        } else {
            textView.setText("");
            partDetailLabelAndText.setVisibility(View.GONE);
        }
    }

    /**
     * The title is always set. A null subtitle is hidden; otherwise its text is set and its
     * visibility is left as it was.
     */
    public static void populatePartDetailHeaderType2(View partDetailHeader, String title, String subtitle) {
        TextView titleView = (TextView)partDetailHeader.findViewById(R.id.title);
        titleView.setText(title);

        TextView subtitleView = (TextView)partDetailHeader.findViewById(R.id.subtitle);
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
        }
    }

    /**
     * The type-3 header uses the same title and subtitle ids, so it reuses the type-2 binding.
     */
    public static void populatePartDetailHeaderType3(View partDetailHeader, String title, String subtitle) {
        populatePartDetailHeaderType2(partDetailHeader, title, subtitle);
    }

    /**
     * Fills the social media widget: the name as title, an icon chosen by media type from
     * SocialMedia.iconResources and tinted with the theme colour. A click opens the item's URL in
     * EmbedBrowserActivity.
     */
    public static void populateSocialMedia(final Context context, View widgetSocialMedia, ViewGroup container, ArrayList<SocialMedia> socialMediaItems, boolean showTitle) {

        final FragmentActivity activity = (FragmentActivity) context;
        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetSocialMedia.findViewById(R.id.detail_social_media_label);

        if (socialMediaItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout socialMediaView = (LinearLayout)widgetSocialMedia.findViewById(R.id.social_media_items);

        int nb = socialMediaItems.size();
        int x = 0;

        for (final SocialMedia socialMedia : socialMediaItems) {
            x += 1;
            View socialMediaItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
            TextView title = (TextView)socialMediaItemView.findViewById(R.id.title);
            TextView subtitle = (TextView)socialMediaItemView.findViewById(R.id.subtitle);
            ImageView photo = (ImageView)socialMediaItemView.findViewById(R.id.image);
            title.setText(socialMedia.name);
            subtitle.setVisibility(View.GONE);
            photo.setImageResource(SocialMedia.iconResources.get(socialMedia.type));

            Tools.applyColor(photo, context.getResources().getColor(R.color.theme_ui_color));

            socialMediaItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, EmbedBrowserActivity.class);
                    // The URL is passed under the key "com.valreren.app.activity", and the drawer
                    // flag is set to false.
                    intent.putExtra("com.valreren.app.activity", socialMedia.url);
                    // Passes false under the drawer key; populatePages sends the same key and
                    // value to its detail screen.
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    context.startActivity(intent);
                }
            });

            socialMediaView.addView(socialMediaItemView);
            if (nb != x) {
                socialMediaView.addView(getLineSeparator(inflater, container));
            }
        }
    }

    /**
     * Fills the page widget. It never casts context, so it does not require a FragmentActivity,
     * but it starts activities through context.
     */
    public static void populatePages(final Context context, View widgetPage, ViewGroup container, ArrayList<Page> pageItems, boolean showTitle) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetPage.findViewById(R.id.detail_page_label);

        if (pageItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout pageView = (LinearLayout)widgetPage.findViewById(R.id.page_items);

        int nb = pageItems.size();
        int x = 0;

        for (final Page page : pageItems) {
            x += 1;
            View pageItemView = inflater.inflate(R.layout.part_detail_list_item_type_1, container, false);
            TextView title = (TextView)pageItemView.findViewById(R.id.title);
            TextView subtitle = (TextView)pageItemView.findViewById(R.id.subtitle);
            ImageView photo = (ImageView)pageItemView.findViewById(R.id.image);
            title.setText(page.title);
            subtitle.setVisibility(View.GONE);
            // Pages without a URL get the page_html icon and those with one get page_url; e.g. url
            // null gives page_html.
            photo.setImageResource((page.url == null ? R.drawable.page_html : R.drawable.page_url));

            Tools.applyColor(photo, context.getResources().getColor(R.color.theme_ui_color));

            pageItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, PageDetailActivity.class);
                    intent.putExtra("id", page.id);
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    context.startActivity(intent);
                }
            });

            pageView.addView(pageItemView);
            if (nb != x) {
                pageView.addView(getLineSeparator(inflater, container));
            }
        }
    }


    /**
     * Fills the generic item widget by reusing GenericItemListAdapter's row rendering outside a
     * list: for each item a new adapter holds just that item. A click opens
     * GenericItemDetailActivity with tags turned off.
     */
    public static void populateGenericItems(final Context context, View widgetGenericItem, ViewGroup container, ArrayList<GenericItem> genericItems, boolean showTitle) {

        final LayoutInflater inflater = LayoutInflater.from(context);

        View detailLabelView = widgetGenericItem.findViewById(R.id.detail_generic_item_label);

        if (genericItems.size() > 0) {
            detailLabelView.setVisibility(View.VISIBLE);
        }
        if (!showTitle) {
            detailLabelView.setVisibility(View.GONE);
        }

        LinearLayout genericItemView = (LinearLayout) widgetGenericItem.findViewById(R.id.generic_items);

        int nb = genericItems.size();
        int x = 0;

        for (final GenericItem item : genericItems) {
            x += 1;

            GenericItemListAdapter genericItemListAdapter = new GenericItemListAdapter(context);
            // Anonymous ArrayList subclass whose initializer adds the one item, so the adapter's
            // position 0 is that item.
            genericItemListAdapter.setItems(new ArrayList<Object>() {
                {
                    add(item);
                }
            });
            // A null convertView makes the adapter build a new row each time, which is needed
            // because every row is added to the layout as its own view.
            View v = genericItemListAdapter.getView(0, null, genericItemView);


            // Set after getView, so this listener replaces any click listener the adapter may have
            // put on the row.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, GenericItemDetailActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("show_tags", false);
                    context.startActivity(intent);
                }
            });

            genericItemView.addView(v);

            // Separator only between rows, by the same nb/x count as the other widgets.
            if (nb != x) {
                genericItemView.addView(getLineSeparator(inflater, container));
            }
        }
    }
}
