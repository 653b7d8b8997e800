/*
 * Header whose group string is parsed with the pattern yyyyMMddKKmmss into a date used for
 * ordering; a parse failure prints the stack trace and leaves the date null.
 */
package com.valreren.app.adapter.header;

import com.valreren.app.data.DatableComparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AgendaHourHeader extends Header implements DatableComparator{

	Date date;
	
	public AgendaHourHeader(String group) {
		super(group);
		try {
			date = new SimpleDateFormat("yyyyMMddKKmmss", Locale.ENGLISH).parse(group);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Date getDateToCompare() {
		return date;
	}

}
