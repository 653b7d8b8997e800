/*
 * Composes a new private message to one attendee, whose id arrives as the "id" intent extra. The
 * attendee is loaded from the local database to show name, title and photo; once the photo
 * download finishes, the same image is blurred into a translucent header background. The send
 * button checks that subject and body are not blank, then asks apiTaskFragment to create a thread
 * when a connection exists. When that task finishes with action 14, the form is cleared, a
 * confirmation is shown and the screen closes.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class MessageCreateActivity extends ValrerenActionBarActivity {
    String attendeeId;
    Attendee attendee;
    TextView name;
    TextView title;
    ImageView photo;
    View part_info_container;

    EditText subject;
    EditText body;
    Button sendMessageButton;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_create);
        attendeeId = getIntent().getStringExtra("id");

        // Later lines read attendee fields directly, so the id must exist in the local attendee
        // table.
        attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(attendeeId);

        name = (TextView) findViewById(R.id.part_info_photo_text1);
        title = (TextView) findViewById(R.id.part_info_photo_text2);
        photo = (ImageView) findViewById(R.id.part_info_photo_image1);
        part_info_container = (View) findViewById(R.id.part_info_container);
        name.setText(attendee.name);
        title.setText(attendee.title);

        ViewGroup.LayoutParams params = photo.getLayoutParams();
        // The photo is fixed to a 75 by 75 dp square, converted to pixels for the device density.
        params.height = Tools.dpToPx(this, 75);
        params.width = Tools.dpToPx(this, 75);
        photo.setLayoutParams(params);

        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(attendee.getPhotoObject().detailMediumRect, photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeDetailConfig(),new Runnable() {
            @Override
            public void run() {
                // This callback runs after the download; the blurred background is applied only on
                // API 18 and later, so older versions keep the plain container.
                if (Build.VERSION.SDK_INT >= 18) {
                    if(attendee.getPhotoObject().detailMediumRect != null) {
                        PhotoManager photoManager = valrerenContext.getPhotoManager();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes with the full-colour config at 4 bytes per pixel before
                        // blurring.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmapFromFile = photoManager.getBitmap(attendee.getPhotoObject().detailMediumRect, valrerenContext.getCurrentAppEvent(), options);
                        if(bitmapFromFile != null) {
                            BitmapDrawable background = new BitmapDrawable(getResources(), BitmapTools.blurBitmap(getApplicationContext(), bitmapFromFile));
                            // Alpha 100 of 255 leaves the blurred photo about 39 percent opaque
                            // behind the text.
                            background.setAlpha(100);
                            part_info_container.setBackground(background);
                        }
                    }
                }
            }
        });

        subject = (EditText)findViewById(R.id.subject);
        body = (EditText)findViewById(R.id.body);

        sendMessageButton = (Button) findViewById(R.id.send_button);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked before deciding, so both errors can show at once.
                Boolean errors = false;
                if(subject.getText().toString().trim().equals("")) {
                    subject.setError(getString(R.string.required));
                    errors = true;
                }
                if(body.getText().toString().trim().equals("")) {
                    body.setError(getString(R.string.required));
                    errors = true;
                }
                if(!errors){
                    // Trimming is used only for the emptiness test, so the text is sent as typed;
                    // body goes first to match sendMessage(message, subject).
                    sendMessage(body.getText().toString(),subject.getText().toString());
                }
            }
        });
    }

    private void sendMessage(String message, String subject) {
        // When this check returns false nothing is sent and the form keeps its text.
        if(existsConnectionOrAlertUser()) {
            apiTaskFragment.createThread(valrerenContext.getCurrentAppEvent(), subject, message, attendee);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinishError(Integer action, Object state, ApiException exception) {
        super.processTaskFinishError(action, state, exception);
    }

    @Override
    protected void processTaskFinish(Integer action, Object taskParser) {
        // Only action 14 is handled here; any other finished action is ignored.
        switch (action) {

            // thread created
            case 14:
                subject.setText("");
                body.setText("");
                Tools.systemMessage(this,getString(R.string.message_sent));
                finish();
                break;
        }
    }

}
