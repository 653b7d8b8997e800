/*
 * Registration form for a new attendee account. In onCreate, the app's attendee form fields set
 * each label's title and decide which inputs are required; with no field config, a fixed default
 * set is required. Tapping register validates the inputs, optionally routes through a terms-of-use
 * screen, and then sends a Register object through apiTaskFragment. The results come back in
 * processTaskFinish. There, depending on the returned status, the app either logs in with the new
 * credentials or shows a "needs confirmation" dialog. Whether that dialog is pending is kept in
 * the saved instance state, so it reappears after the activity is recreated.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.RegisterEvent;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.widget.FontTextView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class RegisterActivity extends ValrerenPhotoActivity {

    ImageView photo;
    FontTextView emailLabel;
    FontTextView passwordLabel;
    FontTextView repeatPasswordLabel;
    FontTextView nameLabel;
    FontTextView companyLabel;
    FontTextView titleLabel;
    FontTextView bioLabel;
    FontTextView urlLabel;
    FontTextView twitterLabel;
    FontTextView linkedinLabel;
    FontTextView facebookLabel;
    FontTextView googleplusLabel;
    FontTextView youtubeLabel;
    FontTextView otherSocialLabel;
    EditText email;
    EditText password;
    EditText repeatPassword;
    EditText name;
    EditText company;
    EditText title;
    EditText bio;
    EditText web;
    EditText socialNetTwitter;
    EditText socialNetLinkedin;
    EditText socialNetFacebook;
    EditText socialNetGooglePlus;
    EditText socialNetYoutube;
    EditText socialNetOther;
    /**
     * Inputs that must be non-empty; isValid marks each empty one with an error. Filled in
     * onCreate from the form config.
     */
    ArrayList<EditText> required = new ArrayList<>();
    /**
     * Optional inputs that must look like a web URL when they are filled in.
     */
    ArrayList<EditText> validWeb = new ArrayList<>();
    /**
     * True while the account-confirmation dialog is pending. It is saved and restored so onResume
     * can show the dialog again after recreation, and it is cleared when the dialog is dismissed.
     */
    Boolean accountCreatedConfirmMessage = false;
    /**
     * True once this instance has shown the confirmation dialog. Not saved, so a recreated
     * activity shows the dialog again.
     */
    private boolean accountConfirmMessageShown = false;

    private static final String ACCOUNT_CREATE_CONFIRM_MESSAGE = "com.valreren.app.activity.RegisterActivity.ACCOUNT_CREATE_CONFIRM_MESSAGE";

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The restored value overrides the field's default false before onResume checks it.
        if (savedInstanceState != null) {
            accountCreatedConfirmMessage = savedInstanceState.getBoolean(ACCOUNT_CREATE_CONFIRM_MESSAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ACCOUNT_CREATE_CONFIRM_MESSAGE, accountCreatedConfirmMessage);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!valrerenContext.getApp().allowUserRegistration){
            finish();
        }

        setContentView(R.layout.activity_register);

        photo = (ImageView) findViewById(R.id.photo);
        emailLabel = (FontTextView) findViewById(R.id.emailLabel);
        passwordLabel = (FontTextView) findViewById(R.id.passwordLabel);
        repeatPasswordLabel = (FontTextView) findViewById(R.id.repeatPasswordLabel);
        nameLabel = (FontTextView) findViewById(R.id.nameLabel);
        companyLabel = (FontTextView) findViewById(R.id.companyLabel);
        titleLabel = (FontTextView) findViewById(R.id.titleLabel);
        bioLabel = (FontTextView) findViewById(R.id.bioLabel);
        urlLabel = (FontTextView) findViewById(R.id.urlLabel);
        twitterLabel = (FontTextView) findViewById(R.id.twitterLabel);
        linkedinLabel = (FontTextView) findViewById(R.id.linkedinLabel);
        facebookLabel = (FontTextView) findViewById(R.id.facebookLabel);
        googleplusLabel = (FontTextView) findViewById(R.id.googleplusLabel);
        youtubeLabel = (FontTextView) findViewById(R.id.youtubeLabel);
        otherSocialLabel = (FontTextView) findViewById(R.id.otherSocialLabel);

        // Labels are set in a first pass, before the EditTexts are looked up. The required inputs
        // are collected in a second pass further down, once the inputs exist.
        AttendeeFormField[] fields = valrerenContext.getApp().getAttendeeFormFields();

        if (fields != null) {
            for (AttendeeFormField attendeeFormField : fields
                ) {
                // field_name values that match none of these branches are ignored, so they leave
                // the layout's default label text in place.
                if (attendeeFormField.field_name.equals("email")) {
                    emailLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("password")) {
                    passwordLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("name")) {
                    nameLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("company")) {
                    companyLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("title")) {
                    titleLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("bio")) {
                    bioLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("url")) {
                    urlLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("twitter")) {
                    twitterLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("linkedin")) {
                    linkedinLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("facebook")) {
                    facebookLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("google_plus")) {
                    googleplusLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("youtube")) {
                    youtubeLabel.setText(attendeeFormField.title);
                } else if (attendeeFormField.field_name.equals("other")) {
                    otherSocialLabel.setText(attendeeFormField.title);
                }
            }
        }

        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        repeatPassword = (EditText) findViewById(R.id.repeat_password);
        name = (EditText) findViewById(R.id.name);
        company = (EditText) findViewById(R.id.company);
        title = (EditText) findViewById(R.id.title);
        bio = (EditText) findViewById(R.id.bio);
        web = (EditText) findViewById(R.id.web);
        socialNetTwitter = (EditText) findViewById(R.id.social_net_twitter);
        socialNetLinkedin = (EditText) findViewById(R.id.social_net_linkedin);
        socialNetFacebook = (EditText) findViewById(R.id.social_net_facebook);
        socialNetGooglePlus = (EditText) findViewById(R.id.social_net_google_plus);
        socialNetYoutube = (EditText) findViewById(R.id.social_net_youtube);
        socialNetOther = (EditText) findViewById(R.id.social_net_other);


        if (fields != null) {
            for (AttendeeFormField attendeeFormField : fields
                ) {
                if (attendeeFormField.required) {

                    if (attendeeFormField.field_name.equals("email")) {
                        emailLabel.setRequired(true);
                        required.add(email);
                    } else if (attendeeFormField.field_name.equals("password")) {
                        // A required password also requires the repeat field, even though the
                        // config has no separate entry for it.
                        passwordLabel.setRequired(true);
                        repeatPasswordLabel.setRequired(true);
                        required.add(password);
                        required.add(repeatPassword);
                    } else if (attendeeFormField.field_name.equals("name")) {
                        nameLabel.setRequired(true);
                        required.add(name);
                    } else if (attendeeFormField.field_name.equals("company")) {
                        companyLabel.setRequired(true);
                        required.add(company);
                    } else if (attendeeFormField.field_name.equals("title")) {
                        titleLabel.setRequired(true);
                        required.add(title);
                    } else if (attendeeFormField.field_name.equals("bio")) {
                        bioLabel.setRequired(true);
                        required.add(bio);
                    } else if (attendeeFormField.field_name.equals("url")) {
                        urlLabel.setRequired(true);
                        required.add(web);
                    } else if (attendeeFormField.field_name.equals("twitter")) {
                        twitterLabel.setRequired(true);
                        required.add(socialNetTwitter);
                    } else if (attendeeFormField.field_name.equals("linkedin")) {
                        linkedinLabel.setRequired(true);
                        required.add(socialNetLinkedin);
                    } else if (attendeeFormField.field_name.equals("facebook")) {
                        facebookLabel.setRequired(true);
                        required.add(socialNetFacebook);
                    } else if (attendeeFormField.field_name.equals("google_plus")) {
                        googleplusLabel.setRequired(true);
                        required.add(socialNetGooglePlus);
                    } else if (attendeeFormField.field_name.equals("youtube")) {
                        youtubeLabel.setRequired(true);
                        required.add(socialNetYoutube);
                    } else if (attendeeFormField.field_name.equals("other")) {
                        otherSocialLabel.setRequired(true);
                        required.add(socialNetOther);
                    }
                }
            }

        } else {
            // Without any field config, email, both password fields, name and title are required.
            // Company, bio and the links stay optional.
            required.add(email);
            required.add(password);
            required.add(repeatPassword);
            required.add(name);
            required.add(title);
        }

        // URL checks apply to the website and every social link, whether or not those inputs are
        // required.
        validWeb.add(web);
        validWeb.add(socialNetTwitter);
        validWeb.add(socialNetLinkedin);
        validWeb.add(socialNetYoutube);
        validWeb.add(socialNetGooglePlus);
        validWeb.add(socialNetFacebook);
        validWeb.add(socialNetOther);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the dialog again if registration finished with the confirmation status before a
        // recreation, so the user still sees it.
        if (accountCreatedConfirmMessage && !accountConfirmMessageShown) {
            showAccountConfirmMessage();
        }
    }

    @Override
    protected ImageView getPhotoImageView() {
        return photo;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinishError(Integer action, Object object, ApiException e) {
        // Only errors that ask to alert the user produce a dialog; other errors are dropped
        // silently here.
        if (e.mustAlertUser()) {
            UITools.alertUser(this, e.getMessage(), false, null, null);
        }
    }

    @Override
    protected void processTaskFinish(Integer action, Object object) {
        switch (action) {
            // Action 5 opens EventUpdateActivity when a current event is set, or otherwise
            // AllEventsActivity in multi-event mode. When neither holds, this activity stays open.
            case 5:
                if (valrerenContext.getCurrentAppEvent() != null) {
                    Intent intent = new Intent(this, EventUpdateActivity.class);
                    startActivity(intent);
                    finish();
                } else if (valrerenContext.isMultiEvent()) {
                    Intent intent = new Intent(this, AllEventsActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case 6:
                // Action 6 carries a RegisterEvent. Statuses other than 1 and 2 do nothing.
                RegisterEvent registerEvent = (RegisterEvent) object;
                switch (registerEvent.getStatusCode()) {
                    // Status 1 deletes the event's file and then logs in with the username and
                    // password it carries. The outcome of that login comes back through this same
                    // method.
                    case 1:
                        registerEvent.deleteFile();
                        apiTaskFragment.login(registerEvent.getUsername(), registerEvent.getPassword());
                        break;
                    case 2:
                        registerEvent.deleteFile();
                        // The flag is set before the dialog is shown, so the dialog survives a
                        // rotation that happens while it is open.
                        accountCreatedConfirmMessage = true;
                        showAccountConfirmMessage();
                        break;
                }
                break;
        }
    }

    private void showAccountConfirmMessage() {
        accountConfirmMessageShown = true;
        UITools.alertUser(this, getString(R.string.register_needs_confirm), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clearing the flag before finishing stops onResume from showing the dialog again.
                accountCreatedConfirmMessage = false;
                finish();
            }
        }, null);
    }

    public void register(View v) {

        // The keyboard is closed first, so error markers set by isValid are not hidden behind it.
        Tools.closekeyboard(this);

        if (isValid()) {
            if (existsConnectionOrAlertUser()) {
                if (valrerenContext.getApp().hasTermOfUse) {
                    Intent intent = new Intent(this, AcceptTermOfUseActivity.class);
                    // With terms of use enabled, registration continues only from
                    // onActivityResult, and only after a RESULT_OK.
                    startActivityForResult(intent, ACCEPT_TERMS_OF_USE);
                } else {
                    launchRegister();
                }


            }
        }
    }

    static final private int ACCEPT_TERMS_OF_USE = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // Any result other than RESULT_OK abandons registration quietly, leaving the form
            // filled in.
            case ACCEPT_TERMS_OF_USE:
                if (resultCode == RESULT_OK) {
                    launchRegister();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    private void launchRegister() {
        // Connectivity is checked again here because this can run later, after the terms screen
        // returns.
        if (existsConnectionOrAlertUser()) {
            apiTaskFragment.register(getRegisterObject());
        }
    }

    private boolean isValid() {

        boolean result = true;
        // Every check runs, even after one has failed, so all invalid inputs get their error
        // markers in one pass.
        for (EditText editText : required
            ) {
            if (editText.getText().toString().isEmpty()) {
                editText.setError(getString(R.string.required));
                result = false;
            }
        }

        for (EditText editText : validWeb
            ) {
            if (editText.getText().toString().equals("http://")) {
                editText.setText(null);
            }
            if (!editText.getText().toString().isEmpty() && !Patterns.WEB_URL.matcher(editText.getText().toString()).matches()) {
                editText.setError(getString(R.string.url_error));
                result = false;
            }
        }

        // The email must match the email pattern even when it is not configured as required, so an
        // empty email always fails here.
        if (!Patterns.EMAIL_ADDRESS.matcher((this.email.getText().toString())).matches()) {
            this.email.setError(getString(R.string.email_error));
            result = false;
        }

        // A mismatch is reported on the password field, not on the repeat field.
        if (!this.password.getText().toString().equals(this.repeatPassword.getText().toString())) {
            this.password.setError(getString(R.string.password_do_not_match));
            result = false;
        }

        return result;
    }

    /**
     * All inputs are copied as plain text, with empty strings for unfilled ones. The photo comes
     * from the photo base activity's getPhotourl.
     */
    private Register getRegisterObject() {
        Register register = new Register();
        register.setEmail(email.getText().toString());
        register.setPassword(password.getText().toString());
        register.setRepeatPassword(repeatPassword.getText().toString());
        register.setName(name.getText().toString());
        register.setCompany(company.getText().toString());
        register.setTitle(title.getText().toString());
        register.setBio(bio.getText().toString());
        register.setWeb(web.getText().toString());
        register.setSocialNetTwitter(socialNetTwitter.getText().toString());
        register.setSocialNetLinkedin(socialNetLinkedin.getText().toString());
        register.setSocialNetFacebook(socialNetFacebook.getText().toString());
        register.setSocialNetGooglePlus(socialNetGooglePlus.getText().toString());
        register.setSocialNetYoutube(socialNetYoutube.getText().toString());
        register.setSocialNetOther(socialNetOther.getText().toString());
        register.setPhoto(this.getPhotourl());
        return register;
    }
}
