/*
 * Lists Category headers and Communication entries mixed in one list. A Category row shows only
 * its title, with container_1 visible. A Communication row shows its title, a subtitle when that
 * has non-blank text, and a download button when the entry's file id matches a Document in the
 * local repository. Pressing the button hands that Document to the hosting CommunicationActivity.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;

public class CommunicationAdapter extends BaseListAdapter {

    LayoutInflater inflater;

    public CommunicationAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the row.
            convertView = inflater.inflate(R.layout.list_item_comunication, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.container1 = convertView.findViewById(R.id.container_1);
            holder.container2 = convertView.findViewById(R.id.container_2);
            holder.button = convertView.findViewById(R.id.button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any item that is not a Category is cast to Communication, so an item of another type
        // throws ClassCastException here.
        Object o = getItem(position);

        // Each branch sets the visibility of every view it uses, because a recycled row may have
        // shown the other kind of item before.
        if (o instanceof Category) {
            holder.title.setText(((Category) o).title);
            holder.subtitle.setVisibility(View.GONE);
            holder.container1.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.GONE);
        } else {
            final Communication communication = (Communication) o;
            holder.title.setText(communication.title);

            // A subtitle made only of whitespace counts as empty and is hidden.
            if (communication.subtitle != null && communication.subtitle.trim().length() > 0) {
                holder.subtitle.setText(communication.subtitle);
                holder.subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.subtitle.setVisibility(View.GONE);
            }

            holder.container1.setVisibility(View.GONE);

            if (communication.hasFile()) {
                // file holds a document id; the button stays hidden when no document with that id
                // is stored.
                final Document document = (Document) ValrerenContext.getInstance().getDatabaseManager().getDocumentRepository()
                        .findOneById(communication.file);

                if (document != null) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        // The adapter's context must be a CommunicationActivity, or this cast
                        // fails when the button is pressed.
                        @Override
                        public void onClick(View v) {
                            ((CommunicationActivity) context).downloadDocument(document);
                        }
                    });
                } else {
                    holder.button.setVisibility(View.GONE);
                }
            } else {
                holder.button.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Child views kept in the row tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView subtitle;
        public View container1;
        public View container2;
        public View button;
    }
}
