/*
 * A progress dialog that shows one of two custom layouts and puts its message and progress on
 * views from that layout. setType must be called before the dialog is created, because onCreate
 * reads the type once to choose the layout. setMessage may be called earlier, because the text is
 * kept and applied in onCreate.
 */
package com.valreren.app.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valreren.app.R;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	TextView messageTextView;
	ProgressBar progressBar;
	private int type;
	private CharSequence message;

	public static final int PROGRESS_DIALOG_TYPE_1=1;
	public static final int PROGRESS_DIALOG_TYPE_2=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any other type sets no custom layout, so the lookups below may find nothing; every later
		// use of these views checks for null.
		switch (type) {
		case PROGRESS_DIALOG_TYPE_1:
			setContentView(R.layout.custom_progressdialog);
			break;
		case PROGRESS_DIALOG_TYPE_2:
			setContentView(R.layout.custom_progressdialog_2);
			break;
		default:
			break;
		}
		messageTextView = (TextView) findViewById(R.id.message);
		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		if (messageTextView != null && message != null) {
			messageTextView.setText(message);
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		this.message = message;
		if (messageTextView != null) {
			messageTextView.setText(message);
		}
	}

	public void setProgress(int totalItems, int actualItem) {
		int progress = 0;
		if (totalItems != 0) {
			// Integer percentage, rounded down: 3 of 8 gives 37, and a total of zero leaves 0.
			progress = actualItem * 100 / totalItems;
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setType(int type) {
		this.type=type;
		
	}


}
