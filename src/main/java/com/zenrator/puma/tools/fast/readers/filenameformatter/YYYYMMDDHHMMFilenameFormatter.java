package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/** 
 * This class organises it's text date values in the YYYYMMDDHHMM format, as per its class name
 * 
 * Members:
 * 	Elements of date are from PRIMARY to SECONDARY significance: YEAR; MONTH; DAY; HOUR; MINUTE
 * 
 * Functionality:
 * 	INCREMENT:
 * 		The date is incremented by a MINUTE
 * 		The MINUTE is rolled forward (and HOUR incremented if MINUTE has wrapped)
 * 		If the HOUR wraps, increment DAY
 * 		If DAY wraps, increment Month
 * 		If Month wraps, increment YEAR
 */
public class YYYYMMDDHHMMFilenameFormatter extends AbstractCalendarFilenameFormatter {

	private final int YEAR_START = 0;
	private final int YEAR_END = 4;
	
	private final int MONTH_START = 4;
	private final int MONTH_END = 6;
	
	private final int DAY_START = 6;
	private final int DAY_END = 8;
	
	private final int HOUR_START = 8;
	private final int HOUR_END = 10;
	
	private final int MINUTE_START = 10;
	private final int MINUTE_END = 12;
	
	private final String DATE_FORMAT = "yyyyMMddHHmm";
	
	public YYYYMMDDHHMMFilenameFormatter(String prefix, String postfix, boolean useGMT) {
		super(prefix, postfix, useGMT);
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			// Every field is captured before any roll, so each comparison below can spot a wrap in
			// the field it guards.
			int minute = cal.get(Calendar.MINUTE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			
			// Rolling a single field never carries into the next one, so each carry below is
			// applied by hand, smallest field first.
			cal.roll(Calendar.MINUTE, true);
			
			if(cal.get(Calendar.MINUTE) < minute) { /* Increment HOURS if the MINUTES roll has wrapped Calendar.MINUTE */
				cal.roll(Calendar.HOUR_OF_DAY, true);
			}
			// The comparison still sees the old hour, so a carry from the minute that wraps the
			// hour from 23 to 0 is caught here.
			if(cal.get(Calendar.HOUR_OF_DAY) < hour) { /* Increment DAYS if the HOURS roll has wrapped Calendar.HOUR_OF_DAY */
				cal.roll(Calendar.DAY_OF_MONTH, true);
			}
			// Example: 200901312359 rolls to minute 00 and hour 00, then day 31 wraps to 01, which
			// triggers the month roll.
			if(cal.get(Calendar.DAY_OF_MONTH) < day) { /* Increment MONTHS if the DAYS roll has wrapped Calendar.DAY_OF_MONTH */
				cal.roll(Calendar.MONTH, true);
			}
			// Example: 200912312359 ends as 201001010000 once the month wraps from 11 back to 0.
			if(cal.get(Calendar.MONTH) < month) { /* Increment YEAR if the MONTH roll has wrapped Calendar.MONTH */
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
		Long test = null;
		if(base != null) {
			try {
				test = Long.valueOf(base);
			} catch(NumberFormatException nfe) { /* Do Nothing */ }
			// A length of twelve guarantees every substring below lies in range, so the catch
			// blocks only guard a format string and offsets that drift out of step.
			if(test != null && base.length() == DATE_FORMAT.length()) {
				try {
					result = getBlankTimeCalendar();
					int minute = Integer.parseInt(base.substring(MINUTE_START, MINUTE_END));
					int hourOfDay = Integer.parseInt(base.substring(HOUR_START, HOUR_END));
					int dayOfMonth = Integer.parseInt(base.substring(DAY_START, DAY_END));
					int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
					int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
					result.set(Calendar.YEAR, year);
					result.set(Calendar.MONTH, month - 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
					result.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					result.set(Calendar.HOUR_OF_DAY, hourOfDay);
					result.set(Calendar.MINUTE, minute);
				} catch(IndexOutOfBoundsException ioobe) {
					result = null; /* Ignore exception, array index was either < 0 or >= MAX for the index value given*/
				} catch(NumberFormatException nfe) {
					result = null;
				}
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
			String hour = ensureDigits(2, cal.get(Calendar.HOUR_OF_DAY));
			String minute = ensureDigits(2, cal.get(Calendar.MINUTE));
			result = year + month + day + hour + minute;
		}
		return result;
	}
}
