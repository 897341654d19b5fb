package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.util.Calendar;

/**
 * Dates may be written as yyyyMMdd or yyyy.MM.dd and may carry a four-digit rotation suffix, for
 * example "2009.12.31.0003".
 */
public class YYYYMMDDRotationFilenameFormatter extends AbstractCalendarFilenameFormatter {

	// Grouped fields, field lengths
	private static final int YEAR_LENGTH = 4;
	private static final int MONTH_LENGTH = 2;
	private static final int DAY_LENGTH = 2;
	
	private static final int ROTATION_LENGTH = 4;
	
	// File name formatting
	private boolean _seperated = false;
	private boolean _rotating = false;
	
	/**
	 * 
	 * @param prefix filename prefix
	 * @param postfix file extension
	 * @param dot_seperated - boolean, TRUE if filenames to be dot-seperated
	 * @param rotating - boolean, TRUE if filenames carry a rotation number
	 */
	public YYYYMMDDRotationFilenameFormatter(String prefix, String postfix, boolean dot_seperated, boolean rotating) {
		// This constructor does not take the useGMT flag that the other formatters pass to the
		// superclass.
		super(prefix, postfix);
		_seperated = dot_seperated;
		_rotating = rotating;
	}

	@Override
	public String createNewFilename() {
		return getNowFilename();
	}
	@Override
	public String getNowFilename() {
		// A new filename starts at rotation 0001 when rotation is on.
		return _prefix + convertDateToString(getCalendar(), 1) + _postfix;
	}

	@Override
	void increment(Calendar cal) {
		if(cal != null) {
			int month = cal.get(Calendar.MONTH);
			// Rolling DAY_OF_YEAR never changes YEAR, so the year is carried when December wraps
			// to January.
			cal.roll(Calendar.DAY_OF_YEAR, true);
			if(cal.get(Calendar.MONTH) < month) { /* Increment Year if the DAY roll has wrapped Calendar.Year */
				cal.roll(Calendar.YEAR, true);
			}
		}
	}
	
	@Override
	Calendar convertStringToDate(final String base) {
		// The fields are read left to right, and each step moves the offset one further when dots
		// separate them.
		if(base == null) return null;
		
		int day = -1;
		int month = -1;
		int year = -1;
		Calendar result = null;
		
		int loc = 0;

		try {
			// The offset advances past each field, plus one more character for the dot when fields
			// are separated.
			year = Integer.parseInt(base.substring(loc, loc + YEAR_LENGTH));
			loc += _seperated ? YEAR_LENGTH + 1 : YEAR_LENGTH;
		
			month = Integer.parseInt(base.substring(loc, loc + MONTH_LENGTH));
			loc += _seperated ? MONTH_LENGTH + 1 : MONTH_LENGTH;
			
			day = Integer.parseInt(base.substring(loc, loc + DAY_LENGTH));
			loc += _seperated ? DAY_LENGTH + 1 : DAY_LENGTH;
		} catch (NumberFormatException nfe) {
			return null;
		} catch (StringIndexOutOfBoundsException sioobe) {
			return null;
		}
		
		try {
			result = getBlankTimeCalendar();
			result.set(Calendar.YEAR, year);
			result.set(Calendar.MONTH, month - 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
			result.set(Calendar.DAY_OF_MONTH, day);
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return null;
		}
		return result;
	}
	
	int convertStringToRotation(final String base) {
		// A null name counts as rotation 0, and so does any name when rotation is off.
		if(base == null) return 0;
		
		int rotation = 0;
		if(_rotating) {
			try {
				// The rotation is read from the last four characters, so no prefix or date length
				// affects it; a non-numeric tail leaves rotation at 0.
				rotation = Integer.parseInt(base.substring(base.length() - ROTATION_LENGTH));
			} catch (NumberFormatException nfe) { }
		}

		return rotation;
	}
	
	@Override
	String convertDateToString(Calendar cal) {
		// A null calendar gives an empty string, not null as in the other formatters.
		StringBuilder result = new StringBuilder();
		if(cal != null) {
			String year = ensureDigits(YEAR_LENGTH, cal.get(Calendar.YEAR));
			String month = ensureDigits(MONTH_LENGTH, cal.get(Calendar.MONTH) + 1); /* Offset by one, Calendar.MONTH starts at 0, i.e. January */
			String day = ensureDigits(DAY_LENGTH, cal.get(Calendar.DAY_OF_MONTH));
			
			result.append(year);
			if(_seperated) result.append(".");
			
			result.append(month);
			if(_seperated) result.append(".");
			
			result.append(day);
		}
		return result.toString();
	}
	
	String convertDateToString(Calendar cal, int rotation) {
		StringBuilder result = new StringBuilder();
		result.append(convertDateToString(cal));
		// Example: rotation 3 is written as ".0003"; nothing is added when rotation is off.
		if(_rotating) {
			result.append(".");
			result.append(ensureDigits(ROTATION_LENGTH, rotation));
		}
		return result.toString();
	}
	
	@Override
	String getCalendarFormat() {
		StringBuilder result = new StringBuilder();
		result.append("yyyy"); // YEAR_LENGTH
		if(_seperated) result.append(".");
		
		result.append("MM"); // MONTH_LENGTH
		if(_seperated) result.append(".");
		
		result.append("dd"); // DAY_LENGTH
		return result.toString();
	}
 
	String getRotationFormat() {
		StringBuilder result = new StringBuilder();
		result.append(getCalendarFormat());
		// The rotation part "rrrr" appears only when rotation is on, and its dot is added even
		// when the date fields have no dots.
		if(_rotating) result.append(".rrrr");
		return result.toString();
	}

	/**
	 * Get the next filename
	 * 
	 * @param curFilename (FormattedFilename) a well formatted filename
	 * @param getNextDay (boolean) fetches next rotation when false, fetches next day/rotation-1 when true
	 * @return (FormattedFilename) well formatted filename
	 */
	public String increment(String curFilename, boolean getNextDay) {
		// The rotation is read before the date, and both come from the same filename.
		int rot = convertStringToRotation(curFilename);
		
		Calendar cal = convertStringToDate(curFilename);
		getCalendar();
		
		if(getNextDay) {
			/* Next filename is the following day, rotation restarts at 1 */
			increment(cal);
			// A new day restarts the count at 1 and drops the current rotation.
			rot = 1;
		} else {
			/* Next filename has the current filename's rotation plus one */
			rot = rot + 1;
		}
		
		return convertDateToString(cal, rot);
	}
}
