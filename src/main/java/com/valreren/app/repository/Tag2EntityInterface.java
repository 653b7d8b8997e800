package com.valreren.app.repository;

/**
 * A row of a tag link table: the tag id and the id of the linked item.
 */
public interface Tag2EntityInterface {
    String getTagId();

    String getItemId();
}
