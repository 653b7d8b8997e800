/*
 * Header whose group string is parsed as a yyyyMMdd date for date ordering; when parsing fails the
 * stack trace is printed and getDateToCompare returns null.
 */
package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgendaDayHeader extends Header implements DatableComparator{
	Date date;
	
	public AgendaDayHeader(String group) {
		super(group);
		try {
			date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(group);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Date getDateToCompare() {
		return date;
	}

}
