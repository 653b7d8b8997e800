/*
 * Shows one attendee's details, and opens the message screen or a tag-filtered attendee list from
 * them. onCreateView loads the attendee by the fragment's object id and fills every section from
 * it: name, a company and title line, the photo, a send-message action, bio, social networks, tags
 * and, when the context has matches, the attendee's search and offer items. onActivityCreated then
 * downloads the photo and, once it arrives, lays a blurred copy behind the info block. The
 * attendee field set in onCreateView is read later by the photo callback, the message click
 * handler and getObjectTitle, so onCreateView must run before any of them.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.MessageCreateActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.MatchItem;
import com.valreren.app.model.Section;
import com.valreren.app.model.SocialNet;
import com.valreren.app.ui.widget.TagsView;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AttendeeDetailFragment extends ValrerenDetailFragment {


    String attendeeId;
    Attendee attendee;

    /* Person Info */
    TextView name;
    TextView title;
    ImageView photo;
    ViewGroup sendMessageContainer;
    ImageView sendMessageImage;
    TextView sendMessageText;
    View part_info_container;
    /* Bio */
    View bioContainer;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_attendee,container,false);

        attendeeId = getObjectId();
        // The attendee is dereferenced straight away and in every later callback, so the id must
        // match a stored attendee.
        attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);

        getActivity().setTitle(attendee.name);

        /* Person Info */
        name = (TextView) view.findViewById(R.id.part_info_photo_text1);
        title = (TextView) view.findViewById(R.id.part_info_photo_text2);
        photo = (ImageView) view.findViewById(R.id.part_info_photo_image1);
        part_info_container = view.findViewById(R.id.part_info_container);

        name.setText(attendee.name);

        // Builds "company - title" from whichever parts exist: company "Co" and title "Lead" give
        // "Co - Lead", company alone gives "Co - " and neither gives an empty line.
        String complement = "";
        if(attendee.company!=null){
            complement += (attendee.company + " - ");
        }
        if(attendee.title!=null){
            complement += attendee.title;
        }
        title.setText(complement);

        // Forces the photo to 75dp square, converted to pixels for this activity, whatever size
        // the layout declares.
        ViewGroup.LayoutParams params = photo.getLayoutParams();
        params.height = Tools.dpToPx(getActivity(), 75);
        params.width = Tools.dpToPx(getActivity(), 75);
        photo.setLayoutParams(params);

        sendMessageContainer = (ViewGroup) view.findViewById(R.id.part_action_type_1_container);
        sendMessageImage = (ImageView) view.findViewById(R.id.part_action_type_1_image);
        sendMessageText = (TextView) view.findViewById(R.id.part_action_type_1_text);
        sendMessageImage.setImageResource(R.drawable.ic_send_message);
        sendMessageText.setText(R.string.message_send);
        sendMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent messageIntent = new Intent(getActivity(), MessageCreateActivity.class);
                // The attendee id goes under the "id" extra, which MessageCreateActivity reads to
                // address the message.
                messageIntent.putExtra("id",attendee.id);
                startActivity(messageIntent);
            }
        });
        // The click listener is attached first, and the whole action is then hidden with GONE when
        // the user manager refuses messaging for the current event, so it takes no space.
        if(!valrerenContext.getUserManager().canSendMessage(attendee, valrerenContext.getCurrentAppEvent())) {
            sendMessageContainer.setVisibility(View.GONE);
        }

        /* Bio */

        bioContainer = view.findViewById(R.id.bioContainer);
        // Passes a null label, so only the bio text is supplied to the bio block.
        PartUtil.populatePartDetailLabelAndTextType1(bioContainer, null, attendee.bio);

        /* SocialNets */
        ArrayList<SocialNet> socialNets = attendee.getSocialNetsObject();
        LinearLayout socialNetsView = (LinearLayout) view.findViewById(R.id.social_nets);
        populateSocialNets(socialNetsView, inflater, socialNets);

        /* Tags */
        ArrayList<TagMenuAdapter.TagMenuAdapterInterface> result = valrerenContext.getDatabaseManager().getTagAttendeeRepository().getTags(valrerenContext.getCurrentAppEvent(),attendee.getId());
        // Tags come from the tag-attendee repository for the current event; tapping one reaches
        // onTagClick through the parent class.
        populateTags(view, result);


        // Without matches in the context, both TagsViews are left as the layout inflates them.
        if(valrerenContext.hasMatches()){
            TagsView matchSearch = (TagsView) view.findViewById(R.id.matchSearch);
            TagsView matchOffer = (TagsView)view.findViewById(R.id.matchOffer);

             /* Match */

            ArrayList<MatchItem> ineed = (ArrayList) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchSearchIds(),null);
            ArrayList<String> ineedTags = new ArrayList<String>();
            for(MatchItem matchItem : ineed ){
                ineedTags.add(matchItem.name);
            }
            matchSearch.setTitle(getString(R.string.match_i_search_button));
            // The "not filled" string is handed over with the names as the text for an attendee
            // who listed nothing.
            matchSearch.setTags(ineedTags, getString(R.string.match_i_search_not_filled));

            ArrayList<MatchItem> ioffer = (ArrayList) valrerenContext.getDatabaseManager().getMatchItemRepository().findByIds(attendee.getMatchOfferIds(),null);
            ArrayList<String> iofferTags = new ArrayList<String>();
            for(MatchItem matchItem : ioffer ){
                iofferTags.add(matchItem.name);
            }
            matchOffer.setTitle(getString(R.string.match_i_offer_button));
            matchOffer.setTags(iofferTags, getString(R.string.match_i_offer_not_filled));

        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Downloads the medium rectangular photo into the ImageView using the attendee-detail
        // photo config; the Runnable runs once the download completes.
        new ImageDownloader().download(attendee.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig(), new Runnable() {
            @Override
            public void run() {
                // The blurred background is made only on API 18 and above and only when a medium
                // photo path exists; otherwise the container keeps its default background.
                if(Build.VERSION.SDK_INT>=18&&attendee.getPhotoObject().detailMediumRect!=null){
                    PhotoManager photoManager = valrerenContext.getPhotoManager();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bitmap is decoded again through the photo manager in ARGB_8888 so the
                    // blur works on a full-colour copy.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = photoManager.getBitmap(attendee.getPhotoObject().detailMediumRect, valrerenContext.getCurrentAppEvent(), options);

                    // The callback can fire after the fragment has left its activity, so both a
                    // decoded bitmap and a live activity are required before touching resources.
                    if(bitmap!=null&&getActivity()!=null){
                        BitmapDrawable backgroundDrawable = new BitmapDrawable(getActivity().getResources(), BitmapTools.blurBitmap(getActivity(), bitmap));
                        // Alpha 100 of 255 leaves the blurred photo at about 39% opacity behind
                        // the name and title.
                        backgroundDrawable.setAlpha(100);
                        part_info_container.setBackground(backgroundDrawable);
                    }
                }
            }
        });

        // Tints the send-message icon with the default icon colour after the view exists.
        Tools.applyColor(sendMessageImage,getActivity().getResources().getColor(R.color.default_icon_color));
    }

    /**
     * Records the tapped tag as active for this section type, then opens that section's activity
     * with the tag applied.
     */
    @Override
    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tagMenuAdapterInterface) {
        String sectionType = getSectionType();
        valrerenContext.getTagManager().setActiveTag(sectionType,tagMenuAdapterInterface.getId());

        Intent intent = new Intent(getActivity(),Section.getActivityByType(sectionType));
        intent.putExtra("section_type",sectionType);
        // Carries on the by-company ordering flag from this fragment's own arguments; it reads
        // false when the argument is absent.
        intent.putExtra(AttendeeListFragment.SHOW_BY_COMPANY, getArguments().getBoolean(AttendeeListFragment.SHOW_BY_COMPANY));

        // The host must be a ValrerenActionBarActivity; the section id is only added when that
        // activity has a section.
        Section section = ((ValrerenActionBarActivity)getActivity()).getSection();
        if(section!=null){
            intent.putExtra("section_id",section.id);
        }
        // CLEAR_TOP reuses an instance of the target activity already in the task, dropping the
        // screens above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * "attendees" keys both the active tag in the tag manager and the activity chosen by
     * Section.getActivityByType.
     */
    @Override
    protected String getSectionType() {
        return "attendees";
    }

    @Override
    protected String getObjectTitle() {
        return attendee.name;
    }
}
