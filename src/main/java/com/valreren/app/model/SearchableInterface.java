package com.valreren.app.model;

/**
 * Models with a _search column; the repository fills it before each create and update.
 */
public interface SearchableInterface {
    void setSearchField();
}
