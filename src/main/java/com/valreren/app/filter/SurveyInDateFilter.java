/*
 * Keeps only surveys that are open right now, meaning dateFrom is at or before the current time
 * and dateTo is at or after it. The clock is read fresh each time applyFilter runs.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

public class SurveyInDateFilter extends Filter {

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void applyFilter(Where where) throws SQLException {

        Date now = new Date();

        where.and().le("dateFrom", now).and().ge("dateTo", now);
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException{}
}
