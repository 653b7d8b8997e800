/*
 * Lists maps, showing each map's name, a thumbnail and optionally a category colour. A map with
 * coordinates gets a static map image centred on them; otherwise its own list image is downloaded.
 * Both requests use the same map list image configuration. The category colour is applied only
 * when the adapter was created without a category id.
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
import com.valreren.app.model.Map;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

public class MapListAdapter extends BaseListAdapter {

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView photo;
        public View color;
    }

    /**
     * A null value means the list is not limited to one category, and only then is each row's
     * category colour applied.
     */
    private String categoryId;

    public MapListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // The inflater is fetched each time a row is created; the context must be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            holder.photo = (ImageView) row.findViewById(R.id.image);
            holder.color = row.findViewById(R.id.color);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Map map = (Map) getItem(position);

        // Fill the view
        holder.title.setText(map.name);
        holder.subtitle.setVisibility(TextView.GONE);
        if (map.hasLocation()) {
            // Latitude and longitude are already strings and go into the request unchanged.
            String latEiffelTower = map.latitude;
            String lngEiffelTower = map.longitude;
            // The request asks for zoom 15 and a 298x298 pixel image, the same values
            // GenericItemListAdapter uses for its map items.
            String url = "http://maps.google.com/maps/api/staticmap?center=" + latEiffelTower + "," + lngEiffelTower
                + "&zoom=" + 15 + "&size=298x298&sensor=false";
            new ImageDownloader().download(url, holder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext
                .getPhotoManager().getMapListConfig());
        } else {
            new ImageDownloader().download(map.getImageObject().list, holder.photo, valrerenContext
                .getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
        }

        // When a category id is set, the colour view is never touched here, so it keeps whatever
        // the layout or an earlier bind gave it.
        if (categoryId == null) {
            Tools.applyColorCategory(holder.color, map);
        }

        return row;
    }
}
