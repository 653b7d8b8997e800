/*
 * Lists speakers for selection, with one row highlighted. When more than one speaker is given, a
 * placeholder Speaker with no id is put at the top and shown as a group "to all speakers" entry.
 * setCurrentPosition marks the selected row, which gets the theme colour on its name and border
 * and, for the group row, a tinted icon. getSpeakerById maps an id back to its row and falls back
 * to 0.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class SelectableSpeakerAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Speaker> speakers;
    /**
     * Starts at 0, so the first row, which is the group entry when present, is selected until
     * setCurrentPosition is called.
     */
    private int currentPosition = 0;

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    public SelectableSpeakerAdapter(Activity speakerListActivity, ArrayList<Speaker> speakers) {
        super();

        // placeholder entry without id stands for "all speakers"
        if (speakers.size() > 1) {
            // This inserts into the caller's own list, which grows by one. Example: 3 speakers
            // give 4 rows, with row 0 as the group entry. With zero or one speaker nothing is
            // added.
            speakers.add(0, new Speaker() {
                });
        }

        this.speakers = speakers;
        this.activity = speakerListActivity;
    }


    @Override
    public int getCount() {
        return speakers.size();
    }

    @Override
    public Object getItem(int position) {
        return speakers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;


        Speaker speaker = (Speaker) getItem(position);

        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            holder = new ViewHolder();

            rowView = inflater.inflate(R.layout.selectable_speaker_item, null);

            holder.nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);

            holder.imageView = (RoundedImageView) rowView.findViewById(R.id.imageView);

            rowView.setTag(holder);
        } else {

            holder = (ViewHolder) rowView.getTag();

        }
        // The colour is stroke_color for unselected rows and theme_ui_color for the selected one;
        // it drives the border and the photo settings. Unselected names use final_color_4 instead.
        int color = R.color.stroke_color;
        if (currentPosition == position) {
            color = R.color.theme_ui_color;

            holder.nameTextView.setTextColor(activity.getResources().getColor(color));

        } else {
            holder.nameTextView.setTextColor(activity.getResources().getColor(R.color.final_color_4));
        }


        // A recycled view may still carry the tint of an earlier selected group row.
        holder.imageView.clearColorFilter();

        // Any speaker with a null id, including the placeholder, is drawn as the group entry.
        if (speaker.id == null) {
            holder.nameTextView.setText(R.string.to_all_speakers);

            holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_user_group));

            // Only the selected group icon is tinted.
            if (currentPosition == position) {
                Tools.applyColor(holder.imageView, activity.getResources().getColor(color));
            }

        } else {
            holder.nameTextView.setText(speaker.name);

            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(speaker.getPhotoObject().list, holder.imageView,
                    valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(color));
        }

        // The border is set on every bind so a recycled row loses any earlier highlight.
        holder.imageView.setBorderColor(activity.getResources().getColor(color));



        return rowView;
    }

    class ViewHolder {
        public TextView nameTextView;
        public RoundedImageView imageView;
    }

    /**
     * This only stores the index; the list redraws its rows separately.
     */
    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    /**
     * Example: for [placeholder, A, B], B's id returns 2. A null or unknown id returns 0, the same
     * as the first row. Rows with a null id are skipped.
     */
    public int getSpeakerById(String id) {
        int position = 0;

        for(Speaker s : speakers) {
            if(s.id != null && s.id.equals(id)) {
                return position;
            }
            position++;
        }

        return 0;
    }

}
