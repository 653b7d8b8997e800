package com.valreren.app.data;

import java.util.Date;

/**
 * Rows that are grouped or sorted by a date, such as agenda items and their day headers.
 */
public interface DatableComparator {
    Date getDateToCompare();
}
