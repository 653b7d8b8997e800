/*
 * Restricts an ORMLite query to items inside a one-day window that starts at the stored instant:
 * dateFrom must be on or after that instant, and dateTo must be before one day later.
 */
package com.valreren.app.filter;

import com.valreren.app.helper.DateHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

public class DayFilter extends Filter {

    /**
     * Epoch milliseconds of the window start, as handed to Date.setTime in applyFilter.
     */
    Long day;

    public DayFilter(Long day) {
        this.day = day;
    }

    public Long getDay() {
        return this.day;
    }

    public String getValue() {
        return String.valueOf(this.day);
    }

    @Override
    public void applyFilter(Where where) throws SQLException{
        Date date = new Date();
        date.setTime(getDay());
        where.and().ge("dateFrom", date);
        // Example: a day value at some midnight gives dateFrom >= that midnight and dateTo < the
        // date DateHelper.addDays returns for one day later.
        date = DateHelper.addDays(date, 1);
        where.and().lt("dateTo", date);
    }

    public void applyFilter(QueryBuilder qb, Where where) throws SQLException{

    }

}
