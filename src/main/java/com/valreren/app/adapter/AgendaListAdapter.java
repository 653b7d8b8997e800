/*
 * Feeds a list that mixes three row kinds: day headers, hour headers and agenda items. The exact
 * class of each item picks its view type through the classType map; getView inflates the matching
 * layout once per recycled view, caches its children in a ViewHolder and then binds the row for
 * the position. executeCompare orders rows by the date each one exposes through DatableComparator.
 * Item rows show the title, end time, a favourite icon, maps text, a category colour strip and,
 * when enabled, the speakers' names looked up in the database.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AgendaListAdapter  extends BaseListAdapter {

    LayoutInflater inflater;
    /**
     * Only tested for null: with no category the colour strip is always recoloured from the item;
     * with one, items without their own colour get the layout's original background back.
     */
    private String categoryId;
    /**
     * When false, the second title line is always hidden and no speaker lookup runs.
     */
    private boolean showSpeakers;
    /**
     * ListView needs type ids running from 0 to getViewTypeCount() - 1, which these three values
     * do.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_HEADER_2 = 1;
    private static final int TYPE_AGENDA_ITEM = 2;



    /**
     * Maps the exact runtime class of an item to its view type; a subclass or any other class has
     * no entry, so unboxing the null in getItemViewType would throw a NullPointerException.
     */
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(AgendaDayHeader.class, TYPE_HEADER);
        put(AgendaHourHeader.class, TYPE_HEADER_2);
        put(AgendaItem.class, TYPE_AGENDA_ITEM);

    }};

    public AgendaListAdapter(Context context, String categoryId, boolean showSpeakers) {
        super(context);
        inflater = ((Activity) context).getLayoutInflater();
        this.categoryId = categoryId;
        this.showSpeakers = showSpeakers;

    }

    @Override
    public int getItemViewType(int position) {
        return classType.get(getItem(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        // Three, one for each entry in classType.
        return classType.size();
    }

    @Override
    protected int executeCompare(Object o1, Object o2) {
        // Both rows are cast, so every item in the list must implement DatableComparator; headers
        // and agenda items then sort together by their dates.
        DatableComparator agendaItem = (DatableComparator) o1;
        DatableComparator agendaItem2 = (DatableComparator) o2;
        return agendaItem.getDateToCompare().compareTo(agendaItem2.getDateToCompare());
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);
        ViewHolder viewHolder;
        // ListView recycles views per getItemViewType, so a recycled row always has the type of
        // this position and its ViewHolder holds the fields that type needs.
        if (rowView == null) {
            viewHolder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    rowView = inflater.inflate(R.layout.list_item_day_header, null);
                    viewHolder.header = (TextView) rowView.findViewById(R.id.title);
                    break;
                case TYPE_HEADER_2:
                    rowView = inflater.inflate(R.layout.list_item_hour_header, null);
                    viewHolder.header = (TextView) rowView.findViewById(R.id.title);
                    break;
                case TYPE_AGENDA_ITEM:
                    rowView = inflater.inflate(R.layout.part_detail_list_item_type_2, null);
                    viewHolder.agenda_title = (TextView) rowView.findViewById(R.id.title);
                    viewHolder.agenda_title2 = (TextView) rowView.findViewById(R.id.title2);
                    viewHolder.agenda_date = (TextView) rowView.findViewById(R.id.subtitle);
                    viewHolder.agenda_maps = (TextView) rowView.findViewById(R.id.subtitle2);
                    viewHolder.agenda_title_image = (ImageView) rowView.findViewById(R.id.titleImage);
                    viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
                    viewHolder.color = rowView.findViewById(R.id.color);
                    // The strip's original background is kept once, so a row recycled from a
                    // coloured item can be reset in the else branch further down.
                    viewHolder.colorBackground = viewHolder.color.getBackground();
                    break;
            }
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        switch (type) {
            case TYPE_HEADER:
                AgendaDayHeader  day =  (AgendaDayHeader)getItem(position);
                Date date = day.getDateToCompare();
                // Day headers show only the date part, formatted for the device locale.
                String dateString = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE);
                viewHolder.header.setText(dateString);
                break;
            case TYPE_HEADER_2:
                AgendaHourHeader agendaHourHeader = (AgendaHourHeader)getItem(position);
                viewHolder.header.setText(DateHelper.formatDate(context,agendaHourHeader.getDateToCompare(),"kk:mm",false));
                break;
            case TYPE_AGENDA_ITEM:
                AgendaItem agendaItem = (AgendaItem) getItem(position);
                viewHolder.agenda_title.setText(agendaItem.title);
                // The second line shows the item's end time (dateTo) placed into the to_hour_text
                // format string.
                viewHolder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(), DateHelper.formatDate(context,agendaItem.dateTo,"kk:mm",true)));
                // The icon is set to shown or hidden on every bind, because a recycled row may
                // still carry the previous item's state.
                if (valrerenContext.getAgendaItemManager().isFavourite(agendaItem)){
                    Drawable drawableFavourite = context.getResources().getDrawable(R.drawable.ic_my_agenda_button);
                    viewHolder.agenda_title_image.setImageDrawable(drawableFavourite);
                    Tools.applyColor(viewHolder.agenda_title_image, context.getResources().getColor(R.color.default_icon_color));
                    viewHolder.agenda_title_image.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.agenda_title_image.setVisibility(View.GONE);
                }
                String mapsString = agendaItem.getMapsToString();
                // Only null hides the line; an empty string still shows it.
                if (mapsString!=null) {
                    viewHolder.agenda_maps.setVisibility(View.VISIBLE);
                    viewHolder.agenda_maps.setText(mapsString);
                } else {
                    viewHolder.agenda_maps.setVisibility(View.GONE);
                }
                // For example, with categoryId "a" and an item without a colour the strip is reset
                // to the saved background; with categoryId null it is always coloured from the
                // item's category.
                if (categoryId == null || agendaItem.getColor()!=null) {
                    Tools.applyColorCategory(viewHolder.color, agendaItem);
                } else {
                    viewHolder.color.setBackgroundDrawable(viewHolder.colorBackground);
                }
                if (showSpeakers ) {
                    String extra = "";
                    // Speakers are fetched from the database on each bind of an item row, scoped
                    // to the current event's id.
                    ArrayList<Speaker> speakers = (ArrayList) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(valrerenContext.getCurrentAppEvent().id,agendaItem.getSpeakersIds(),null);
                    // i counts names written so far, so a newline goes between names but not after
                    // the last: speakers A and B give "A", a newline, then "B".
                    int i = 0;
                    int size = speakers.size();
                    if (size>0) {
                        for (Speaker speaker : speakers){
                            extra+= speaker.name;
                            i++;
                            if (i < size) {
                                extra+= "\n";
                            }
                        }
                        viewHolder.agenda_title2.setVisibility(View.VISIBLE);
                        viewHolder.agenda_title2.setText(extra);
                    } else {
                        viewHolder.agenda_title2.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.agenda_title2.setVisibility(View.GONE);
                }

                break;
        }

        return rowView;

    }


    /**
     * One holder class serves all row types: header rows fill only header, item rows fill the
     * rest.
     */
    static class ViewHolder {
        public TextView header;
        public TextView agenda_title;
        public TextView agenda_title2;
        public TextView agenda_date;
        public TextView agenda_maps;
        public ImageView agenda_title_image;
        View valrerenListItem;
        public View color;
        Drawable colorBackground;
    }


}
