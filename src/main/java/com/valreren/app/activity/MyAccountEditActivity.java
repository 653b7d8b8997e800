/*
 * Edits the signed-in attendee's profile on top of the photo-capable base activity. onCreate
 * relabels the inputs from the app's attendee form fields, fills them from the attendee, and
 * builds two lists: inputs that must not be empty and inputs that must look like web addresses.
 * Typed text survives recreation through the Bundle keys. Saving checks connectivity and isValid,
 * then sends a Register built from the inputs through apiTaskFragment.profileUpdate. When the task
 * with key 15 succeeds, the stored attendee and username are replaced, the user is saved and the
 * screen closes.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.photo.ValrerenPhotoActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeFormField;
import com.valreren.app.model.User;
import com.valreren.app.profile.Register;
import com.valreren.app.ui.widget.FontTextView;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.UITools;

import java.util.ArrayList;

public class MyAccountEditActivity extends ValrerenPhotoActivity {
    /**
     * Captured at construction; the initial input values and the restore fallbacks all come from
     * this attendee.
     */
    User user = valrerenContext.getUserManager().getUser();
    Attendee attendee = user.getAttendee();
    
    /**
     * Inputs that isValid rejects when their text has zero length; filled in onCreate.
     */
    ArrayList<EditText> required = new ArrayList<EditText>();
    /**
     * Inputs that must be empty or match Patterns.WEB_URL when saving.
     */
    ArrayList<EditText> validWeb = new ArrayList<EditText>();
    
    ImageView photo;
    
    EditText name, company, title, bio, web, socialNetTwitter, socialNetLinkedin, socialNetFacebook, socialNetGooglePlus, socialNetYoutube, socialNetOther;
    
    FontTextView nameLabel, companyLabel, titleLabel, bioLabel, urlLabel, twitterLabel, linkedinLabel, facebookLabel, googleplusLabel, youtubeLabel, otherSocialLabel;

    /**
     * Bundle keys for the text of each input, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_COMPANY = "KEY_COMPANY";
    private static final String KEY_BIO = "KEY_BIO";
    private static final String KEY_EMAIL = "KEY_EMAIL";
    private static final String KEY_WEB = "KEY_WEB";
    private static final String KEY_SOCIAL_NET_TWITTER = "KEY_SOCIAL_NET_TWITTER";
    private static final String KEY_SOCIAL_NET_LINKEDIN = "KEY_SOCIAL_NET_LINKEDIN";
    private static final String KEY_SOCIAL_NET_FACEBOOK = "KEY_SOCIAL_NET_FACEBOOK";
    private static final String KEY_SOCIAL_NET_GOOGLE_PLUS = "KEY_SOCIAL_NET_GOOGLE_PLUS";
    private static final String KEY_SOCIAL_NET_YOUTUBE = "KEY_SOCIAL_NET_YOUTUBE";
    private static final String KEY_SOCIAL_NET_OTHER = "KEY_SOCIAL_NET_OTHER";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.save:
            // The && short-circuits, so with no connection isValid does not run and no field
            // errors are shown. The item is consumed either way, even when nothing is sent.
            if ( existsConnectionOrAlertUser() && isValid() ) {
                apiTaskFragment.profileUpdate(getProfileObject());
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_edit);
        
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
        
        // With no form fields the labels keep their layout text. Unknown field names are skipped,
        // and a repeated name leaves the last title on its label.
        AttendeeFormField[] fields = valrerenContext.getApp().getAttendeeFormFields();
        if ( fields != null ) {
            for (AttendeeFormField attendeeFormField : fields) {
                if ( attendeeFormField.field_name.equals("name") ) {
                    nameLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("company") ) {
                    companyLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("title") ) {
                    titleLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("bio") ) {
                    bioLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("url") ) {
                    urlLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("twitter") ) {
                    twitterLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("linkedin") ) {
                    linkedinLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("facebook") ) {
                    facebookLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("google_plus") ) {
                    googleplusLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("youtube") ) {
                    youtubeLabel.setText(attendeeFormField.title);
                } else if ( attendeeFormField.field_name.equals("other") ) {
                    otherSocialLabel.setText(attendeeFormField.title);
                }
            }
        }
        
        photo = (ImageView) findViewById(R.id.photo);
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

        // The list-size photo is downloaded only when listUncropped is non-null; otherwise the
        // ImageView keeps its layout image.
        if ( attendee.getPhotoObject().listUncropped != null ) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(attendee.getPhotoObject().list, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        }
        // On recreation, onRestoreInstanceState runs after onCreate and overwrites these values
        // with the saved text.
        name.setText(attendee.name);
        company.setText(attendee.company);
        title.setText(attendee.title);
        bio.setText(attendee.bio);
        web.setText(attendee.url);
        socialNetTwitter.setText(attendee.getSocialNetTwitter());
        socialNetLinkedin.setText(attendee.getSocialNetLInkedin());
        socialNetFacebook.setText(attendee.getSocialNetFacebook());
        socialNetGooglePlus.setText(attendee.getSocialNetGooglePlus());
        socialNetYoutube.setText(attendee.getSocialNetYoutube());
        socialNetOther.setText(attendee.getSocialNetOther());
        
        // Only fields flagged required mark their label and join the required list. Without form
        // fields, name and title are required by default. With form fields but none flagged,
        // nothing is required.
        if ( fields != null ) {
            for (AttendeeFormField attendeeFormField : fields) {
                if ( attendeeFormField.required ) {
                    if ( attendeeFormField.field_name.equals("name") ) {
                        nameLabel.setRequired(true);
                        required.add(name);
                    } else if ( attendeeFormField.field_name.equals("company") ) {
                        companyLabel.setRequired(true);
                        required.add(company);
                    } else if ( attendeeFormField.field_name.equals("title") ) {
                        titleLabel.setRequired(true);
                        required.add(title);
                    } else if ( attendeeFormField.field_name.equals("bio") ) {
                        bioLabel.setRequired(true);
                        required.add(bio);
                    } else if ( attendeeFormField.field_name.equals("url") ) {
                        urlLabel.setRequired(true);
                        required.add(web);
                    } else if ( attendeeFormField.field_name.equals("twitter") ) {
                        twitterLabel.setRequired(true);
                        required.add(socialNetTwitter);
                    } else if ( attendeeFormField.field_name.equals("linkedin") ) {
                        linkedinLabel.setRequired(true);
                        required.add(socialNetLinkedin);
                    } else if ( attendeeFormField.field_name.equals("facebook") ) {
                        facebookLabel.setRequired(true);
                        required.add(socialNetFacebook);
                    } else if ( attendeeFormField.field_name.equals("google_plus") ) {
                        googleplusLabel.setRequired(true);
                        required.add(socialNetGooglePlus);
                    } else if ( attendeeFormField.field_name.equals("youtube") ) {
                        youtubeLabel.setRequired(true);
                        required.add(socialNetYoutube);
                    } else if ( attendeeFormField.field_name.equals("other") ) {
                        otherSocialLabel.setRequired(true);
                        required.add(socialNetOther);
                    }
                }
            }
        } else {
            required.add(name);
            required.add(title);
        }        
        
        // Every social input is checked as a web address, not as a bare user name.
        validWeb.add(web);
        validWeb.add(socialNetTwitter);
        validWeb.add(socialNetLinkedin);
        validWeb.add(socialNetYoutube);
        validWeb.add(socialNetGooglePlus);
        validWeb.add(socialNetFacebook);
        validWeb.add(socialNetOther);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The attendee value is used only when the key is missing; onSaveInstanceState always
        // writes every key, so normally the saved text wins, even when it is empty.
        name.setText(savedInstanceState.getString(KEY_NAME, attendee.name));
        company.setText(savedInstanceState.getString(KEY_COMPANY, attendee.company));
        title.setText(savedInstanceState.getString(KEY_TITLE, attendee.title));
        bio.setText(savedInstanceState.getString(KEY_BIO, attendee.bio));
        web.setText(savedInstanceState.getString(KEY_WEB, attendee.url));
        socialNetTwitter.setText(savedInstanceState.getString(KEY_SOCIAL_NET_TWITTER, attendee.getSocialNetTwitter()));
        socialNetLinkedin.setText(savedInstanceState.getString(KEY_SOCIAL_NET_LINKEDIN, attendee.getSocialNetLInkedin()));
        socialNetFacebook.setText(savedInstanceState.getString(KEY_SOCIAL_NET_FACEBOOK, attendee.getSocialNetFacebook()));
        socialNetGooglePlus.setText(savedInstanceState.getString(KEY_SOCIAL_NET_GOOGLE_PLUS, attendee.getSocialNetGooglePlus()));
        socialNetYoutube.setText(savedInstanceState.getString(KEY_SOCIAL_NET_YOUTUBE, attendee.getSocialNetYoutube()));
        socialNetOther.setText(savedInstanceState.getString(KEY_SOCIAL_NET_OTHER, attendee.getSocialNetOther()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getText().toString() is never null, so an empty input is saved as "" rather than
        // dropped.
        outState.putString(KEY_NAME, name.getText().toString());
        outState.putString(KEY_TITLE, title.getText().toString());
        outState.putString(KEY_COMPANY, company.getText().toString());
        outState.putString(KEY_BIO, bio.getText().toString());
        outState.putString(KEY_WEB, web.getText().toString());
        outState.putString(KEY_SOCIAL_NET_TWITTER, socialNetTwitter.getText().toString());
        outState.putString(KEY_SOCIAL_NET_LINKEDIN, socialNetLinkedin.getText().toString());
        outState.putString(KEY_SOCIAL_NET_FACEBOOK, socialNetFacebook.getText().toString());
        outState.putString(KEY_SOCIAL_NET_GOOGLE_PLUS, socialNetGooglePlus.getText().toString());
        outState.putString(KEY_SOCIAL_NET_YOUTUBE, socialNetYoutube.getText().toString());
        outState.putString(KEY_SOCIAL_NET_OTHER, socialNetOther.getText().toString());
    }
    
    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinishError(Integer key, Object result, ApiException e) {
        // Errors are shown only when the exception asks for it; otherwise a failed save gives no
        // message and the form stays open.
        if ( e.mustAlertUser() ) {
            UITools.alertUser(this, e.getMessage(), false, null, null);
        }
    }

    @Override
    protected void processTaskFinish(Integer key, Object result) {
        switch ( key ) {
            // profile update
            case 15:
                // The update is stored in this order: the attendee is replaced, the username
                // becomes the returned email, and then saveUser persists both. Only after that is
                // the file released and the screen finished.
                UpdateProfileEvent updateProfileEvent = (UpdateProfileEvent) result;
                user.setAttendee(updateProfileEvent.getAttendee());
                user.setUsername(updateProfileEvent.getAttendee().email);
                valrerenContext.getUserManager().saveUser(user);
                // Uses the application context for the alert because finish() follows right after.
                UITools.alertUser(getApplicationContext(), getString(R.string.account_updated), false, null, null);
                updateProfileEvent.deleteFile();
                finish();
                break;
        }
    }

    @Override
    protected ImageView getPhotoImageView() {
        return photo;
    }
    
    /**
     * The form has no email input, so the current username is sent as the email. The photo comes
     * from the base activity's getPhotourl(), and every text field is sent as typed, empty strings
     * included.
     */
    private Register getProfileObject() {
        Register register = new Register();
        register.setEmail(user.getUsername());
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
        register.setPhoto(getPhotourl());
        return register;
    }

    /**
     * Checks every input instead of stopping at the first failure, so all errors are marked at
     * once. For example, an empty required name plus a web value of "my site" sets errors on both
     * and returns false.
     */
    private boolean isValid() {
        boolean isValid = true;
        for (EditText editText : required) {
            // Only zero-length text counts as missing; a value of spaces passes.
            if ( editText.getText().toString().isEmpty() ) {
                editText.setError(getString(R.string.required));
                isValid = false;
            }
        }
        for (EditText editText : validWeb) {
            if ( editText.getText().toString().equals("http://") ) {
                editText.setText(null);
            }
            
            if ( !editText.getText().toString().isEmpty() && ! Patterns.WEB_URL.matcher(editText.getText().toString()).matches() ) {
                editText.setError(getString(R.string.url_error));
                isValid = false;
            }
        }
        return isValid;
    }

}
