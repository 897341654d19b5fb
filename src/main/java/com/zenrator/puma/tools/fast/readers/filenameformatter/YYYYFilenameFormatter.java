/*
 * Converts between a Calendar and a four-character year string, and steps a Calendar forward one
 * year. The prefix, postfix and GMT flag are passed to the parent class unchanged.
 */
package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

final class YYYYFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final String DATE_FORMAT = "yyyy";
	
	public YYYYFilenameFormatter(String prefix, String postfix, boolean useGMT) {
		super(prefix, postfix, useGMT);
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			// Rolling YEAR upward adds one year and leaves the month and day as they are, so 2023
			// becomes 2024.
			cal.roll(Calendar.YEAR, true);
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
			// Both checks must hold: base must parse as an int and be exactly four characters
			// long. So "2024" yields a calendar, while "24" or "abcd" yields null.
			if(test != null && base.length() == DATE_FORMAT.length()) {
				result = getBlankTimeCalendar();
				int year = Integer.parseInt(base);
				result.set(Calendar.YEAR, year);
			}
		}
		return result;
	}

	@Override
	String convertDateToString(Calendar cal) {
		String result = null;
		if(cal != null) {
			String year = ensureDigits(4, cal.get(Calendar.YEAR));
			result = year;
		}
		return result;
	}
}
