/*
 * Feeds a list of questions asked about one agenda item, each row showing the asker's name, the
 * addressed speaker, a photo and the question body. The constructor resolves the speaker up front
 * when the item has exactly one, and getView uses that speaker for questions that name no speaker
 * of their own. With no single speaker such questions are addressed to all speakers and get the
 * question-list image config, tinted in the theme colour.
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
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AgendaQuestionListAdapter extends BaseListAdapter {

    AgendaItem agendaItem;
    /**
     * Set only when the agenda item has exactly one speaker id; null otherwise.
     */
    Speaker uniqueSpeaker;

    public AgendaQuestionListAdapter(Context context, AgendaItem agendaItem) {
        super(context);
        this.agendaItem = agendaItem;
        ArrayList<String> speakersIds = agendaItem.getSpeakersIds();
        // Looked up once here instead of on every row bind.
        if (speakersIds.size() == 1) {
            uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakersIds.get(0));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AgendaQuestion agendaQuestion = (AgendaQuestion) getItem(position);
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_item_type_2, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.photo);
            viewHolder.name = (TextView) rowView.findViewById(R.id.name);
            viewHolder.nameTo = (TextView) rowView.findViewById(R.id.nameTo);
            viewHolder.body = (TextView) rowView.findViewById(R.id.body);
            rowView.setTag(viewHolder);
        }
        // The holder is read from the tag for new and recycled rows alike.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        // A question's own speaker comes before the item's single speaker.
        if (agendaQuestion.speaker != null) {
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(agendaQuestion.speaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getSpeakerListConfig(null));
            holder.name.setText(agendaQuestion.fullName);
            holder.nameTo.setText(agendaQuestion.speaker.name);
        } else {
            holder.name.setText(agendaQuestion.fullName);
            if (uniqueSpeaker != null) {
                ImageDownloader imageDownloader = new ImageDownloader();
                imageDownloader.download(uniqueSpeaker.getPhotoObject().list, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getSpeakerListConfig(null));
                holder.nameTo.setText(uniqueSpeaker.name);
            } else {
                holder.nameTo.setText(R.string.to_all_speakers);
                ImageDownloader imageDownloader = new ImageDownloader();
                // No photo list is passed here; the Runnable given as the last argument tints the
                // photo view with the theme UI colour.
                imageDownloader.download(null, holder.photo, valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getAgendaQuestionListConfig(null), new Runnable() {

                    @Override
                    public void run() {
                        Tools.applyColor(holder.photo,context.getResources().getColor(R.color.theme_ui_color));
                    }
                });
            }
        }
        holder.body.setText(agendaQuestion.body);
        return rowView;

    }


    static class ViewHolder {
        ImageView photo;
        TextView name;
        TextView nameTo;
        TextView body;
    }

}
