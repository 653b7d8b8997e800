/*
 * Password gate that sends the typed text as a global login through the shared apiTaskFragment.
 * The outcome comes back asynchronously through processTaskFinish or processTaskFinishError, keyed
 * by action code 34. On success it opens EventUpdateActivity (the events list when there is no
 * current event) and closes itself; on failure it
 * stays put and shows an invalid-password alert.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.utils.UITools;

public class AppPasswordActivity extends ValrerenActionBarActivity {
	
	EditText password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_app_password);
		
		password = (EditText) findViewById(R.id.password);
	}
	
	
	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}
	
	/**
	 * Takes a View so it can serve as a click handler; nothing is sent when
	 * existsConnectionOrAlertUser returns false.
	 */
	public void login(View view){
		if (existsConnectionOrAlertUser())
			apiTaskFragment.globalLogin(this.password.getText().toString());
	}
	
	@Override
	protected void processTaskFinish(Integer action, Object object) {
		switch (action) {

			// global login
			case 34:
				// With no current event (multi-event app) the events list opens, as after a login.
				Intent intent = new Intent(this, valrerenContext.getCurrentAppEvent() != null ? EventUpdateActivity.class : AllEventsActivity.class);
				startActivity(intent);
				// Finishing removes the password screen from the back stack, so Back from the next
				// screen does not return here.
				finish();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void processTaskFinishError(Integer action, Object object, 
			ApiException error) {
		switch (action) {
		// global login
		case 34:
			// The activity stays open, so the user can correct the password and call login again.
			UITools.alertUser(this, this.getString(R.string.user_password_invalid), Boolean.valueOf(true), null, null);
			break;
			
		default:
			break;
		}
	}
	
}
