/*
 * Shows one communication passed in through the COMMUNICATION extra: the title, subtitle and HTML
 * description fill the header and description parts. When the communication refers to a file, the
 * matching Document is looked up by that id and a download button is shown. Pressing the button
 * starts the download through the task fragment, and processTaskFinish opens that document when
 * action 2 arrives.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.repository.DocumentRepository;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

public class CommunicationDetailActivity extends ValrerenActionBarActivity{

    public static final String COMMUNICATION = "com.valreren.app.activity.CommunicationDetailActivity.COMMUNICATION";
    Communication communication;

    /**
     * Initialized during construction, before onCreate runs.
     */
    DocumentRepository documentRepository = valrerenContext.getDatabaseManager().getDocumentRepository();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_communcation_detail);


        // The caller must supply COMMUNICATION; CommunicationActivity puts it there when a
        // non-category item is tapped.
        communication = (Communication) getIntent().getExtras().getSerializable(COMMUNICATION);
        setTitle(communication.title);

        View v = findViewById(R.id.headerPart);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(communication.title);
        TextView subtitle = (TextView) v.findViewById(R.id.subtitle);
        subtitle.setText(communication.subtitle);


        v = findViewById(R.id.descriptionPart);
        TextView description = (TextView) v.findViewById(R.id.label);
        // The description block's label is hidden so that only the body text shows.
        description.setVisibility(View.GONE);
        description = (TextView) v.findViewById(R.id.text);
        Tools.populateFromHTML(description, communication.description);

        // The button is made visible only when the communication has a file id, and only then is
        // the Document resolved from the local repository.
        if (communication.file != null) {
            downloadButton = findViewById(R.id.button);
            downloadButton.setVisibility(View.VISIBLE);

            document = (Document)ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository().findOneById(communication.file);

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the document resolved in onCreate at click time.
                    getApiTaskFragment().downloadDocument(document.url);
                }
            });
        }

    }

    Document document;
    View downloadButton;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer action, Object api) {

        switch (action) {

            // file download finished
            case 2:
                FileUtils.starActivityFromDocument(this, document);
                break;
        }
    }
}
