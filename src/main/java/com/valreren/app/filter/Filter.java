package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * A condition the repositories add to a list query, either on the Where alone or with the
 * QueryBuilder too when it needs joins.
 */
public abstract class Filter {

    public abstract String getValue();

    public abstract void applyFilter(Where where) throws SQLException;

    public abstract void applyFilter(QueryBuilder queryBuilder, Where where) throws SQLException;
}
