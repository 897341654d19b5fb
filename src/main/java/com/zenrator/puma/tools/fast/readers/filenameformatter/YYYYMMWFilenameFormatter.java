package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * Formats and parses yyyyMM followed by a one-digit week of the month, for example "2009123".
 */
final class YYYYMMWFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int WEEK_START = 6;
	private final int WEEK_END = 7;
	
	private final int MONTH_START = 4;
	private final int MONTH_END = 6;
	
	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final String DATE_FORMAT = "yyyyMMw";
	
	public YYYYMMWFilenameFormatter(String prefix, String postfix, boolean useGMT) {
		super(prefix, postfix, useGMT);
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			int month = cal.get(Calendar.MONTH);
			// The week and month are captured before rolling, so a wrap can be spotted in each
			// field.
			int week = cal.get(Calendar.WEEK_OF_MONTH);
			cal.roll(Calendar.WEEK_OF_MONTH, true);
			
			// A lower week than before means the roll passed the end of the month, so the month is
			// carried.
			if(cal.get(Calendar.WEEK_OF_MONTH) < week) { /* Increment Month if the WEEK roll has wrapped Calendar.WEEK_OF_MONTH */
				cal.roll(Calendar.MONTH, true);
			}
			// A lower month means December wrapped to January, so the year is carried.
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
			// Seven all-digit characters are needed: four for the year, two for the month, one for
			// the week.
			if(test != null && base.length() == DATE_FORMAT.length()) {
				result = getBlankTimeCalendar();
				int weekOfMonth = Integer.parseInt(base.substring(WEEK_START, WEEK_END));
				int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
				int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
				result.set(Calendar.YEAR, year);
				result.set(Calendar.MONTH, month - 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
				result.set(Calendar.WEEK_OF_MONTH, weekOfMonth);
				// 1 is Calendar.SUNDAY: the Sunday of the chosen week, or the first of the month when
				// that Sunday falls in the previous month.
				result.set(Calendar.DAY_OF_WEEK, 1);
				if (result.get(Calendar.MONTH) != month - 1) result.set(year, month - 1, 1);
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
			// Week of month is written with one digit, matching the single character the parser
			// reads.
			String day = ensureDigits(1, cal.get(Calendar.WEEK_OF_MONTH));
			result = year + month + day;
		}
		return result;
	}
}
