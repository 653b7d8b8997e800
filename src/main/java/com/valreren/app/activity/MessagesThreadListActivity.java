/*
 * Lists the user's private message threads and opens the chosen one in MessageListActivity.
 * onResume registers this screen on the event bus, shows the threads already stored locally and,
 * when online, queues a task to load threads from the API; a LoadMessagesThreadEvent then
 * refreshes the list again. onPause unregisters, so events arrive only while the screen is in the
 * foreground. A data-set observer switches between the list and an empty state whose text and icon
 * come from the active section.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.MessageThreadListAdapter;
import com.valreren.app.api.ApiLoadMessagesThreadTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Section;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.squareup.otto.Subscribe;

public class MessagesThreadListActivity extends ValrerenDrawerActivity {
    MessageThreadListAdapter messageThreadListAdapter;
    ListView messageThreadListView;
    MessageThreadManager messageThreadManager = valrerenContext.getMessageThreadManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageThreadListView = (ListView) findViewById(R.id.message_thread_list);
        messageThreadListAdapter = new MessageThreadListAdapter(this);

        final TextView noMessagesWarning = (TextView) findViewById(R.id.no_messages_warning);
        final CustomImageView noitemImage = (CustomImageView) findViewById(R.id.no_items_icon);
        // Runs on every notifyDataSetChanged, so the empty state follows each refresh, including
        // the first one in onResume.
        messageThreadListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (messageThreadListAdapter.getCount() == 0) {
                    noMessagesWarning.setVisibility(View.VISIBLE);
                    noitemImage.setVisibility(View.VISIBLE);
                    getSection();
                    if(section != null) {
                        // Without a non-empty empty_label, the warning keeps its text from the
                        // layout.
                        if (section.empty_label != null && section.empty_label.length() > 0)
                            noMessagesWarning.setText(section.empty_label);
                        // Built-in icons are looked up by name and tinted; any other icon is
                        // loaded from section.iconUrl.
                        if(Section.iconResources.containsKey(section.icon)) {
                            noitemImage.setImageResource(Section.iconResources.get(section.icon));
                            noitemImage.applyColor();
                        }
                        else {
                            BitmapCacheTask btb = new BitmapCacheTask(getBaseContext(), noitemImage, section.iconUrl, valrerenContext.getCurrentAppEvent().id);
                            // An uncached icon is fetched on the shared thread pool and is not
                            // tinted here; the tinting below applies only to an icon already
                            // cached.
                            if (!btb.isCached()) {
                                btb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if(section.hasIconUrl() && section.hasColored()) {
                                Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                            }
                            else {
                                if (valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED") && !section.icon.equals("icon_type_custom")) {
                                    Tools.applyColor(noitemImage, getResources().getColor(R.color.dashBoardMenuItemColor));
                                }
                            }
                        }
                    }
                } else {
                    noMessagesWarning.setVisibility(View.GONE);
                    noitemImage.setVisibility(View.GONE);
                }
            }
        });
        messageThreadListView.setAdapter(messageThreadListAdapter);
        messageThreadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MessageThread item = (MessageThread) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(MessagesThreadListActivity.this, MessageListActivity.class);
                // Passes the section id so the thread screen gets the same section when one is
                // set.
                if(getSection() != null) {
                    intent.putExtra("section_id", getSection().id);
                }
                intent.putExtra(MessageListActivity.THREAD_ID, item.id);
                startActivity(intent);
            }
        });

        Notification.removeExtras(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        register(this);
        updateMessageThreadList();

       // Stored threads are shown first; the network load runs only when a connection exists.
       if (Tools.existConnection(this)) {
            loadMessagesThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(this);
    }

    private void loadMessagesThread() {
        // The task is queued and then launched; onTaskFinished below does nothing, so the list is
        // refreshed only by onLoadMessagesThreadEvent.
        managerTask.addTask(new ApiLoadMessagesThreadTask(null));
        managerTask.launch();

    }

    private void updateMessageThreadList() {
        messageThreadListAdapter.setItems(messageThreadManager.getAllMessageThreads());
        messageThreadListAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_messages_thread_list;
    }

    @Subscribe
    public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
        updateMessageThreadList();
        Tools.debugMessage(getApplicationContext(),"update messages");
    }

    @Override
    public void onTaskFinished(Integer action, Object taskParser, ApiException exception) {

    }

    @Override
    protected Section getFakeSectionActive() {
        return valrerenContext.getSectionManager().getPrivateMessagesSection();
    }
}
