/*
 * Base class for detail screens. Subclasses supply a section type and an object title, and this
 * class provides the shared pieces. It reads the object id and the show-tags flag from the
 * fragment arguments, logs a detail-view analytics event on resume, and forwards most populate
 * calls unchanged to PartUtil, so subclasses fill related-item lists the same way. Tag chips built
 * by populateTags send clicks to onTagClick, which marks the tag active for this section and
 * starts that section's activity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.valreren.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.TagMenuAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.fragment.base.ValrerenBaseFragment;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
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
import com.valreren.app.ui.widget.PredicateLayout;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public abstract class ValrerenDetailFragment extends ValrerenBaseFragment {
    /**
     * Argument key under which callers store the object id that getObjectId reads.
     */
    public static final String OBJECT_ID = "id";
    /**
     * Shared application context, taken from the singleton once per fragment instance.
     */
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * Argument key for the show-tags flag; when it is absent, tags are shown.
     */
    public static final String SHOW_DETAIL_TAGS = "com.valreren.app.fragment.ValrerenDetailFragment.SHOW_DETAIL_TAGS";

    /**
     * Reads the id from the arguments bundle, so the fragment must be created with arguments set.
     */
    protected String getObjectId() {
        return getArguments().getString(OBJECT_ID);
    }

    /**
     * Adds one comments-wall row when the agenda item allows comments and the user is logged in;
     * otherwise the whole container is hidden.
     */
    protected void populateComments(View v, LayoutInflater inflater, final AgendaItem agenda) {
        ViewGroup commentsContainer = (ViewGroup) v.findViewById(R.id.comments_container);
        // With attachToRoot false, the row gets the container's layout params but is attached only
        // by the explicit addView below.
        View commentItemView = inflater.inflate(R.layout.part_detail_list_item_type_1,
                commentsContainer, false);

        if (agenda.allowComments && valrerenContext.getApiManager().isUserLogged()) {
            // The click listener sits on the whole container, not on the row, so a tap anywhere in
            // it opens the wall.
            commentsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentsWallActivity.class);
                    intent.putExtra("agenda_id", agenda.id);
                    // Sent with a literal key; the receiving activity must read this exact string,
                    // and onTagClick uses the same key.
                    intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                    startActivity(intent);
                }
            });
            ((TextView) commentItemView.findViewById(R.id.title)).setText(com.valreren.app.R.string.comments_wall);
            TextView subtitle = ((TextView) commentItemView.findViewById(R.id.subtitle));
            subtitle.setVisibility(View.GONE);

            ImageView image = ((ImageView) commentItemView.findViewById(R.id.image));
            image.setImageResource(R.drawable.social_media_other);
            // Tints the generic icon with the theme UI colour.
            Tools.applyColor(image, getResources().getColor(R.color.theme_ui_color));

            commentsContainer.addView(commentItemView);
        } else {
            commentsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Detects the two-pane layout by whether the host activity contains a view with id
     * list_fragment.
     */
    protected boolean isTabletMode() {
            View v = getActivity().findViewById(R.id.list_fragment);
            return (v != null);
    }

    protected boolean showDetailTags() {
        // Defaults to true, so tags show unless a caller passes false.
        return getArguments().getBoolean(SHOW_DETAIL_TAGS, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics go out only while the inherited firstTimeFragmentCreated flag is set. Because
        // getObjectTitle is called here, a subclass must have loaded its title source before
        // onResume.
        if (firstTimeFragmentCreated) {
            AppEvent appEvent = valrerenContext.getCurrentAppEvent();
            // The section type serves as both the event name and a parameter; the event id is sent
            // as null when no current event is set.
            FlurryTools.detailLogEvent(this.getFlurryName(), FlurryTools.getParams(getObjectId(), getSectionType(), getObjectTitle(), appEvent != null ? appEvent.id : null));
        }
    }

    private String getFlurryName() {
        return getSectionType();
    }

    private boolean isMultiPane() {
        View v = getActivity().findViewById(R.id.list_fragment);
        return v != null;
    }

    protected abstract String getSectionType();

    protected abstract String getObjectTitle();

    /**
     * This helper and the populate helpers below add no logic of their own and pass their
     * arguments straight to PartUtil.
     */
    protected void populateAgendas(Context context, View v, ViewGroup container, ArrayList<AgendaItem> agendaItems, boolean sendOtherDrawer) {
        PartUtil.populateAgendas(context, v, container, agendaItems, sendOtherDrawer);
    }

    protected void populateSponsors(Context context, View v, ViewGroup container, ArrayList<Sponsor> sponsors, boolean sendOtherDrawer) {
        PartUtil.populateSponsors(context, v, container, sponsors, sendOtherDrawer);
    }

    protected void populateExhibitors(Context context, View v, ViewGroup container, ArrayList<Exhibitor> exhibitors, boolean sendOtherDrawer) {
        PartUtil.populateExhibitors(context, v, container, exhibitors, sendOtherDrawer);
    }

    protected void populateSpeakers(Context context, View v, ViewGroup container, ArrayList<Speaker> speakers, boolean sendOtherDrawer) {
        PartUtil.populateSpeakers(context, v, container, speakers, sendOtherDrawer);
    }

    protected void populateMaps(Context context, View v, ViewGroup container, ArrayList<Map> maps, boolean sendOtherDrawer) {
        PartUtil.populateMaps(context, v, container, maps, sendOtherDrawer);
    }

    protected void populateDocuments(Context context, View v, ViewGroup container, ArrayList<Document> documents, boolean sendOtherDrawer) {
       PartUtil.populateDocuments(context, v, container, documents, sendOtherDrawer);
    }


    /**
     * Unlike the other helpers, this one supplies the host activity as the context itself.
     */
    protected void populateSocialNets(LinearLayout socialNetsView, LayoutInflater inflater, ArrayList<SocialNet> socialNetsItems) {
        PartUtil.populateSocialNets(getActivity(), socialNetsView, inflater, socialNetsItems);
    }

    protected void populateVideos(Context context, View v, ViewGroup container, ArrayList<Video> videos, boolean sendOtherDrawer) {
        PartUtil.populateVideos(context, v, container, videos, sendOtherDrawer);
    }

    protected void populateSurveys(Context context, View v, ViewGroup container, ArrayList<Survey> surveys, boolean sendOtherDrawer) {
        PartUtil.populateSurveys(context, v, container, surveys, sendOtherDrawer);
    }

    protected void populateSocialMedia(Context context, View v, ViewGroup container, ArrayList<SocialMedia> socialMedias, boolean sendOtherDrawer) {
        PartUtil.populateSocialMedia(context, v, container, socialMedias, sendOtherDrawer);
    }

    protected void populatePages(Context context, View v, ViewGroup container, ArrayList<Page> pages, boolean sendOtherDrawer) {
        PartUtil.populatePages(context, v, container, pages, sendOtherDrawer);
    }

    protected void populateGenericItems(Context context, View v, ViewGroup container, ArrayList<GenericItem> genericItems, boolean sendOtherDrawer) {
        PartUtil.populateGenericItems(context, v, container, genericItems, sendOtherDrawer);
    }

    protected void populateTags(View v, ArrayList<TagMenuAdapter.TagMenuAdapterInterface> tags) {
        // A null or empty list returns early, leaving the label and tag area untouched.
        if (tags == null || tags.size()==0) return;

        v.findViewById(R.id.widget_tags_label).setVisibility(View.VISIBLE);
        PredicateLayout tagsView = (PredicateLayout)v.findViewById(R.id.tags);
        for (final TagMenuAdapter.TagMenuAdapterInterface tag : tags) {
            // Each chip takes the tag style attribute as its default style and keeps its own tag
            // in the click closure.
            TextView tagView = new TextView(getActivity(), null, R.attr.tag);
            tagView.setText(tag.getName());
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTagClick(tag);
                }
            });
            // Every chip gets layout params of 10 dp by 10 dp, converted to pixels for the current
            // density.
            tagsView.addView(tagView, new ViewGroup.LayoutParams(Tools.dpToPx(getActivity(), 10), Tools.dpToPx(getActivity(), 10)));
        }
    }

    protected void onTagClick(TagMenuAdapter.TagMenuAdapterInterface tag) {
        String sectionType = getSectionType();

        // The active tag is set before the activity starts, stored under this section type.
        valrerenContext.getTagManager().setActiveTag(sectionType, tag.getId());

        // The target activity class comes from the section type, so each subclass's getSectionType
        // decides where a tag click leads.
        Intent i = new Intent(getActivity(), Section.getActivityByType(sectionType));
        i.putExtra("section_type", sectionType);

        // Requires an ValrerenActionBarActivity host; a null section leaves out the section id and
        // the drawer extra.
        Section sectionItem = ((ValrerenActionBarActivity) getActivity()).getSection();
        if (sectionItem != null) {
            i.putExtra("section_id", sectionItem.id);
            if (sectionItem.groupInCategories)
                i.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
        }

        // Forwards this fragment's category id argument, or null if it is absent, under the
        // HomeActivity category key.
        i.putExtra("com.valreren.app.activity.HomeActivity.CATEGORY_ID", getArguments().getString("com.valreren.app.fragment.base.ValrerenBaseFragment.ARG_CATEGORY_ID"));

        // CLEAR_TOP closes any activities above an existing instance of the target in the task
        // instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Empty callback for API task results; subclasses can override it to react.
     */
    public void onTaskFinished(Integer action, Object result, ApiException exception){}
}
