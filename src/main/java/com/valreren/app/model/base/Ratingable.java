package com.valreren.app.model.base;

/**
 * An item the user can rate; the id and type are sent as object_id and object_type.
 */
public interface Ratingable {
    String getRatinableId();

    String getRatingableObjectType();
}
