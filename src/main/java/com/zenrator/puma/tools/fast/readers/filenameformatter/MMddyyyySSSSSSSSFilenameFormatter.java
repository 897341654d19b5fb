package com.zenrator.puma.tools.fast.readers.filenameformatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * <p>This is an implementation of AbstractCalendarFilenameFormatter which implements
 * the days format MMddyyyySSSSSSSS, which gives the Month (MM), the Day in month (DD) and the
 * year.  This is similar to MMddyyyy followed by the milliseconds of the day.</p>
 * <p>
 * <strong>THIS CLASS IS PACKAGE PROTECTED - CREATED VIA FACTORY</strong> </p>
 * 
 * 
 */
final class MMddyyyySSSSSSSSFilenameFormatter extends AbstractCalendarFilenameFormatter {

    private final int MONTH_START = 0;
    private final int MONTH_END = 2;
    private final int DAY_START = 2;
    private final int DAY_END = 4;
    private final int YEAR_START = 4;
    private final int YEAR_END = 8;
    private final String DATE_FORMAT = "MMddyyyySSSSSSSS";
    /**
     * 3,600,000 milliseconds per hour, so a whole day (86,400,000) still fits in an int.
     */
    private static final int MS_ONE_HOUR = 60 * 60 * 1000;
    private static final int MS_ONE_MINUTE = 60 * 1000;

    /**
     * <p>
     * Constructor. This will produce a filename with the date before the postfix.
     * </p>
     * 
     * @param prefix
     *            the filename prefix
     * @param postfix
     *            the filename postfix
     * @param useGMT
     *            use GMT for filenames rather than Local Time
     */
    public MMddyyyySSSSSSSSFilenameFormatter(String prefix, String postfix, boolean useGMT) {
        super(prefix, postfix, useGMT);
    }

    @Override
    void increment(Calendar cal) {
        if (cal != null) {
            int minute = cal.get(Calendar.MINUTE);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);

            // Rolls each field in turn and carries into the next field whenever a value wraps to a
            // lower one. For example, 23:59 on 31 Dec becomes 00:00 on 1 Jan of the next year.
            cal.roll(Calendar.MINUTE, true);

            if (cal.get(Calendar.MINUTE) < minute) {
                // rolled into the next hour.  Need to roll hour.
                cal.roll(Calendar.HOUR_OF_DAY, true);
            }

            if (cal.get(Calendar.HOUR_OF_DAY) < hour) {
                // rolled into the next day.  Need to roll day.
                cal.roll(Calendar.DAY_OF_MONTH, true);
            }

            if (cal.get(Calendar.DAY_OF_MONTH) < day) {
                // rolled into the next month.  Need to roll month.
                cal.roll(Calendar.MONTH, true);
            }

            if (cal.get(Calendar.MONTH) < month) {
                // rolled into the next year.  Need to roll year.
                cal.roll(Calendar.YEAR, true);
            }
        }
    }

    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#getCalendarFormat()
     */
    @Override
    String getCalendarFormat() {
        return DATE_FORMAT;
    }

    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#convertStringToDate(java.lang.String)
     */
    @Override
    Calendar convertStringToDate(String base) {
        Calendar result = null;
        Long test = null;

        if (base != null) {
            try {
                test = new Long(base);
            } catch (NumberFormatException nfe) {
                // not a number, leave test null
            }

            // The millisecond part has between one and eight digits and is not padded, matching
            // convertDateToString.
            if (test != null && base.length() > YEAR_END && base.length() <= DATE_FORMAT.length()) {
                result = getBlankTimeCalendar();

                int day = Integer.parseInt(base.substring(DAY_START, DAY_END));
                int month = Integer.parseInt(base.substring(MONTH_START, MONTH_END));
                int year = Integer.parseInt(base.substring(YEAR_START, YEAR_END));
                // Values above one day, up to 99,999,999, pass this point, and the lenient
                // calendar carries them into the following days.
                int msecs = Integer.parseInt(base.substring(YEAR_END));

                result.set(Calendar.YEAR, year);
                result.set(Calendar.MONTH, (month - 1));
                result.set(Calendar.DAY_OF_MONTH, day);
                // For example, 45296007 ms gives hour 12, minute 34, second 56 and millisecond 7.
                result.set(Calendar.HOUR_OF_DAY, (msecs / MS_ONE_HOUR));

                msecs %= MS_ONE_HOUR;
                result.set(Calendar.MINUTE, (msecs / MS_ONE_MINUTE));

                msecs %= MS_ONE_MINUTE;
                result.set(Calendar.SECOND, (msecs / 1000));

                msecs %= 1000;
                result.set(Calendar.MILLISECOND, msecs);
            }
        }

        return result;
    }

    /**
     * @see com.zenrator.puma.tools.fast.readers.filenameformatter.AbstractCalendarFilenameFormatter#convertDateToString(java.util.Calendar)
     */
    @Override
    String convertDateToString(Calendar cal) {
        String result = null;

        if (cal != null) {
            String year = ensureDigits(4, cal.get(Calendar.YEAR));
            String month = ensureDigits(2, (cal.get(Calendar.MONTH) + 1));
            String day = ensureDigits(2, cal.get(Calendar.DAY_OF_MONTH));

            int msecs = (cal.get(Calendar.HOUR_OF_DAY) * MS_ONE_HOUR) + (cal.get(Calendar.MINUTE) * MS_ONE_MINUTE)
                    + (cal.get(Calendar.SECOND) * 1000) + cal.get(Calendar.MILLISECOND);
            // The milliseconds are not zero padded, so names differ in length. Midnight gives a
            // single trailing "0".
            result = month + day + year + msecs;
        }

        return result;
    }

    /**
     * Overriding isFilenameFormat because the pattern default to strict which is not valid for MMddyyyySSSSSSSS
     * 
     * @param test the potential new filename
     * @return boolean true if test is a valid name, false if not.
     */
    @Override
    public final boolean isFilenameFormat(String test) {
        final String format = getCalendarFormat();
        boolean retVal = true;

        String dateString = getDateString(test);
        if (null != dateString) {
            // Lenient on purpose, because the unpadded millisecond field would fail a strict
            // 8-digit match.
            final SimpleDateFormat sdf = new SimpleDateFormat(format);

            try {
                sdf.parse(dateString);
            } catch (final ParseException pe) {
                retVal = false;
            }
        } else {
            retVal = false;
        }

        return retVal;
    }
}
