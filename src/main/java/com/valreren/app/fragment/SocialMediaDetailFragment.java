/*
 * Opens a social media entry's URL outside the app instead of showing a layout. The entry is
 * loaded by object id in onCreate. The first time onResume runs, it starts an ACTION_VIEW intent
 * for the entry's URL. Outside tablet mode it then finishes the hosting activity, so that activity
 * does not stay behind the viewer.
 */
package com.valreren.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.model.SocialMedia;

public class SocialMediaDetailFragment extends ValrerenDetailFragment {

	SocialMedia socialMedia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		socialMedia = valrerenContext.getDatabaseManager().getSocialMediaRepository().findOneById(getObjectId());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (firstTimeFragmentCreated) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.url));
			startActivity(browserIntent);
			if (!isTabletMode()) {
				getActivity().finish();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Returning null leaves this fragment with no view at all.
		return null;
	}

	@Override
	protected String getSectionType() {
		return "social media";
	}

	@Override
	protected String getObjectTitle() {
		return socialMedia.name;
	}
}
