/*
 * Shows attendees from a cursor and tracks a multi-selection for a contextual action mode. Each
 * cursor row only supplies an attendeeId; bindView and getItem load the full Attendee from the
 * repository by that id. When showByCompany is set, a company header appears on the first attendee
 * bound for each company, remembered in attendeeCompany until the next changeCursor. Selected
 * attendees are kept by id, highlighted while selected, and can be added to or removed from
 * favourites in bulk.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface {

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    Boolean showByCompany = false;
    /**
     * Company name mapped to the id of the attendee that owns its header; filled while rows are
     * bound, so the owner is whichever row is bound first.
     */
    HashMap<String,String> attendeeCompany = new HashMap<String, String>();

    /**
     * Selection keyed by getId(); the values are the selected objects, cast back to IdInterface
     * when favourites are applied.
     */
    private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();




    public AttendeeListAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    /**
     * Clearing attendeeCompany with the new cursor lets header owners be picked afresh for the new
     * rows and grouping mode.
     */
    public void changeCursor (Cursor cursor,Boolean showByCompany){
        super.changeCursor(cursor);
        this.showByCompany = showByCompany;
        attendeeCompany.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        ViewHolder viewHolder = new ViewHolder();
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // Every row inflates the same layout; header, favourite icon and background are switched
        // per bind.
        View rowView = inflater.inflate(R.layout.list_item_type_1, null);
        viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
        viewHolder.header = (TextView) rowView.findViewById(R.id.header);
        viewHolder.textView = (TextView) rowView.findViewById(R.id.name);
        viewHolder.title = (TextView) rowView.findViewById(R.id.title);
        viewHolder.photo = (ImageView) rowView.findViewById(R.id.photoList);
        viewHolder.favourite = (ImageView)rowView.findViewById(R.id.favourite);
        rowView.setTag(viewHolder);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Each bind runs a repository lookup keyed by the cursor's attendeeId column; no other
        // cursor column is read here.
        Attendee attendee = (Attendee) valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString(cursor,"attendeeId"));
        holder.textView.setText(attendee.name);
        String extra = "";
        // Company C and title T give "C - T"; with only a company the text ends in " - ", and with
        // neither it is empty.
        if (attendee.company!=null){
            extra+= attendee.company + " - ";
        }
        if (attendee.title!=null) {
            extra+= attendee.title;
        }
        holder.title.setText(extra);
        // Visibility is set both ways because a recycled row keeps the previous attendee's header.
        if (showByCompany && canShowHeader(attendee)) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(attendee.company);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        if (valrerenContext.getFavouriteManager().isFavourite("attendee",attendee.id)){
            holder.favourite.setVisibility(View.VISIBLE);
        } else {
            holder.favourite.setVisibility(View.GONE);
        }
        if (holder.photo != null ) {

            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(attendee.getPhotoObject().list, holder.photo,valrerenContext.getCurrentAppEvent(),valrerenContext.getPhotoManager().getAttendeeListConfig());

        }
        // Selected rows get a highlight colour and others a transparent background, so the
        // highlight follows the selection after rebinding.
        if (isSelected(attendee)) {

            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
        } else {
            holder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    // the company header is shown only on the first attendee of each company
    private boolean canShowHeader(Attendee attendee) {
        boolean canShowHeader = true;
        // Null or blank company names never get a header.
        if (attendee.company == null || attendee.company.trim().length()==0) {
            canShowHeader = false;
        } else {
            if (!attendeeCompany.containsKey(attendee.company )) {
                attendeeCompany.put(attendee.company, attendee.id);
            } else {
                // Rebinding the header owner, such as after scrolling back up, still returns true
                // because the stored id matches.
                canShowHeader = attendeeCompany.get(attendee.company).equals(attendee.id);
            }
        }

        return canShowHeader;
    }

    @Override
    public Attendee getItem(int position) {
        // Returns the repository Attendee rather than the cursor, so callers get a model object
        // for the row.
        Attendee attendee = (Attendee)valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(BaseParser.getString((Cursor) super.getItem(position),"attendeeId"));
        return  attendee;
    }

    @Override
    public void selectItemCabHasMapClear() {
        selectItemCabHashMap.clear();
    }

    @Override
    public void toggleSelectItemCab(IdInterface event) {

        // Acts as a toggle: the first call selects the object, a second with the same id deselects
        // it.
        if (!selectItemCabHashMap.containsKey(event.getId()))
            selectItemCabHashMap.put(event.getId(), event);
        else
            selectItemCabHashMap.remove(event.getId());
    }

    @Override
    public boolean isSelected(IdInterface object) {
        return selectItemCabHashMap.containsKey(object.getId());
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // Only attendees not yet favourite are toggled, so the toggle acts as an add, recorded
        // under the current event's id.
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            //add to favourite
            IdInterface object = (IdInterface)entry.getValue();
            if (!valrerenContext.getFavouriteManager().isFavourite("attendee",object.getId())) {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        // Mirrors the add: only current favourites are toggled, which removes them.
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            IdInterface object = (IdInterface)entry.getValue();
            if (valrerenContext.getFavouriteManager().isFavourite("attendee",object.getId()))  {
                valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "attendee", valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    static class ViewHolder {
        View valrerenListItem;
        public TextView header;
        TextView textView;
        TextView title;
        ImageView photo;
        public ImageView favourite;
    }


}
