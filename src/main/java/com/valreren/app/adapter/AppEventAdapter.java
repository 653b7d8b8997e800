/*
 * Feeds a list of events grouped under header rows: a Header item becomes a title row, an AppEvent
 * a row with its name, date range and photo. Each item's exact class picks its view type through
 * classType. getView inflates the matching layout once per recycled view, keeps its children in a
 * ViewHolder and rebinds them on every call.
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
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class AppEventAdapter extends BaseListAdapter {

    LayoutInflater inflater;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EVENT = 1;

    /**
     * Only these exact classes are mapped; getItemViewType unboxes the lookup, so an item of any
     * other class throws a NullPointerException.
     */
    public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {{
        put(Header.class, TYPE_HEADER);
        put(AppEvent.class, TYPE_EVENT);

    }};

    public AppEventAdapter(Context context) {
        super(context);
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        int type = getItemViewType(position);
        ViewHolder viewHolder;
        if (rowView == null) {
            viewHolder = new ViewHolder();
            // ListView recycles views per view type, so a recycled row's holder already has the
            // fields for this type.
            switch (type) {
                case TYPE_HEADER:
                    rowView = inflater.inflate(R.layout.list_item_day_header, null);
                    viewHolder.title = (TextView) rowView.findViewById(R.id.title);
                    break;
                case TYPE_EVENT:
                    rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
                    viewHolder.name = (TextView) rowView.findViewById(R.id.title);
                    viewHolder.dates = (TextView) rowView.findViewById(R.id.subtitle);
                    viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
                    break;
            }
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        switch (type) {
            case TYPE_HEADER:
                Header header = (Header) getItem(position);
                viewHolder.title.setText(header.getTitle());
                break;
            case TYPE_EVENT:
                AppEvent appEvent = (AppEvent) getItem(position);
                viewHolder.name.setText(appEvent.name);
                // Both ends use the same day-first pattern and are joined as "from - to".
                String dateFormat = "dd/MM/yyyy";
                String dateFrom = DateHelper.formatDate(context, appEvent.dateFrom, dateFormat, true);
                String dateTo = DateHelper.formatDate(context, appEvent.dateTo, dateFormat, true);
                viewHolder.dates.setText(dateFrom + " - " + dateTo);
                // The photo view may be absent from the layout; then no download is started.
                if (viewHolder.photo != null) {
                    ImageDownloader imageDownloader = new ImageDownloader();
                    imageDownloader.download(appEvent.getPhotoObject().list, viewHolder.photo,
                            valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAppEventListConfig());
                }
                break;
        }
        return rowView;
    }


    @Override
    public int getItemViewType(int position) {
        return classType.get(getItem(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the two classType entries and the ids 0 and 1.
        return classType.size();
    }

    static class ViewHolder {
        TextView name;
        public TextView title;
        TextView dates;
        ImageView photo;
    }
}
