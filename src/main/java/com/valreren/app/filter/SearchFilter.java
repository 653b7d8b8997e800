/*
 * Adds a substring match on the _search column using the text passed to the constructor, and does
 * it the same way in both applyFilter overloads.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class SearchFilter extends QueryFilter {

    public SearchFilter(String textQuery) {
        super(textQuery);
    }

    /**
     * Wraps the value in % on both sides so that LIKE matches it anywhere in the column; for
     * example, the text java becomes %java%.
     */
    @Override
    public void applyFilter(Where where) throws SQLException
    {
        where.and(where, where.like("_search", "%" + getValue() + "%"));
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException{
        where.and(where, where.like("_search", "%" + getValue() + "%"));
    }

}
