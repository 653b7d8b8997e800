/*
 * Lists the questions sent for one agenda item and opens the screens to read a question or send a
 * new one. The item arrives serialized in the intent. onResume and pull-to-refresh both ask
 * apiTaskFragment for its questions, and the answer comes back through processTaskFinish, which
 * fills the adapter or shows the empty placeholders. A firstlaunch flag, kept in the saved
 * instance state, makes the send screen open automatically only the first time an empty list is
 * seen.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.AgendaQuestionListAdapter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.parser.AgendaQuestionsParser;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.UITools;

import java.util.Date;
import java.util.List;

public class AgendaQuestionsActivity extends ValrerenActionBarActivity
        implements
        SwipeRefreshLayout.OnRefreshListener {
    public static final String ARG_AGENDA_ITEM = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_AGENDA_ITEM";
    public static final String ARG_BLOCK_SPEAKER_ID = "com.valreren.app.activity.AgendaQuestionsActivity.ARG_BLOCK_SPEAKER_ID";
    /**
     * This is the bundle key for firstlaunch; restoring it stops the send screen from reopening by
     * itself when a configuration change recreates the activity.
     */
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    ListView asksList;
    TextView noItemsMessage;
    CustomImageView noitemImage;
    AgendaQuestionListAdapter agendaQuestionListAdapter;
    AgendaItem agendaItem;
    SwipeRefreshLayout swipeRefreshLayout;
    View sendQuestionButton;
    Boolean firstlaunch = true;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flag defaults to true when the key is absent, matching the field's initial value.
        firstlaunch = savedInstanceState.getBoolean(FIRST_LAUNCH, true);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FIRST_LAUNCH,firstlaunch);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_questions);
        setTitle(R.string.ask_to_the_speaker);
        asksList = (ListView) findViewById(R.id.asksList);
        noItemsMessage = (TextView) findViewById(R.id.no_items_message);
        noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        noItemsMessage.setText(String.format(getString(R.string.no_items_info),
                getString(R.string.ask_to_the_speaker)));

        agendaItem = (AgendaItem) getIntent().getSerializableExtra(ARG_AGENDA_ITEM);
        if (agendaItem != null)
            getSupportActionBar().setSubtitle(agendaItem.title);
        // The adapter gets the agenda item along with the context; its items are set later from
        // the fetched questions.
        agendaQuestionListAdapter = new AgendaQuestionListAdapter(this, agendaItem);
        asksList.setAdapter(agendaQuestionListAdapter);
        sendQuestionButton = (View) findViewById(R.id.send_question_button);

        sendQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSendQuestion();
            }
        });

        asksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AgendaQuestion agendaQuestion = (AgendaQuestion) parent
                        .getItemAtPosition(position);
                // The tapped question is passed whole as a serializable extra, so the detail
                // screen needs no request to load it.
                Intent intent = new Intent(AgendaQuestionsActivity.this,
                        AgendaQuestionDetailActivity.class);
                intent.putExtra(AgendaQuestionDetailActivity.ARG_AGENDA_QUESTION_ITEM,
                        agendaQuestion);
                startActivity(intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(this, swipeRefreshLayout);

    }

    private void goSendQuestion() {

        // Sending is allowed only when the item permits it. If it does not and the end date of the
        // question window has passed, the user is told sending is closed; in any other case the
        // tap does nothing.
        if (this.agendaItem.canSendQuestions()) {
            Intent intent = new Intent(this, AgendaQuestionsSendActivity.class);
            intent.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_AGENDA_ITEM", this.agendaItem);
            // The blocked speaker id is forwarded only when it is present, under the send screen's
            // own key.
            String speakerId = getIntent().getStringExtra(ARG_BLOCK_SPEAKER_ID);
            if (speakerId != null) {
                intent.putExtra("com.valreren.app.activity.AgendaQuestionsSendActivity.ARG_BLOCK_SPEAKER_ID", speakerId);
            }
            startActivity(intent);
        } else if (this.agendaItem.questionsDateTo.compareTo(new Date()) < 0) {
            UITools.alertUser(this,getString(R.string.question_send_closed), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }, null, getString(R.string.ok));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the list reloads after returning from the send or detail
        // screen.
        this.apiTaskFragment.getAgendaQuestions(this.valrerenContext.getCurrentAppEvent(),
                this.agendaItem);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void processTaskFinish(Integer action, Object object) {
        super.processTaskFinish(action, object);
        switch (action) {
            // Action code 28 carries an AgendaQuestionsParser holding the fetched questions.
            case 28:
                AgendaQuestionsParser agendaQuestionsParser = (AgendaQuestionsParser) object;
                List<?> items = agendaQuestionsParser.getAgendaQuestions();
                // Any non-empty result replaces the adapter's items and hides the empty-state
                // message and icon.
                if (items.size() > 0) {
                    agendaQuestionListAdapter.setItems(items);
                    agendaQuestionListAdapter.notifyDataSetChanged();
                    noItemsMessage.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                } else {
                    // With no questions yet, open the send screen once
                    if (this.firstlaunch) {
                        // The flag is cleared before goSendQuestion is called, so later empty
                        // results, including the one after returning from the send screen, leave
                        // the user on the list.
                        this.firstlaunch = false;
                        goSendQuestion();
                    }

                    noItemsMessage.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        initiateRefresh();
    }

    private void initiateRefresh() {
        // The spinner is hidden at once rather than when the result arrives; the new questions
        // still come through processTaskFinish.
        swipeRefreshLayout.setRefreshing(false);
        apiTaskFragment.getAgendaQuestions(valrerenContext.getCurrentAppEvent(),
                this.agendaItem);
    }

}
