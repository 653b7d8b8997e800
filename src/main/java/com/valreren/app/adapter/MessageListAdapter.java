/*
 * Renders chat messages from a database cursor as bubbles, using a right-hand layout for messages
 * whose sender id equals the signed-in user's attendee id and a left-hand layout for all others.
 * getItemViewType picks the side by parsing a Message at the row's position. newView inflates the
 * matching layout, tints its bubble once and stores the looked-up views in a ViewHolder tag.
 * bindView then fills the text and the sender photo from a freshly parsed Message whenever a row
 * is shown.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Message;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class MessageListAdapter extends CursorAdapter {

	/**
	 * Shared singleton used here for the current user, resources, relative time formatting and
	 * photo settings.
	 */
	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	LayoutInflater inflater;
	private static final int TYPE_OWN = 0;
	private static final int TYPE_OTHER = 1;
	
	public MessageListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		inflater = ((Activity) context).getLayoutInflater();
	}
	
	@Override
    public int getItemViewType(int position) {
		
		// getItem parses a whole Message from the cursor just to read the sender id.
		String attendeeId = getItem(position).getSenderObject().getId();
		String userId = valrerenContext.getUserManager().getUser().getAttendee().getId();
		
		// Example: a sender id of "a1" with a user attendee id of "a1" gives TYPE_OWN (0), and any
		// other sender id gives TYPE_OTHER (1).
		return  ((attendeeId.equals(userId)) ? TYPE_OWN : TYPE_OTHER);
    }

    // own messages and messages from others use different layouts
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();

		// CursorAdapter moves the cursor to the row before calling newView, so this position
		// yields the same type the list uses to choose a recycled view.
		int type = getItemViewType(cursor.getPosition());
		
		View view = null;
		// Only TYPE_OTHER gets the left layout; TYPE_OWN falls to default and gets the right
		// layout.
		switch(type) {
			case TYPE_OTHER :
				view = inflater.inflate(R.layout.message_list_item_left, null);
				break;
				
			default :
				view = inflater.inflate(R.layout.message_list_item_right, null);
				break;
		}

		viewHolder.createdAt = ((TextView) view.findViewById(R.id.createdAt));
		viewHolder.name = ((TextView) view.findViewById(R.id.name));
		viewHolder.body = ((TextView) view.findViewById(R.id.body));
		viewHolder.image = ((ImageView) view.findViewById(R.id.image));
		viewHolder.photo = ((ImageView) view.findViewById(R.id.photo));

		// The defaults are the other-sender bubble, and own messages switch the drawable and the
		// tint together.
		int drawable = R.drawable.bubble_left;
		int color = R.color.bubble_chat_left;
		
		if(type == TYPE_OWN) {
			drawable = R.drawable.bubble_right;
			color = R.color.bubble_chat_right;
		}
		
		Drawable bubble = valrerenContext.getContext().getResources().getDrawable(drawable);
		
		int colorFilter = valrerenContext.getContext().getResources().getColor(color);
		// MULTIPLY multiplies the bubble's pixels by the colour, so the bubble shape keeps its
		// shading and takes on the colour of its side.
		bubble.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);

		viewHolder.body.setBackgroundDrawable(bubble);
		
		int padding = Tools.dpToPx(context, 5);
		// Example: 5 dp gives 10 dp of padding on the left and right, 5 dp on top and 15 dp at the
		// bottom around the message text.
		viewHolder.body.setPadding(padding * 2, padding, padding * 2, padding * 3);

		// The image slot is hidden once here, and bindView never makes it visible again.
		viewHolder.image.setVisibility(View.GONE);
		
		// The tag lets bindView reach the views on recycled rows without calling findViewById
		// again.
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// The cursor is already positioned on the row being bound, so a new Message is parsed for
		// each bind.
		Message message = new Message();
		message.parseFromCursor(cursor);
		
		viewHolder.createdAt.setText(valrerenContext.getPrettyTime().format(message.createdAt));
		viewHolder.name.setText(message.getSenderObject().name);
		viewHolder.body.setText(message.body);
		
		// Only layouts that contain a photo view load the sender's picture.
		if(viewHolder.photo != null) { 
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(message.getSenderObject().getPhotoObject().list, viewHolder.photo,
					valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getMessageListConfig());
		}
	}

    @Override
    public Message getItem(int position) {
    	// super.getItem moves the shared cursor to this position and returns it, so the cursor
    	// stays moved after this call.
    	Cursor cursor = (Cursor) super.getItem(position);
    	Message message = new Message();
    	message.parseFromCursor(cursor);
    	
    	return message;
    }

    static class ViewHolder {
		TextView createdAt;
		TextView name;
		TextView body;
		ImageView image;
		ImageView photo;
	}
    
}
