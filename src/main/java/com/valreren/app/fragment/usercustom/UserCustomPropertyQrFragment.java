/*
 * Shows a QR image passed in as a Base64 string: onCreateView inflates the layout, decodes the
 * argument to bytes and then to a Bitmap, and sets that bitmap on the image view.
 */
package com.valreren.app.fragment.usercustom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valreren.app.R;

public class UserCustomPropertyQrFragment extends Fragment {
	/**
	 * Argument key for the Base64-encoded image bytes; callers must put the string into the
	 * fragment's arguments under this key before the view is created.
	 */
	public static final String ARG_QR = "com.valreren.app.fragment.usercustom.UserCustomPropertyQrFragment.ARG_QR";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_custom_qr,
				container, false);
		ImageView qrImageView = (ImageView) view.findViewById(R.id.qrImageView);
		String qr = getArguments().getString(ARG_QR);
		byte[] decodedString = Base64.decode(qr, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
		qrImageView.setImageBitmap(decodedByte);
		return view;
	}
}
