/*
 * Shows message threads, one row per thread, each with the last message date, the recipient's
 * name, the subject and a read or unread bullet. The inherited BaseListAdapter provides the items,
 * context and valrerenContext used here. executeCompare orders two threads by their last message
 * date, newest first. getView inflates a row only when no recycled row is passed in, and otherwise
 * reuses the views kept in the row's tag.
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
import com.valreren.app.model.MessageThread;
import com.valreren.app.utils.Tools;

import java.util.Date;

public class MessageThreadListAdapter extends BaseListAdapter {

	LayoutInflater inflater;

	public MessageThreadListAdapter(Context context) {
		super(context);

		this.inflater = ((Activity) context).getLayoutInflater();

	}

	@Override
	protected int executeCompare(Object o1, Object o2) {
		Date d1 = ((MessageThread) o1).lastMessageDate;
		Date d2 = ((MessageThread) o2).lastMessageDate;

		// The arguments are reversed, so a result below zero means o1 is newer. Example: if o1's
		// date is later than o2's, d2.compareTo(d1) is negative and o1 sorts first.
		return d2.compareTo(d1); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MessageThread messageThread = (MessageThread) getItem(position);

		ViewHolder viewHolder = null;

		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.part_message_thread_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.lastMessageDate = ((TextView) convertView
					.findViewById(R.id.lastMessageDate));
			viewHolder.createdBy = ((TextView) convertView
					.findViewById(R.id.createdBy));
			viewHolder.lastMessage = ((TextView) convertView
					.findViewById(R.id.lastmessage));
			viewHolder.status = ((ImageView) convertView
					.findViewById(R.id.status));
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.lastMessageDate.setText(valrerenContext.getPrettyTime().format(
				messageThread.lastMessageDate));
		// The view named createdBy is filled with the recipient object's name.
		viewHolder.createdBy.setText(messageThread.getRecipientObject().name);
		// The view named lastmessage shows the thread subject.
		viewHolder.lastMessage.setText(messageThread.subject);
		
		// Both branches set the same bullet icon and differ only in tint. The tint is set on every
		// bind because a recycled row keeps the colour of its previous thread.
		if(messageThread.isRead) {
			viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(viewHolder.status, context.getResources().getColor(R.color.color_read));
		} else {
			viewHolder.status.setImageResource(R.drawable.ic_bullet_icon);
			Tools.applyColor(viewHolder.status, context.getResources().getColor(R.color.color_unread));
		}


		return convertView;

	}

	static class ViewHolder {
		TextView lastMessageDate;
		TextView createdBy;
		TextView lastMessage;
		ImageView status;
	}

}
