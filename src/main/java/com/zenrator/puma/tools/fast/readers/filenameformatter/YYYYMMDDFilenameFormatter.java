/*
 * Converts between a Calendar and an eight-character yyyyMMdd string, and steps a Calendar forward
 * one day. Parsing reads fixed positions (year 0-4, month 4-6, day 6-8) onto the calendar from
 * getBlankTimeCalendar. Formatting writes the same three fields back in the same order.
 */
package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

final class YYYYMMDDFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int DAY_START = 6;
	private final int DAY_END = 8;
	
	private final int MONTH_START = 4;
	private final int MONTH_END = 6;
	
	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final String DATE_FORMAT = "yyyyMMdd";
	
	public YYYYMMDDFilenameFormatter(String prefix, String postfix, boolean useGMT) {
		super(prefix, postfix, useGMT);
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			int month = cal.get(Calendar.MONTH);
			// DAY_OF_YEAR is rolled rather than added, so the year stays fixed: 31 December rolls
			// to 1 January of the same year.
			cal.roll(Calendar.DAY_OF_YEAR, true);
			if(cal.get(Calendar.MONTH) < month) { /* Increment Year if the DAY roll has wrapped Calendar.Year */
				// That wrap shows up as the month dropping from 11 to 0, and rolling the year here
				// completes the step, so 20231231 becomes 20240101.
				cal.roll(Calendar.YEAR, true);
			}
			
		}
	}

	@Override
	String getCalendarFormat() {
		return DATE_FORMAT;
	}

	@Override
	Calendar convertStringToDate(String base) {
		Calendar result = null;
		Integer test = null;
		if(base != null) {
			try {
				test = new Integer(base);
			} catch(NumberFormatException nfe) { /* Do Nothing */ }
			// The whole string must parse as an int and be exactly eight characters long,
			// otherwise null is returned; "2024-1-5" fails the parse, and "202415" fails the
			// length check.
			if(test != null && base.length() == DATE_FORMAT.length()) {
				result = getBlankTimeCalendar();
				int dayOfMonth = Integer.parseInt(base.substring(DAY_START, DAY_END));
				int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
				int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
				result.set(Calendar.YEAR, year);
				result.set(Calendar.MONTH, month - 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
				result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		}
		return result;
	}

	@Override
	String convertDateToString(Calendar cal) {
		String result = null;
		if(cal != null) {
			String year = ensureDigits(4, cal.get(Calendar.YEAR));
			String month = ensureDigits(2, cal.get(Calendar.MONTH) + 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
			String day = ensureDigits(2, cal.get(Calendar.DAY_OF_MONTH));
			// The fields are joined with no separator, in year, month, day order, matching the
			// substring positions read by convertStringToDate.
			result = year + month + day;
		}
		return result;
	}
}
