package com.valreren.app.model.base;

/**
 * An item that list adapters and favourites can refer to by its id.
 */
public interface IdInterface {
    String getId();
}
