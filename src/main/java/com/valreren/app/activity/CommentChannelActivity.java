package com.valreren.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiCommentsChannelsTask.ChannelResponse;
import com.valreren.app.api.ApiCommentsChannelsTask.ChannelResponse.Channel;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentChannelActivity extends ValrerenDrawerActivity {

    ListView channelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channelList = (ListView) findViewById(R.id.channelList);
        channelList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Channel channel = (Channel) adapter.getAdapter().getItem(position);
                Intent intent = new Intent(CommentChannelActivity.this, CommentsWallActivity.class);
                intent.putExtra("section_id", getSection().id);
                intent.putExtra("thread_id", channel.id);
                intent.putExtra("thread_title", channel.title);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", false);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiTaskFragment.getCommentsChannelList(valrerenContext.getCurrentAppEvent().id);
    }

    @Override
    protected int getContentViewLayout() {

        return R.layout.activity_comments_channel;
    }

    @Override
    protected void processTaskFinish(Integer action, Object result) {

        switch (action) {

        // comments channel list loaded
        case 38:
            ChannelResponse response = (ChannelResponse) result;
            ChannelAdapter adapter = new ChannelAdapter(this, response.content);
            if (adapter.getCount() == 1) {
                Channel channel = (Channel) adapter.getItem(0);
                Intent intent = new Intent(this, CommentsWallActivity.class);
                intent.putExtra("section_id", getSection().id);
                intent.putExtra("thread_id", channel.id);
                intent.putExtra("thread_title", channel.title);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
                startActivity(intent);
                finish();
            } else {
                channelList.setAdapter(adapter);
            }

            if (valrerenContext.getCurrentAppEvent() != null && valrerenContext.getUserManager().getUser().getLogged()) {
                managerTask.addTask(new ApiCommentsCheckUnreadTask(valrerenContext.getCurrentAppEvent(), valrerenContext.getLastCheckComments(), null));
                managerTask.launch();
            }
            break;

        default:
            break;
        }

    }

    private class ChannelAdapter extends BaseAdapter {
        private final Context context;
        ArrayList<Channel> content;

        public ChannelAdapter(Context context, ArrayList<Channel> content) {
            this.context = context;
            this.content = content;
        }

        @Override
        public int getCount() {
            return content.size();
        }

        @Override
        public Object getItem(int position) {
            return content.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Channel channel = (Channel) getItem(position);

            if (convertView == null) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.unread = (TextView) convertView.findViewById(R.id.unread);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            holder.title.setText(channel.title);

            if (channel.unread == 0) {
                holder.unread.setVisibility(View.GONE);
            } else {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText(String.valueOf(channel.unread));
            }

            holder.image.setImageBitmap(null);

            if (channel.image != null) {
                Picasso.with(context).load(channel.image).into(holder.image);
            }

            return convertView;
        }
    }

    static class ViewHolder {
        TextView title;
        ImageView image;
        TextView unread;
    }

}
