/*
 * Shows one message thread, identified by the THREAD_ID extra, as a list of messages read from the
 * local database through MessageThreadManager and scrolled to the newest. onResume refreshes the
 * cursor and asks the API to mark an unread thread as read. The send button posts a reply only
 * when the user's attendee may continue threads. Both API results handled, actions 12 and 13,
 * store the returned thread and reload the list. Tapping a message opens the sender's detail
 * screen, first saving the sender to the local attendee table when it is not there yet.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.adapter.MessageListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Message;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.User;
import com.valreren.app.parser.MessageThreadParser;
import com.valreren.app.repository.MessageThreadRepository;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class MessageListActivity extends ValrerenActionBarActivity {
    public final static String THREAD_ID = "thread_id";
    String messageThreadId;
    MessageThread messageThread;
    ListView messageListView;
    MessageListAdapter messageListAdapter;
    Button newMessageButton;
    EditText newMessageTextEdit;
    /**
     * Field initialisers use valrerenContext, so it must already be set when this activity is
     * constructed.
     */
    MessageThreadRepository messageThreadRepository = valrerenContext.getDatabaseManager().getMessageThreadRepository();
    MessageThreadManager messageThreadManager = valrerenContext.getMessageThreadManager();
    Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages_list);
        messageThreadId = getIntent().getStringExtra(THREAD_ID);
        messageThread = (MessageThread) messageThreadRepository.findOneById(messageThreadId);
        // The title is the thread recipient's name, so the thread must exist locally.
        setTitle(messageThread.getRecipientObject().name);

        messageListView = (ListView) findViewById(R.id.message_list);
        messageListView.setDivider(null);
        messageListView.setDividerHeight(0);
        // cursor is still null here; onResume loads the first real cursor.
        messageListAdapter = new MessageListAdapter(this,cursor,0);
        messageListView.setAdapter(messageListAdapter);


        newMessageButton = (Button) findViewById(R.id.new_message_button);
        newMessageTextEdit = (EditText) findViewById(R.id.new_message_text_edit);
        newMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User u = valrerenContext.getUserManager().getUser();

                // Users not allowed to continue threads get an alert instead, and nothing is sent.
                if(u.getAttendee().canContinueThreadInMessages) {
                    String msg = newMessageTextEdit.getText().toString();
                    // Blank or whitespace-only input is ignored and stays in the field.
                    if(!msg.trim().equals("")) {
                        apiTaskFragment.sendMessage(valrerenContext.getCurrentAppEvent(),msg, messageThread);
                        // The keyboard is closed and the field cleared right after the send is
                        // queued; the list is refreshed only when the task result arrives.
                        Tools.closekeyboard(getApplicationContext(), newMessageTextEdit);
                        newMessageTextEdit.setText("");
                    }
                }
                else {
                    UITools.alertUser(MessageListActivity.this,getString(R.string.cannot_reply_private_messages),true,null,null);
                }
            }
        });

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Message message = (Message) adapterView.getAdapter().getItem(i);
                Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(message.getSenderObject().id);

                if(attendee == null) { // no esta cargado, se cargar en la db y se abre el detalle
                    Gson gson = new Gson();
                    Attendee attendeeModel = new Attendee();
                    // The message keeps its sender as a JSON string; Gson parses it into a map, a
                    // LinkedTreeMap for Map.class, which fills a new Attendee.
                    attendeeModel.parseFromLinkedTreeMap((LinkedTreeMap) gson.fromJson(message.sender, Map.class));
                    // Saving the sender first lets the detail screen look it up by id like any
                    // other attendee.
                    valrerenContext.getDatabaseManager().getAttendeeRepository().create(attendeeModel);
                    goDetailAttendee(attendeeModel.id);
                }
                else { // esta cargado, se abre el detalle
                    goDetailAttendee(attendee.id);
                }
            }
        });
    }
    private void goDetailAttendee(String currentAttendeeId) {
        Intent intent = new Intent(this, AttendeeDetailActivity.class);
        // The section id is added only when this screen has a section.
        if(getSection() != null) {
            intent.putExtra("section_id", getSection().id);
        }
        intent.putExtra("id", currentAttendeeId);
        startActivity(intent);
    }
    private void moveToBottom() {
        // Selecting the last position brings the newest message into view.
        messageListView.setSelection(messageListView.getCount() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up messages stored while the screen was hidden.
        updateMessageList();
        if(!messageThread.isRead) {
            apiTaskFragment.markMessageThreadAsRead(messageThread);
        }
    }

    private void updateMessageList() {
        messageListAdapter.changeCursor(messageThreadManager.getAllMessagesCursor(messageThread.id));
        messageListAdapter.notifyDataSetChanged();
        moveToBottom();
    }

    @Override
    protected void onDestroy() {
        // Passing null makes the adapter close the cursor it currently holds.
        messageListAdapter.changeCursor(null);
        super.onDestroy();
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
        switch (action) {
            // Both results carry the updated thread; it is saved before the list is reloaded from
            // the database.
            case 12:
                MessageThreadParser messageThreadsParser2 = (MessageThreadParser) taskParser;
                messageThreadManager.updateMessageThread(messageThreadsParser2.getMessageThread());
                updateMessageList();
                break;
            case 13:
                MessageThreadParser messageThreadsParser = (MessageThreadParser) taskParser;
                messageThreadManager.updateMessageThread(messageThreadsParser.getMessageThread());
                updateMessageList();
                break;
        }
    }
}
