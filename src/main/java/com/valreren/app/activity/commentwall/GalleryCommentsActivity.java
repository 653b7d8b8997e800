/*
 * Hosts the gallery view of a comment wall inside the drawer activity shell. When access is
 * granted, it reads the agenda and thread ids from the launching intent. Unless a gallery fragment
 * is already attached, it creates one carrying those ids and the current section id. It then logs
 * a page-view analytics event. Back presses go to the fragment first.
 */
package com.valreren.app.activity.commentwall;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.fragment.GalleryCommentsFragment;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.utils.FlurryTools;

public class GalleryCommentsActivity extends ValrerenDrawerActivity {

	public static final String AGENDA_ID = "com.valreren.app.activity.commentwall.AGENDA_ID";
	public static final String THREAD_ID = "thread_id";

	GalleryCommentsFragment galleryCommentsFragment;

	String agendaId;
	String threadId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (grantedAccess) {
			agendaId = getIntent().getExtras().getString(AGENDA_ID);
			threadId = getIntent().getExtras().getString(THREAD_ID);
			FragmentManager fm = getSupportFragmentManager();

			galleryCommentsFragment = (GalleryCommentsFragment) fm.findFragmentById(R.id.galleryFragment);
			// findFragmentById returns the fragment the FragmentManager restored after a
			// configuration change, so a new one is added only on first creation; adding it
			// unconditionally would stack duplicates.
			if (galleryCommentsFragment == null) {
				galleryCommentsFragment = new GalleryCommentsFragment();

				Bundle arguments = new Bundle();
				arguments.putString("com.valreren.app.fragment.AGENDA_ID", agendaId);
				arguments.putString("com.valreren.app.fragment.THREAD_ID", threadId);
				Section section = getSection();
				if (section != null) {
					arguments.putString("section_id", section.id);
				}
				galleryCommentsFragment.setArguments(arguments);

				fm.beginTransaction().add(R.id.galleryFragment, galleryCommentsFragment).commit();
			}
			// Analytics gets an empty string instead of null. This runs after the fragment
			// arguments were built, so the fragment still receives a null agenda id when the extra
			// was absent.
			if (agendaId == null) {
				agendaId = "";
			}
			AppEvent event = valrerenContext.getCurrentAppEvent();
			FlurryTools.logEvent("Page - gallery", FlurryTools.getParams(agendaId, "comments_wall_gallery", "", event != null ? event.id : null));
		}
	}

	@Override
	protected int getContentViewLayout() { return R.layout.activity_gallery_comments; }

	@Override
	public void onBackPressed() {
		// The fragment decides whether back goes through, and super runs only when backPressed
		// returns true. If no fragment was created because access was denied, back does nothing.
		if (galleryCommentsFragment != null && galleryCommentsFragment.backPressed()) {
			super.onBackPressed();
		}
	}
}
