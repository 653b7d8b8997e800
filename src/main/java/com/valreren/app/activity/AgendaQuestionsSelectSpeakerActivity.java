/*
 * Shows the speakers of the agenda item passed in the intent, read from the local database through
 * a cursor. The question and name the caller put in the intent are sent to the speaker the user
 * confirms, or to no particular speaker through the all-speakers button. Each choice goes through
 * a confirmation dialog before apiTaskFragment.sendAgendaQuestion runs. When the send result
 * arrives under code 29, the server's message goes back to the caller as RESULT_OK data and the
 * screen closes. An error whose exception asks for an alert closes the screen once the alert is
 * dismissed.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.SpeakerListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.filter.Filter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Speaker;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.utils.UITools;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;

public class AgendaQuestionsSelectSpeakerActivity extends ValrerenActionBarActivity {

    /**
     * Extra keys: the agenda item, question and full name are read from the starting intent, and
     * RESPONSE_MESSAGE names the extra of the result intent set in processTaskFinish.
     */
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_AGENDA_ITEM";
    public static final String RESPONSE_MESSAGE = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.RESPONSE_MESSAGE";
    public static final String ARG_QUESTION = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_QUESTION";
    public static final String ARG_FULLNAME = "com.valreren.app.activity.AgendaQuestionsSelectSpeakerActivity.ARG_FULLNAME";
    AppEvent currentEvent;
    Cursor cursor;
    SpeakerListAdapter speakerListAdapter;
    ListView speakerListView;
    AgendaItem agendaItem;
    View toAllSpeakersButton;

    /**
     * The current event is read when the activity object is constructed, before onCreate, and is
     * the event every question from this screen is sent for.
     */
    public AgendaQuestionsSelectSpeakerActivity() {
        super();
        currentEvent = valrerenContext.getCurrentAppEvent();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_speaker);
        setContentView(R.layout.activity_agenda_questions_select_speaker);
        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        speakerListView = (ListView) findViewById(R.id.speakerList);

        // cursor is still unassigned here, so the adapter starts empty; updateList at the end of
        // onCreate gives it the speaker rows.
        speakerListAdapter = new SpeakerListAdapter(this, cursor, 0, false, null);

        speakerListView.setAdapter(speakerListAdapter);
        speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter hands back a Speaker for the tapped row and its name becomes the
                // dialog text; only the first listener sends, while the second just lets the
                // dialog close.
                final Speaker speaker = (Speaker) parent.getItemAtPosition(position);

                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this,
                        speaker.name, true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, speaker,
                                        getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                            }
                        },new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },getString(R.string.ok));
            }
        });
        toAllSpeakersButton = findViewById(R.id.to_all_speakers_button);
        toAllSpeakersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.alertUser(AgendaQuestionsSelectSpeakerActivity.this,
                        getString(R.string.to_all_speakers), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null speaker addresses the question to none of the speakers in
                        // particular; name and question are read from the intent at the moment of
                        // confirming.
                        apiTaskFragment.sendAgendaQuestion(currentEvent, agendaItem, null,
                                getIntent().getStringExtra(ARG_FULLNAME), getIntent().getStringExtra(ARG_QUESTION));
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },getString(R.string.ok));
            }
        });

        updateList();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor the adapter holds.
        speakerListAdapter.changeCursor(null);
        super.onDestroy();
    }

    public void updateList(){
        // Only the single-argument applyFilter does work: it adds an AND on _id being one of the
        // agenda item's speaker ids, so the list holds just this session's speakers.
        final Filter idFilter = new Filter() {
            @Override
            public void applyFilter(Where where) throws SQLException{
                where.and().in("_id" , agendaItem.getSpeakersIds());

            }

            @Override
            public void applyFilter(QueryBuilder query, Where where) throws SQLException {

            }

            @Override
            public String getValue(){
                return null;
            }
    };

        // The filter goes into a map under "id_filters" and the query is scoped to the current
        // event's id; changeCursor swaps in the new cursor and closes the one it held.
        speakerListAdapter.changeCursor(valrerenContext.getDatabaseManager().getSpeakerRepository().
                getAllByFilterCursor(valrerenContext.getCurrentAppEvent().id,
                        new HashMap<String, Filter>(){{put("id_filters",idFilter); }}));
    }

    @Override
    protected void processTaskFinish(Integer actionCode, Object data) {
        super.processTaskFinish(actionCode,data);

        switch (actionCode){
            case 29:
                // The result is read as a SendAgendaQuestionParser; its message becomes the
                // RESPONSE_MESSAGE extra that AgendaQuestionsSendActivity shows in
                // onActivityResult.
                SendAgendaQuestionParser sendAgendaQuestionParser = (SendAgendaQuestionParser) data;
                Intent sendQuestionIntent = new Intent();
                sendQuestionIntent.putExtra(RESPONSE_MESSAGE, sendAgendaQuestionParser.getMessage());
                setResult(RESULT_OK, sendQuestionIntent);
                finish();
                break;
        }
    }

    @Override
    protected void processTaskFinishError(Integer actionCode, Object data, ApiException ex) {
        super.processTaskFinishError(actionCode,data,ex);

        // Errors that need no alert leave the screen open. After an alert, OK finishes without
        // setResult, so the caller gets no RESULT_OK and shows nothing.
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
