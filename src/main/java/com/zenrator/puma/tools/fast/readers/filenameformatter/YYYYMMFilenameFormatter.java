/*
 * Converts between a Calendar and a six-character yyyyMM string, and steps a Calendar forward one
 * month. Parsing reads the year from positions 0-4 and the month from 4-6 onto the calendar from
 * getBlankTimeCalendar, leaving the day as that calendar has it. Formatting writes the year and
 * then the month.
 */
package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

final class YYYYMMFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int MONTH_START = 4;
	private final int MONTH_END = 6;
	
	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final String DATE_FORMAT = "yyyyMM";
	
	public YYYYMMFilenameFormatter(String prefix, String postfix, boolean useGMT) {
		super(prefix, postfix, useGMT);
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			int month = cal.get(Calendar.MONTH);
			// Rolling MONTH wraps December to January without touching the year, so the drop from
			// 11 to 0 is how a year change is detected: 202312 becomes 202401, while 202305 simply
			// becomes 202306.
			cal.roll(Calendar.MONTH, true);
			if(cal.get(Calendar.MONTH) < month) { /* Increment Year if the MONTH roll has wrapped Calendar.MONTH */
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
			// The string must parse as a whole int and be exactly six characters long; "202405"
			// passes, but "2024" (too short) or "2024-5" (not an int) gives null.
			if(test != null && base.length() == DATE_FORMAT.length()) {
				result = getBlankTimeCalendar();
				int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
				int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
				result.set(Calendar.YEAR, year);
				result.set(Calendar.MONTH, month - 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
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
			result = year + month;
		}
		return result;
	}
}
