/*
 * Shows notifications as an unread group followed by a read group, each group under a text header.
 * setItems replaces the incoming list with a flat list of Header objects and notifications, and
 * sets each notification's isRead from the notification manager along the way. getItemViewType
 * tells headers from notifications by their class, and getView inflates and fills the matching
 * layout. Notification rows reuse the message-thread row layout with its date field hidden.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends BaseListAdapter {
	
	LayoutInflater inflater;
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_NOTIFICATION = 1;

	public NotificationListAdapter(Context context) {
		super(context);
		inflater = ((Activity) context).getLayoutInflater();
	}
	
	@Override
	public void setItems(List<?> items) {
		// The stored list is the grouped one, so it holds more entries than the input whenever
		// headers are added.
		groupNotifications(items);
	}
	
	private void groupNotifications(List<?> items) {
		ArrayList<Object> groupedItems = new ArrayList<Object>();

		ArrayList<Object> read = new ArrayList<Object>();
		ArrayList<Object> unread = new ArrayList<Object>();

		for(Object o : items) {

			// Every input item must be a Notification, or the cast fails.
			Notification n = (Notification) o;
			// The read flag is written into the caller's own Notification objects.
			n.isRead = valrerenContext.getNotificationManager().isRead(n);
			
			if(n.isRead) {
				read.add(o);
			} else {
				unread.add(o);
			}
		}
		
		// unread notifications
		if(unread.size() > 0) {
			groupedItems.add(new Header(context.getString(R.string.unread)));
			for(Object o : unread) {
				groupedItems.add(o);
			}
		}

		// read notifications
		if(read.size() > 0) {
			groupedItems.add(new Header(context.getString(R.string.read)));
			for(Object o : read) {
				groupedItems.add(o);
			}
		}

		// Within each group, notifications keep their input order.
		this.items = groupedItems;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		int type = getItemViewType(position);
		
		System.out.println("getView " + position + " " + convertView + " type = " + type);

		// With two view types the list only hands back a recycled view of the same type, so the
		// holder in its tag has the fields this type needs.
		if (convertView == null) {

			holder = new ViewHolder();
			
			switch (type) {
			case TYPE_HEADER:
				convertView = inflater.inflate(R.layout.list_item_notification_header, null);
				
				holder.header = ((TextView) convertView.findViewById(R.id.title));

				break;
				
			case TYPE_NOTIFICATION:
				convertView = inflater.inflate(R.layout.part_message_thread_list_item, null);
				
				holder.title = ((TextView) convertView.findViewById(R.id.createdBy));
				holder.date = ((TextView) convertView.findViewById(R.id.lastmessage));
				holder.status = ((ImageView) convertView.findViewById(R.id.status));
				
				// The thread row's date field is hidden, and the notification date goes into the
				// lastmessage view instead.
				convertView.findViewById(R.id.lastMessageDate).setVisibility(View.GONE);
				break;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		switch(type){
		case TYPE_HEADER: 
			holder.header.setText(((Header) getItem(position)).getTitle());
			break;
			
		default:
			Notification notification = (Notification) getItem(position);
			
			holder.title.setText(((Notification) getItem(position)).title);
			// The pattern gives the full month name, the day, the year and a 24-hour time, where
			// kk runs from 1 to 24.
			holder.date.setText(DateHelper.formatDate(context, notification.dateSend, "MMMM dd, y kk:mm", false));
			
			if(notification.isRead) {
				holder.status.setImageResource(R.drawable.ic_bullet_icon);
				Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_read));
			} else {
				holder.status.setImageResource(R.drawable.ic_bullet_icon);
				Tools.applyColor(holder.status, context.getResources().getColor(R.color.color_unread));
			}
			
			break;
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
	    return getItem(position) instanceof Header ? TYPE_HEADER : TYPE_NOTIFICATION;
	}
	
    /**
     * This count must cover both row types so the list keeps separate recycling pools for headers
     * and notifications.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

	static class ViewHolder {
		
		TextView header;
		
		TextView title;
		TextView date;
		ImageView status;
		
	}

}
