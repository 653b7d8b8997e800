/*
 * Keeps only rows whose hasQuestions column is true, adding that test in both applyFilter
 * overloads. The filter carries no value, so getValue returns null.
 */
package com.valreren.app.filter;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class QuestionsToSpeakerFilter extends Filter {

    @Override
    public String getValue() {
        return null;
    }

        @Override
    public void applyFilter(Where where) throws SQLException {
        where.and(where, where.eq("hasQuestions", true));
    }

    @Override
    public void applyFilter(QueryBuilder qb, Where where) throws SQLException {
        where.and(where, where.eq("hasQuestions", true));
    }
}
