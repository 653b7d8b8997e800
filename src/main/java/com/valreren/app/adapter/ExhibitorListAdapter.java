/*
 * Lists exhibitors with their name, an uncropped list photo, a favourite marker and a highlight on
 * rows the user has selected. Selection is kept in a map from item id to item, changed by
 * toggleSelectItemCab and read only when rows bind, so a change shows after the rows are bound
 * again. addSelectedToFavourite and removeSelectedToFavourite go through that selection and call
 * the favourite manager's toggle only for items whose state differs from the wanted one. Neither
 * method clears the selection.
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
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

    private String categoryId;
    /**
     * Keys are item ids and values are the items; toggling the same id a second time removes it.
     */
    private HashMap<String, Object> selectItemCabHashMap;
    public ExhibitorListAdapter(Context context, String categoryId) {
        super(context);
        this.categoryId = categoryId;
        this.selectItemCabHashMap = new HashMap<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // The context must be an Activity for this cast to succeed.
            rowView = inflater.inflate(R.layout.part_detail_list_item_type_3, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
            viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
            viewHolder.favourite = (ImageView) rowView.findViewById(R.id.favourite);
            viewHolder.color = rowView.findViewById(R.id.color);


            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        Exhibitor exhibitor = (Exhibitor) getItem(position);
        viewHolder.title.setText(exhibitor.name);
        viewHolder.subtitle.setVisibility(View.GONE);

        // Favourite state is checked under the exhibitor type on each bind, and both branches set
        // the marker's visibility, so a recycled row never keeps a stale marker.
        if (valrerenContext.getFavouriteManager().isFavourite("exhibitor", exhibitor.id)) {
            viewHolder.favourite.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favourite.setVisibility(View.GONE);
        }

        /* If image view belong the view, download the image */
        if (viewHolder.photo != null) {
            new ImageDownloader().download(exhibitor.getPhotoObject().listUncropped,
                    viewHolder.photo,
                    valrerenContext.getCurrentAppEvent(),
                    valrerenContext.getPhotoManager().getExhibitorListConfig());
        }
        // Selected rows get the highlight colour, and all others are reset to transparent so a
        // recycled row does not keep an old highlight.
        if (isSelected(exhibitor)) {
            viewHolder.valrerenListItem.setBackgroundColor(context.
                    getResources().getColor(R.color.final_color_7));
        } else {
            viewHolder.valrerenListItem.setBackgroundColor(context.
                    getResources().getColor(android.R.color.transparent));
        }

        // The colour strip is applied only when no category id was given to the adapter.
        if(categoryId == null) Tools.applyColorCategory(viewHolder.color, exhibitor);

        return rowView;
    }

    @Override
    public void selectItemCabHasMapClear(){
        selectItemCabHashMap.clear();
    }

    /**
     * Adds the item when its id is absent and removes it when present; only the id is compared.
     */
    @Override
    public void toggleSelectItemCab(IdInterface item) {
        if (selectItemCabHashMap.containsKey(item.getId())) {
            selectItemCabHashMap.remove(item.getId());
        } else {
            selectItemCabHashMap.put(item.getId(), item);
        }
    }

    @Override
    public boolean isSelected(IdInterface item) {
        return selectItemCabHashMap.containsKey(item.getId());
    }

    @Override
    public int getCountSelected() {
        return selectItemCabHashMap.size();
    }

    @Override
    public void addSelectedToFavourite() {
        // toggleFavourite acts as an add here, guarded by isFavourite so that an item that is
        // already a favourite is not switched off. The entry key and the value's id are the same
        // string, because toggleSelectItemCab stores each item under its own id.
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            if (!valrerenContext.
                    getFavouriteManager().
                    isFavourite(
                            "exhibitor",
                            ((IdInterface) entry.getValue()).getId()
                    )
                    ) {
                valrerenContext.
                        getFavouriteManager().
                        toggleFavourite(
                                entry.getKey(),
                                "exhibitor",
                                valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    @Override
    public void removeSelectedToFavourite() {
        // Mirror of the add loop: only current favourites are toggled, which removes them from
        // favourites.
        for (Map.Entry<String, Object> entry : selectItemCabHashMap.entrySet()) {
            if (valrerenContext.
                    getFavouriteManager().
                    isFavourite(
                            "exhibitor",
                            ((IdInterface) entry.getValue()).getId()
                    )
                    ) {
                valrerenContext.
                        getFavouriteManager().
                        toggleFavourite(
                                entry.getKey(),
                                "exhibitor",
                                valrerenContext.getCurrentAppEvent().id);
            }
        }
    }

    /**
     * Child views kept in the row tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        ImageView photo;
        public View color;
        public View valrerenListItem;
        public ImageView favourite;
    }
}
