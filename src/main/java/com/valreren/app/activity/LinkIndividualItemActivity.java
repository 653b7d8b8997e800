/*
 * Forwards a link section to the detail screen of the item it points at, then closes itself. On
 * each resume the link subtype picks the detail activity, which receives the linked item id, the
 * section id and a drawer flag. The activity finishes whether or not a subtype matched.
 */
package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Section;

public class LinkIndividualItemActivity extends ValrerenActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();

        Class<?> activityClass = null;
        Section section = getSection();
        // Subtypes are compared as exact, case-sensitive strings, including the space in "social
        // media"; once a class is chosen, the later checks are skipped.
        Section.LinkItemData linkItemData = section.getlinkItemData();
        if (linkItemData.subtype.equals("agenda")) {
            activityClass = AgendaDetailActivity.class;
        }

        //Speakers
        if (activityClass == null && linkItemData.subtype.equals("speakers")) {
            activityClass = SpeakerDetailActivity.class;
        }

        //exhibitors
        if (activityClass == null && linkItemData.subtype.equals("exhibitor")) {
            activityClass = ExhibitorDetailActivity.class;
        }

        //documentation
        if (activityClass == null && linkItemData.subtype.equals("documentation")) {
            activityClass = DocumentDetailActivity.class;
        }

        //Videos
        if (activityClass == null && linkItemData.subtype.equals("videos")) {
            activityClass = VideoDetailActivity.class;
        }

        //Map
        if (activityClass == null && linkItemData.subtype.equals("maps")) {
            activityClass = MapsDetailActivity.class;
        }

        //Social media
        if (activityClass == null && linkItemData.subtype.equals("social media")) {
            activityClass = SocialMediaDetailActivity.class;
        }

        //Sponsors
        if (activityClass == null && linkItemData.subtype.equals("sponsors")) {
            activityClass = SponsorDetailActivity.class;
        }

        if (activityClass != null) {
            Intent intent = new Intent(this, activityClass);
            intent.putExtra("id", linkItemData.id);
            intent.putExtra("section_id", section.id);
            intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
            startActivity(intent);
        }
        // Finishing here removes this activity from the back stack, so Back from the detail screen
        // skips it; an unknown subtype simply closes it.
        finish();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }
}
