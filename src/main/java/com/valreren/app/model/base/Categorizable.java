package com.valreren.app.model.base;

/**
 * An item that may belong to a category; its colour marks it in lists.
 */
public interface Categorizable {
    String getColor();

    String getCategory();
}
