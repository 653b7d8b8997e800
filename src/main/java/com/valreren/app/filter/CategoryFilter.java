/*
 * Narrows an ORMLite query to rows whose categoryId column equals the id given to the constructor.
 * Both applyFilter overloads add the same equality test to the Where they receive.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class CategoryFilter extends Filter {

    String categoryId;

    public CategoryFilter(String categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String getValue() {
        // The raw category id is returned as given, so it is exactly the value that the equality
        // test compares against.
        return this.categoryId;
    }

    @Override
    public void applyFilter(Where where) throws SQLException {
        where.and(where, where.eq("categoryId", getValue()));
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
        where.and(where, where.eq("categoryId", getValue()));
    }
}
