package com.valreren.app.filter;

/**
 * Filter that holds the text typed by the user.
 */
public abstract class QueryFilter extends Filter {

    private String textQuery;

    public QueryFilter(String textQuery) {
        this.textQuery = textQuery;
    }

    @Override
    public String getValue() {
        return textQuery;
    }
}
