/*
 * Shows a chat-style list of comments, drawing the logged-in attendee's own comments with the
 * right-hand bubble layout and everyone else's with the left-hand one. New comments arrive through
 * addItem or addItems, which then drop repeated ids and sort again by creation time. Each row
 * shows the author, the body with links made clickable, a relative time, an optional image loaded
 * with Picasso and the author's photo. Tapping an image opens ShowImageActivity. Tapping another
 * author's name or photo opens their attendee detail, but only when both the attendee and an
 * attendees section exist in the local database.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentsListAdapter extends BaseListAdapter {

    /**
     * ListView requires view types to lie between 0 and getViewTypeCount() minus one, so these two
     * values pair with the count of 2 returned below.
     */
    private static final int TYPE_OWN = 0;
    private static final int TYPE_OTHER = 1;
    LayoutInflater inflater;
    /**
     * Target pixel size for attached images, computed once from 100 dp high and 200 dp wide and
     * passed to Picasso's resize on every bind.
     */
    int imagesHeight;
    int imagesWidth;

    /**
     * The context must be an Activity, because its layout inflater is taken by cast; any other
     * Context throws ClassCastException here.
     */
    public CommentsListAdapter(Context context) {
        super(context);
        inflater = ((Activity)context).getLayoutInflater();
        imagesHeight = Tools.dpToPx(context, 100);
        imagesWidth = Tools.dpToPx(context, 200);
    }

    /**
     * A comment is TYPE_OWN when its author id equals the attendee id of the logged-in user, and
     * TYPE_OTHER otherwise; this needs a logged-in user that has an attendee.
     */
    @Override
    public int getItemViewType(int position) {
        Comment com = (Comment) getItem(position);
        return (com.author.getId().equals(valrerenContext.getUserManager().getUser().getAttendee().getId())) ?
                TYPE_OWN : TYPE_OTHER;
    }

    /**
     * With two view types ListView keeps a separate recycle pool for each, so getView only
     * receives a convertView of the same type and the bubble styled at inflation stays correct.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Appends and then runs sort, so duplicate ids are removed and order is restored after each
     * addition; a comment whose id is already present loses to the earlier copy.
     */
    public void addItems(List<?> items) {
        this.items.addAll(items);
        this.sort();
    }
    public void addItem(Comment comment) {
        this.items.add(comment);
        this.sort();
    }

    /**
     * Rebuilds the list keeping only the first comment seen for each id, then calls the base sort.
     * Example: items with ids a, b, a become a, b, and the second a is discarded. The contains
     * check on an ArrayList makes this quadratic in list size.
     */
    @Override
    public void sort() {
        ArrayList<String> added = new ArrayList<>();
        List<Object> finalList = new ArrayList<>();
        for (Object object : this.items) {
            Comment comment = (Comment) object;
            if (!added.contains(comment.id)){
                added.add(comment.id);
                finalList.add(comment);
            }
        }
        this.items =finalList;
        super.sort();
    }

    /**
     * Orders by createdAt ascending, so an older comment compares as less; a null createdAt on
     * either comment throws NullPointerException.
     */
    @Override
    protected int executeCompare(Object item1, Object item2) {
        Date c1 = ((Comment)item1).createdAt;
        Date c2 = ((Comment)item2).createdAt;
        return c1.compareTo(c2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Inflation and bubble styling happen only for new rows; a recycled row reuses the holder
        // stored in its tag and keeps the bubble it already has.
        if (convertView == null) {

            /* Paints the view depending on if it is own comment, or from other user */
            switch (type) {
                case TYPE_OTHER:
                    convertView = inflater.inflate(R.layout.message_list_item_left, null);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.message_list_item_right, null);
                    break;
            }

            holder = new ViewHolder();
            holder.message = (TextView) convertView.findViewById(R.id.body);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.bodyContainer = (ViewGroup) convertView.findViewById(R.id.containerBody);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.timeAgo = (TextView) convertView.findViewById(R.id.createdAt);

            /* Picks the bubble and its color depending on the message type */
            int bubble = R.drawable.bubble_left;
            int color = R.color.bubble_chat_left;

            if (type == TYPE_OWN) {
                bubble = R.drawable.bubble_right;
                color = R.color.bubble_chat_right;
            }

            /* Set the background depending on the message type */
            Drawable bubbleDrawable = valrerenContext.getContext().getResources().getDrawable(bubble);
            int bubbleColor = valrerenContext.getContext().getResources().getColor(color);
            // MULTIPLY tints the bubble shape with the chosen colour and keeps its transparent
            // areas transparent.
            bubbleDrawable.setColorFilter(bubbleColor, PorterDuff.Mode.MULTIPLY);
            holder.bodyContainer.setBackgroundDrawable(bubbleDrawable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Comment comment = (Comment) getItem(position);

        /* Set the user name, message text and time ago */
        holder.message.setText(comment.body);
        holder.name.setText(comment.author.name);
        holder.timeAgo.setText(valrerenContext.getPrettyTime().format(comment.createdAt));
        // Each listener stores the position and reads the comment again when tapped; a new
        // listener is set on every bind so a recycled row never points at its old position.
        holder.photo.setOnClickListener(new CommentListClickListener(position));
        holder.name.setOnClickListener(new CommentListClickListener(position));

        /* In case the message has an image */
        if (comment.hasImage()) {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(comment.getImageObject().real)
                    .centerCrop().resize(imagesWidth, imagesHeight)
                    .placeholder(R.drawable.ic_no_image).into(holder.image);

            /* Show the image on click on imageview */
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image URL, the body and the creation time in epoch milliseconds go to
                    // ShowImageActivity as extras.
                    Intent intent = new Intent(context, ShowImageActivity.class);
                    intent.putExtra("url", comment.getImageObject().real);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT", comment.body);
                    intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP",
                            comment.createdAt.getTime());
                    intent.putExtra("com.valreren.app.activity.METHOD", 1);
                    context.startActivity(intent);
                }
            });

            /* If the view has image, we have to re-paint the message bubble in order to adapt it */
            ViewGroup.LayoutParams params = holder.bodyContainer.getLayoutParams();
            // The bubble is fixed at 200 dp wide, the same width as the image, and gets tighter
            // padding than in the text-only case.
            params.width = Tools.dpToPx(context, 200);
            holder.bodyContainer.setPadding(
                    Tools.dpToPx(context, 5),
                    Tools.dpToPx(context, 3),
                    Tools.dpToPx(context, 5),
                    Tools.dpToPx(context, 10)
            );
            holder.bodyContainer.setLayoutParams(params);
        }

        /* If the view does not have any image, we hide the view */
        else {
            holder.image.setVisibility(View.GONE);
            // Both branches set width and padding because a recycled row may still carry the
            // values from the other branch.
            ViewGroup.LayoutParams params = holder.bodyContainer.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.bodyContainer.setLayoutParams(params);
            holder.bodyContainer.setPadding(
                    Tools.dpToPx(context, 8),
                    Tools.dpToPx(context, 5),
                    Tools.dpToPx(context, 8),
                    Tools.dpToPx(context, 13)
            );
        }

        /* Adapt some properties of the message */
        if (comment.body != null && comment.body.length() > 0) {
            holder.message.setVisibility(View.VISIBLE);
            // Linkify runs after setText, so it scans the text of the current comment.
            Linkify.addLinks(holder.message, Linkify.ALL);
        } else {
            // A null or empty body hides the text view, so an image-only comment shows no blank
            // text line.
            holder.message.setVisibility(View.GONE);
        }

        /* If the view has the photo view, download the author's image */
        if (holder.photo != null) {

            // photo is null when the inflated layout has no view with the id photo, and then no
            // author image is loaded. The author's list-size photo is fetched using the current
            // event and the attendee list settings.
            new ImageDownloader().download(
                    comment.author.getPhotoObject().list,
                    holder.photo,
                    valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getAttendeeListConfig());
        }
        return convertView;
    }

    private class CommentListClickListener implements View.OnClickListener {

        int position;

        public CommentListClickListener(int p) {
            position = p;
        }

        @Override
        public void onClick(View view) {
            User mUser = valrerenContext.getUserManager().getUser();
            final Comment comment = (Comment) getItem(position);
            // Tapping on one's own comment only produces a debug message. For other authors, the
            // attendee must be found in the local repository and the current event must have a
            // section of type attendees; then AttendeeDetailActivity opens with that section id
            // and the author id.
            if (comment.author.id.equals(mUser.getAttendee().id)) {
                Tools.debugMessage(context, "es el mismo usuario que el logado");
            } else {
                Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().
                        getAttendeeRepository().findOneById(comment.author.id);
                String attendeeId = comment.author.id;

                if (attendee == null) {
                    Tools.debugMessage(context, "no existe el usuario");
                } else {

                    Section section = valrerenContext.getDatabaseManager()
                            .getSectionRepository()
                            .findOneByType("attendees", valrerenContext.getCurrentAppEvent().id);

                    if (section != null) {

                        Intent intent = new Intent(context, AttendeeDetailActivity.class);
                        intent.putExtra("section_id", section.id);
                        intent.putExtra("id", attendeeId);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }


    /**
     * Holds the row's child views in the row tag so that binding again skips findViewById.
     */
    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView message;
        TextView timeAgo;
        ViewGroup bodyContainer;
        ImageView image;
    }
}
