/*
 * Lists generic content items in one shared row layout, choosing the thumbnail according to each
 * item's type integer. getItemViewType returns item.getTypeInt() and getViewTypeCount returns the
 * size of BaseGenericItem.typeMapInt, so every type integer must lie below that size. Each bind
 * sets the title and prefers the item's dedicated list photo when one exists. Without a list photo
 * it falls back to a type-specific source: the main photo, a tinted icon, a video thumbnail or a
 * static map. It then hides the subtitle and sizes the photo at 50 dp for round photos or 70 dp
 * otherwise.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.BaseGenericItem;
import com.valreren.app.model.GenericItem;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class GenericItemListAdapter extends BaseListAdapter {

    /**
     * These constants must match the values that GenericItem.getTypeInt() returns, since they are
     * compared directly in the switch in getView.
     */
    public static final int TYPE_GENERIC_DESCRIPTION = 0;
    public static final int TYPE_GENERIC_DOCUMENT = 1;
    public static final int TYPE_GENERIC_VIDEO = 2;
    public static final int TYPE_GENERIC_LINK = 3;
    public static final int TYPE_GENERIC_MAP = 4;

    LayoutInflater inflater;

    /**
     * The context must be an Activity for the inflater cast to succeed.
     */
    public GenericItemListAdapter(Context context) {
        super(context);
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public int getItemViewType(int position) {
        GenericItem item = (GenericItem) getItem(position);
        return item.getTypeInt();
    }

    @Override
    public int getViewTypeCount() {
        return BaseGenericItem.typeMapInt.size();
    }

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView photo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GenericItem item = (GenericItem) getItem(position);
        int type = item.getTypeInt();

        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            holder = new ViewHolder();
            // Every type uses this one layout, so any recycled row can be rebound to any item
            // regardless of its view type.
            row = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
            holder.photo = (ImageView) row.findViewById(R.id.image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.title.setText(item.title);
        switch (type) {
            case TYPE_GENERIC_DESCRIPTION:
                // Only the description case checks the photo for null; the other cases write to
                // holder.photo unconditionally.
                if (holder.photo != null) {
                    // When the item has no list photo, the main photo's list-sized image is used
                    // instead, with the same rounding setting.
                    if (item.hasListPhoto()) {
                        new ImageDownloader().download(item.getListPhotoObject().list, holder.photo, valrerenContext
                                .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                                .isRoundPhoto()));
                    } else {
                        new ImageDownloader().download(item.getPhotoObject().list, holder.photo, valrerenContext
                                .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                                .isRoundPhoto()));
                    }
                }
                break;
            case TYPE_GENERIC_DOCUMENT:
                if (item.hasListPhoto()) {
                    new ImageDownloader().download(item.getListPhotoObject().list, holder.photo, valrerenContext
                            .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                            .isRoundPhoto()));
                } else {
                    // Without a list photo, a document shows the generic page icon tinted with the
                    // theme colour.
                    holder.photo.setImageResource(R.drawable.page_html);
                    Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                }
                break;
            case TYPE_GENERIC_VIDEO:
                ArrayList<Video> videos = item.getVideos();
                if (item.hasListPhoto()) {
                    new ImageDownloader().download(item.getListPhotoObject().list, holder.photo, valrerenContext
                            .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                            .isRoundPhoto()));
                } else {
                    // A single video gets a real thumbnail: it is taken from the image cache by
                    // video URL, otherwise a ThumbVideoTask is started to produce it. Zero or
                    // several videos show the generic video icon instead.
                    if (videos.size() == 1) {
                        Video video = videos.get(0);
                        Bitmap thumb = (Bitmap) valrerenContext.getImageCache().get(video.url);
                        if (thumb != null) {
                            holder.photo.setImageBitmap(thumb);
                        } else {
                            // The task is handed the holder's ImageView and the video URL and runs
                            // asynchronously, so the thumbnail appears after getView has returned.
                            ThumbVideoTask thumbVideoTask = new ThumbVideoTask(valrerenContext, context, holder.photo, video.url);
                            thumbVideoTask.execute();
                        }
                    } else {
                        holder.photo.setImageResource(R.drawable.list_item_video);
                        Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                    }
                }
                break;
            case TYPE_GENERIC_LINK:
                if (item.hasListPhoto()) {
                    new ImageDownloader().download(item.getListPhotoObject().list, holder.photo, valrerenContext
                            .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                            .isRoundPhoto()));
                } else {
                    holder.photo.setImageResource(R.drawable.page_url);
                    Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
                }
                // Links continue into the map handling below
            case TYPE_GENERIC_MAP:
                // Link items also reach this block: with a list photo it is requested a second
                // time. Without one, the link icon set above stays unless the map object has a
                // location, in which case a map image replaces it.
                if (item.hasListPhoto()) {
                    new ImageDownloader().download(item.getListPhotoObject().list, holder.photo, valrerenContext
                            .getCurrentAppEvent(), valrerenContext.getPhotoManager().getGenericItemListConfig(item
                            .isRoundPhoto()));
                } else {
                    BaseGenericItem.Map map = item.getMapObject();
                    // A map with no location requests no image at all.
                    if (map.hasLocation()) {
                        String latEiffelTower = map.latitude.toString();
                        String lngEiffelTower = map.longitude.toString();
                        // Requests a static map centred on latitude,longitude at zoom level 15 and
                        // 298x298 pixels, loaded with the map list configuration.
                        String url = "http://maps.google.com/maps/api/staticmap?center=" + latEiffelTower +
                                "," + lngEiffelTower + "&zoom=15&size=298x298&sensor=false";
                        new ImageDownloader().download(url, holder.photo, valrerenContext
                                .getCurrentAppEvent(), valrerenContext.getPhotoManager().getMapListConfig());
                    }
                }
                break;
        }
        // The subtitle is hidden for every type, after the switch.
        holder.subtitle.setVisibility(TextView.GONE);
        // The photo's existing layout params are resized in place: round photos get 50 dp square
        // and others 70 dp square, each converted to pixels by Tools.dpToPx.
        if (item.isRoundPhoto()) {
            ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
            params.width = Tools.dpToPx(context, 50);
            params.height = Tools.dpToPx(context, 50);
        } else {
            ViewGroup.LayoutParams params = holder.photo.getLayoutParams();
            params.width = Tools.dpToPx(context, 70);
            params.height = Tools.dpToPx(context, 70);
        }

        return row;

    }
}
