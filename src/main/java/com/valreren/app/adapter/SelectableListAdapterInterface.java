package com.valreren.app.adapter;

import com.valreren.app.model.base.IdInterface;

/**
 * A list adapter whose rows can be selected in the contextual action bar and then added to or
 * removed from the favourites.
 */
public interface SelectableListAdapterInterface {

    void selectItemCabHasMapClear();

    void toggleSelectItemCab(IdInterface object);

    boolean isSelected(IdInterface object);

    int getCountSelected();

    void addSelectedToFavourite();

    void removeSelectedToFavourite();
}
