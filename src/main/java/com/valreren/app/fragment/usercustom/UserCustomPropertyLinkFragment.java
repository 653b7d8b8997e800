package com.valreren.app.fragment.usercustom;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * Shows the user's link passed in under ARG_LINK; tapping it opens the link.
 */
public class UserCustomPropertyLinkFragment extends Fragment {
	public static final String ARG_LINK = "com.valreren.app.fragment.usercustom.UserCustomPropertyLinkFragment.ARG_LINK";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String link = getArguments().getString(ARG_LINK);
		TextView linkView = new TextView(getActivity());
		int padding = Tools.dpToPx(getActivity(), 16);
		linkView.setPadding(padding, padding, padding, padding);
		linkView.setGravity(Gravity.CENTER);
		linkView.setTextColor(getResources().getColor(R.color.link_color));
		linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		linkView.setText(link);
		linkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (ActivityNotFoundException e) {
					Tools.logMessage("No activity to open " + link);
				}
			}
		});
		return linkView;
	}
}
