/*
 * Lets the user send a question about an agenda item. The form shows the item, a horizontal list
 * of its speakers from the local database with one entry highlighted, a question field, and a name
 * field only for users who are not logged in. Sending first checks that every required field has
 * text. On a session with more than one speaker, a selected entry with a null id hands name and
 * question to AgendaQuestionsSelectSpeakerActivity and waits for its result. Otherwise the
 * question goes straight to apiTaskFragment, and in both paths the server's message appears in a
 * dialog whose OK closes the form.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SelectableSpeakerAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.PartUtil;
import com.valreren.app.utils.UITools;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class AgendaQuestionsSendActivity extends ValrerenActionBarActivity {
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM";
    /**
     * When this extra holds a speaker id, the selection is fixed to that speaker: its position is
     * highlighted in onCreate and no click listener is set, so the user cannot change it.
     */
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID";
    private static final int SELECT_SPEAKER = 1;
    private static final String BUNDLE_SELECTED_SPEAKER_ID = "BUNDLE_SELECTED_SPEAKER_ID";
    ViewGroup agendaItemContainer;
    boolean userLogged;
    AppEvent currentEvent;
    Button actionButton;
    TextView nameText;
    EditText nameEditText;
    EditText questionEditText;
    AgendaItem agendaItem;
    /**
     * Fields that isValid checks for text; filled in onCreate, with the name field added only for
     * users who are not logged in.
     */
    ArrayList<EditText> required;
    HListView speakerListView;
    /**
     * Position of the highlighted entry in speakerAdapter, not a speaker id; it indexes getItem
     * when sending and is what the saved state keeps.
     */
    private int selectedSpeaker;
    private SelectableSpeakerAdapter speakerAdapter;
    private String blockSpeakerId = null;
    public AgendaQuestionsSendActivity(){
        required = new ArrayList<EditText>();
        // Login state and current event are read once when the activity object is created, so a
        // login change while the form is open does not show or hide the name field.
        userLogged = valrerenContext.getUserManager().getUser().getLogged();
        currentEvent = valrerenContext.getCurrentAppEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SELECTED_SPEAKER_ID,selectedSpeaker);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so speakerAdapter and blockSpeakerId are already set. A
        // blocked speaker was positioned in onCreate, so only a free choice is restored,
        // defaulting to position 0.
        if(blockSpeakerId == null) {
            this.selectedSpeaker = savedInstanceState.getInt(BUNDLE_SELECTED_SPEAKER_ID, 0);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions_send);
        setTitle(R.string.send_question);

        agendaItemContainer = (ViewGroup) findViewById(R.id.agendaItemContainer);
        speakerListView = (HListView) findViewById(R.id.speakerListView);
        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        if(agendaItem != null){
            agendaItemContainer.setVisibility(View.VISIBLE);
            agendaItemContainer.addView(PartUtil.populateAgenda(this, getLayoutInflater(), agendaItemContainer,agendaItem,false));
        }
        Bundle extras = getIntent().getExtras();
        // getString with a default gives null when the extra is missing, which leaves the choice
        // free.
        blockSpeakerId = extras.getString(ARG_BLOCK_SPEAKER_ID,null);
        // Speakers are looked up by the agenda item's speaker ids within the current event, and
        // the result is cast to ArrayList for the adapter.
        ArrayList<Speaker> speakers = (ArrayList<Speaker>) valrerenContext.getDatabaseManager()
                .getSpeakerRepository().findByIds(
                        valrerenContext.getCurrentAppEvent().id,agendaItem.getSpeakersIds(),null);
        speakerAdapter = new SelectableSpeakerAdapter(this, speakers);
        speakerListView.setAdapter(speakerAdapter);
        if(blockSpeakerId == null) {
            speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position becomes both the adapter's highlight and
                    // selectedSpeaker; notifyDataSetChanged redraws the rows so the highlight
                    // moves.
                    SelectableSpeakerAdapter speakerAdapter = ((SelectableSpeakerAdapter) parent.getAdapter());
                    speakerAdapter.setCurrentPosition(position);
                    selectedSpeaker = position;
                    speakerAdapter.notifyDataSetChanged();
                }
            });
        }else {
            // getSpeakerById gives an int position in the adapter, which is then used like a
            // tapped position.
            selectedSpeaker = speakerAdapter.getSpeakerById(blockSpeakerId);
            speakerAdapter.setCurrentPosition(selectedSpeaker);
            speakerListView.setSelection(selectedSpeaker);
        }
        actionButton = (Button) findViewById(R.id.action_button);
        nameText = (TextView) findViewById(R.id.nameLabel);
        nameEditText = (EditText) findViewById(R.id.name);
        questionEditText = (EditText) findViewById(R.id.question);

        if(userLogged){
            nameText.setVisibility(View.GONE);
            nameEditText.setVisibility(View.GONE);
        }

        // Logged-in users get no name field, so only the question is required; for everyone else
        // an empty name with a filled question still fails.
        if(!userLogged){
            required.add(nameEditText);
        }
        required.add(questionEditText);

        actionButton.setText(R.string.send_question);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    Speaker speaker = null;
                    // With no speakers in the list getItem is skipped and speaker stays null, so
                    // the question goes to no particular speaker.
                    int speakerCount = speakerListView.getAdapter().getCount();
                    if (speakerCount > 0) {
                        speaker = (Speaker) speakerListView.getAdapter().getItem(selectedSpeaker);
                    }
                    // The "all speakers" entry of a session with several speakers leads to the
                    // speaker selection, which sends the question and returns the server's message.
                    if (isMultiplesSpeakers() && speaker != null && speaker.id == null) {
                        Intent intent = new Intent(AgendaQuestionsSendActivity.this, AgendaQuestionsSelectSpeakerActivity.class);
                        intent.putExtra(AgendaQuestionsSelectSpeakerActivity.ARG_AGENDA_ITEM, agendaItem);
                        intent.putExtra(AgendaQuestionsSelectSpeakerActivity.ARG_FULLNAME, nameEditText.getText().toString());
                        intent.putExtra(AgendaQuestionsSelectSpeakerActivity.ARG_QUESTION, questionEditText.getText().toString());
                        startActivityForResult(intent, SELECT_SPEAKER);
                        return;
                    }
                        // An entry with a null id counts as no speaker here; with a single speaker
                        // id on the item, such an entry sends with a null speaker instead of
                        // opening the selection. The name field's text is sent even when the field
                        // is hidden.
                        apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, (speaker != null && speaker.id != null) ? speaker : null,
                                            nameEditText.getText().toString(), questionEditText.getText().toString());
                    }
            }
        });
    }
    private boolean isValid(){
        boolean result = true;
        for(EditText editText : required){
            // Only an empty string fails, so whitespace counts as text; the loop does not stop at
            // the first empty field, so every empty required field gets its own error mark.
            if(editText.getText().toString().isEmpty()){
                editText.setError(getString(R.string.required));
                result = false;
            }
        }
        return result;
    }
    private boolean isMultiplesSpeakers() {
        // Counts the item's speaker ids, not the adapter rows: two ids give true, one or none give
        // false.
        return agendaItem.getSpeakersIds().size() > 1;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SELECT_SPEAKER:
                // A cancelled selection, or one that ended in an error alert, arrives without
                // RESULT_OK and leaves the form open with its text.
                if(resultCode == RESULT_OK){
                    String message = data.getStringExtra(AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE);
                    showMessageUser(message);
                }

                break;
        }
    }
    private void showMessageUser(String message) {
        // OK finishes the form; no listener is given for a second button.
        UITools.alertUser(AgendaQuestionsSendActivity.this , message, true
                ,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null, getString(R.string.ok));
    }
    @Override
    protected void processTaskFinish(Integer actionCode, Object data) {
        super.processTaskFinish(actionCode,data);
        switch (actionCode){
            // Code 29 is the result of a direct send; the parser's message is shown and OK closes
            // the form.
            case 29:
                SendAgendaQuestionParser sendAgendaQuestionParser = (SendAgendaQuestionParser) data;
                showMessageUser(sendAgendaQuestionParser.getMessage());
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer actionCode, Object data, ApiException ex) {
        super.processTaskFinishError(actionCode,data,ex);

        // Only exceptions that ask for an alert are shown, and dismissing the alert closes the
        // form; other errors leave it open for another try.
        if (ex!=null && ex.mustAlertUser()) {
            UITools.alertUser(this, ex.getMessage(), true,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            },null,getString(R.string.ok));
        }
    }
}
