/*
 * Backs a list of favourited speakers, attendees, agenda items, exhibitors and sponsors, grouped
 * under header rows. Each item's exact runtime class is looked up in classType to get one of six
 * view types, and getView uses that type both to build a row and to fill it. A row layout is
 * inflated only when no recycled view is passed in, and its child views are cached in a ViewHolder
 * stored as the row's tag. Selected items are kept in a map keyed by item id; toggleSelectItemCab
 * and selectItemCabHasMapClear change it, getView reads it through isSelected to tint rows, and
 * removeSelectedToFavourite walks it to drop favourites.
 */
package com.valreren.app.adapter;

import android.annotation.SuppressLint;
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
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "serial"})
public class FavouriteListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    // These values are what getItemViewType returns, and ListView requires view types in the range
    // 0 to getViewTypeCount() - 1. They must therefore stay contiguous from 0 and match the six
    // entries of classType.
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SPEAKER = 1;
    public static final int TYPE_AGENDA = 2;
    public static final int TYPE_EXHIBITOR = 3;
    public static final int TYPE_ATTENDEE = 4;
    public static final int TYPE_SPONSOR = 5;

    // Lookup uses the exact class returned by getClass(), not instanceof. An item whose class is
    // not listed here, including a subclass of a listed model, gets null back, and unboxing that
    // null in getItemViewType throws a NullPointerException.
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(Header.class, TYPE_HEADER);
        put(Speaker.class, TYPE_SPEAKER);
        put(AgendaItem.class, TYPE_AGENDA);
        put(Exhibitor.class, TYPE_EXHIBITOR);
        put(Attendee.class, TYPE_ATTENDEE);
        put(Sponsor.class, TYPE_SPONSOR);
    }};

    LayoutInflater inflater;
    // Maps item id to the item object. The object is kept so that removeSelectedToFavourite can
    // work out its favourite type from its class.
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

    public FavouriteListAdapter(Context context) {
        super(context);
        // The context must be an Activity, otherwise this cast throws a ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getItemViewType(int position) {
        return classType.get(getItem(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        // Returns 6, one count for each classType entry, which covers every TYPE_ constant.
        return classType.size();
    }

    // One holder class serves every row family, but only the fields belonging to the row's own
    // layout are filled; the rest stay null.
    static class ViewHolder {
        View valrerenListItem;
        TextView speaker_name;
        TextView speaker_title;
        ImageView speaker_photo;
        TextView agenda_title;
        TextView agenda_date;
        TextView agenda_maps;
        ViewGroup alternate;
        TextView header;
        TextView exhibitor_name;
        TextView subtitle;
        ImageView exhibitor_photo;
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        int type = getItemViewType(position);
        System.out.println("getView " + position + " " + convertView + " type = " + type);

        // ListView recycles a convertView only into a row of the same view type, so a holder read
        // from the tag always has the fields that this type's binding code uses.
        if (row == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    row = inflater.inflate(R.layout.list_item_notification_header, null);
                    holder.header = (TextView) row.findViewById(R.id.title);
                    break;
                // Speakers and attendees share one layout, so the speaker_ fields also hold
                // attendee data. They are still separate view types, so a speaker row is never
                // recycled into an attendee row.
                case TYPE_SPEAKER:
                case TYPE_ATTENDEE:
                    row = inflater.inflate(R.layout.list_item_type_1, null);
                    holder.valrerenListItem = row.findViewById(R.id.valrerenListItem);
                    holder.speaker_name = (TextView) row.findViewById(R.id.name);
                    holder.speaker_title = (TextView) row.findViewById(R.id.title);
                    holder.speaker_photo = (ImageView) row.findViewById(R.id.photoList);
                    break;
                case TYPE_AGENDA:
                    row = inflater.inflate(R.layout.part_detail_list_item_type_2, null);
                    holder.valrerenListItem = row.findViewById(R.id.valrerenListItem);
                    holder.agenda_title = (TextView) row.findViewById(R.id.title);
                    holder.agenda_date = (TextView) row.findViewById(R.id.subtitle);
                    holder.agenda_maps = (TextView) row.findViewById(R.id.subtitle2);
                    holder.alternate = (ViewGroup) row.findViewById(R.id.titleAlternateImage);
                    break;
                case TYPE_EXHIBITOR:
                case TYPE_SPONSOR:
                    row = inflater.inflate(R.layout.part_detail_list_item_type_3, null);
                    holder.valrerenListItem = row.findViewById(R.id.valrerenListItem);
                    holder.exhibitor_name = (TextView) row.findViewById(R.id.title);
                    holder.exhibitor_photo = (ImageView) row.findViewById(R.id.image);
                    holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
                    break;
            }
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Binding runs on every call, recycled rows included, so each view state that can change,
        // such as visibility or background colour, is set in every branch.
        switch (type) {
            case TYPE_HEADER:
                Header header = (Header) getItem(position);
                holder.header.setText(header.getTitle());
                break;
            case TYPE_SPEAKER:
                Speaker speaker = (Speaker) getItem(position);
                // Fill the view
                holder.speaker_name.setText(speaker.name);
                holder.speaker_title.setText(speaker.title);
                // A null or empty title hides the view; for example "" gives GONE, and "CTO" shows
                // the view with that text.
                if ((speaker.title != null) && (speaker.title.length() > 0)) {
                    holder.speaker_title.setVisibility(TextView.VISIBLE);
                    holder.speaker_title.setText(speaker.title);
                } else {
                    holder.speaker_title.setVisibility(TextView.GONE);
                }

                // The photo view is checked because the layout may not contain it; the download
                // uses the speaker list image configuration.
                if (holder.speaker_photo != null) {
                    new ImageDownloader().download(speaker.getPhotoObject().list, holder.speaker_photo, valrerenContext
                            .getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
                }

                // Both colours are set explicitly so that a recycled row does not keep the
                // highlight of the item it showed before.
                if (isSelected(speaker)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_ATTENDEE:
                Attendee attendee = (Attendee) getItem(position);
                // Fill the view
                holder.speaker_name.setText(attendee.name);
                holder.speaker_title.setText(attendee.title);

                if (holder.speaker_photo != null) {
                    new ImageDownloader().download(attendee.getPhotoObject().list, holder.speaker_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
                }
                if (isSelected(attendee)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_AGENDA:
                AgendaItem agendaItem = (AgendaItem) getItem(position);
                View agendaitemInfo;

                // Fill the view
                holder.agenda_title.setText(agendaItem.title);
                // Set up data
                holder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(),
                        DateHelper.formatDate(context, agendaItem.dateTo, "kk:mm", true)));
                String maps = agendaItem.getMapsToString();

                // A null maps string hides the line, so rows without a map show only the title and
                // the time.
                if (maps != null) {
                    holder.agenda_maps.setVisibility(TextView.VISIBLE);
                    holder.agenda_maps.setText(maps);
                } else {
                    holder.agenda_maps.setVisibility(TextView.GONE);
                }

                // A fresh day/month badge is inflated on every bind. convertView is passed only to
                // supply layout parameters, with attachToRoot set to false, and it is null the
                // first time a row is built.
                agendaitemInfo = inflater.inflate(R.layout.part_detail_alternate_agenda_item_info, (ViewGroup) convertView, false);
                TextView day = (TextView) agendaitemInfo.findViewById(R.id.day);
                TextView month = (TextView) agendaitemInfo.findViewById(R.id.month);
                // The day comes from the pattern "d" and the month from "LLL", and the month is
                // upper-cased before display.
                day.setText(DateHelper.formatDate2(agendaItem.dateFrom, "d", true));
                month.setText(DateHelper.formatDate2(agendaItem.dateFrom, "LLL", true).toUpperCase());
                // The container is cleared before the new badge is added, so a recycled row never
                // holds more than one badge.
                holder.alternate.removeAllViews();
                holder.alternate.addView(agendaitemInfo);

                if (isSelected(agendaItem)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_EXHIBITOR:
                Exhibitor exhibitor = (Exhibitor) getItem(position);

                holder.exhibitor_name.setText(exhibitor.name);
                if (holder.exhibitor_photo != null) {
                    // Exhibitors use the uncropped list photo, unlike speakers and attendees,
                    // which use the cropped list photo.
                    new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped, holder.exhibitor_photo,
                            valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager()
                            .getExhibitorListConfig());
                }
                // The subtitle is always hidden for exhibitor and sponsor rows.
                holder.subtitle.setVisibility(TextView.GONE);
                if (isSelected(exhibitor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
            case TYPE_SPONSOR:
                Sponsor sponsor = (Sponsor) getItem(position);
                // Sponsors are bound the same way as exhibitors, including the exhibitor list
                // image configuration.
                holder.exhibitor_name.setText(sponsor.name);
                if (holder.exhibitor_photo != null) {
                    new ImageDownloader().download(sponsor.getPhotoObject().listUncropped, holder.exhibitor_photo,
                            valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager()
                            .getExhibitorListConfig());
                }
                holder.subtitle.setVisibility(TextView.GONE);
                if (isSelected(sponsor)) {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
                } else {
                    holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_1));
                }
                break;
        }

        return row;
    }

    /* SELECTABLE LIST ADAPTER INTERFACE */
    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface item) {
        // Adds the item when its id is absent and removes it when present. Two distinct objects
        // with the same id therefore count as one selection, and toggling either one removes it.
        if (!selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.put(item.getId(), item);
        } else {
            selectItemCabHashMap.remove(item.getId());
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        // Membership is decided by id, not by object identity, so a freshly loaded copy of a
        // selected item still shows as selected.
        return selectItemCabHashMap.containsKey(item.getId());
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {

    }

    @Override
    public void removeSelectedToFavourite() {
        // The selection is iterated but not cleared here. Each entry's key is the item id, the
        // same value as getId().
        for (Map.Entry<String, Object> item : selectItemCabHashMap.entrySet()) {
            Object object = item.getValue();
            String type = getType(object);
            // A null type means the class is not a favouritable model, for example a Header, and
            // that entry is skipped.
            if (type != null) {
                // toggleFavourite flips the state, so the isFavourite check ensures that an item
                // which is no longer a favourite is not added back.
                if (valrerenContext.getFavouriteManager().isFavourite(type, ((IdInterface) item.getValue()).getId())) {
                    valrerenContext.getFavouriteManager().toggleFavourite(item.getKey(), type,
                            valrerenContext.getCurrentAppEvent().id);
                }
            }
        }
    }

    // Maps a model object to the type string that the favourite manager uses, or null for any
    // other class.
    private String getType(Object object) {
        if (object instanceof Speaker) {
            return "speaker";
        } else if (object instanceof AgendaItem) {
            return "agenda_item";
        } else if (object instanceof Exhibitor) {
            return "exhibitor";
        } else if (object instanceof Attendee) {
            return "attendee";
        } else if (object instanceof Sponsor) {
            return "sponsor";
        }
        return null;
    }

}
