/*
 * Converts between a Calendar and a ten-character year, month, day string split by a configurable
 * separator, and steps a Calendar forward one day. The separator is mutable state: changeSeperator
 * alters what getCalendarFormat and convertDateToString produce, but parsing never reads it. The
 * fields sit at fixed positions: year 0-4, month 5-7, day 8-10.
 */
package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

public class YYYYdotMMdotDDFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int DAY_START = 8;
	private final int DAY_END = 10;
	
	private final int MONTH_START = 5;
	private final int MONTH_END = 7;
	
	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final String DATE_FORMAT = "yyyy.MM.dd";
	
	/**
	 * Starts as a dot and is overwritten by the constructor argument; it is not final so that
	 * changeSeperator can replace it later.
	 */
	private char SEPERATOR = '.';
	
	public YYYYdotMMdotDDFilenameFormatter(String prefix, String postfix, char seperator, boolean useGMT) {
		super(prefix, postfix, useGMT);
		SEPERATOR = seperator;
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			int month = cal.get(Calendar.MONTH);
			cal.roll(Calendar.DAY_OF_YEAR, true);
			if(cal.get(Calendar.MONTH) < month) { /* Increment Year if the DAY roll has wrapped Calendar.Year */
				// The month dropping from 11 to 0 means the day roll wrapped from 31 December to 1
				// January, so the year is rolled on and 2023.12.31 becomes 2024.01.01.
				cal.roll(Calendar.YEAR, true);
			}
			
		}
	}

	@Override
	String getCalendarFormat() {
		// Replaces each dot in the pattern with the current separator, so '-' gives "yyyy-MM-dd".
		return DATE_FORMAT.replaceAll("\\.", Character.toString(SEPERATOR));
	}

	@Override
	Calendar convertStringToDate(String base) {
		Calendar result = null;
		boolean intergersParsedCorrectly = true;
		// These zero defaults exist only to satisfy definite assignment; they are never used,
		// because the flag stays false whenever a parse fails.
		int dayOfMonth = 0;
		int month = 0;
		int year = 0;
		// Only the length is checked here, and the characters at positions 4 and 7 are skipped, so
		// "2024-03-05" parses the same as "2024.03.05" whatever the current separator is.
		if(base != null && base.length() == DATE_FORMAT.length()) {
			try {
				dayOfMonth = Integer.parseInt(base.substring(DAY_START, DAY_END));
				month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
				year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
			} catch(NumberFormatException nfe) {
				intergersParsedCorrectly = false;
			}
			if(intergersParsedCorrectly) {
				result = getBlankTimeCalendar();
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
			// Because the expression starts with the String year, each char separator is appended
			// as a character, not added as its numeric code.
			result = year + SEPERATOR + month + SEPERATOR + day;
		}
		return result;
	}
	
	/**
	 * Takes effect on the next call to getCalendarFormat or convertDateToString;
	 * convertStringToDate is unaffected because it ignores the separator positions.
	 */
	public void changeSeperator(char newSeperator) {
		SEPERATOR = newSeperator;
	}
}
