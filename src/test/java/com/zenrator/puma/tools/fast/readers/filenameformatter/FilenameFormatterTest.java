package com.zenrator.puma.tools.fast.readers.filenameformatter;

import static org.junit.jupiter.api.Assertions.*;

import com.zenrator.puma.tools.fast.readers.filenameformatter.FilenameFormatterInterfaceFactory.FormatType;

import org.junit.jupiter.api.Test;

/**
 * The next-file rules a directory reader follows when its log rotates.
 */
class FilenameFormatterTest {

    private static FilenameFormatterInterface formatter(String label, String prefix, String postfix) {
        // 5 is the padding width, as in _WEB_00000.
        return FilenameFormatterInterfaceFactory.getFilenameFormatterInterface(
            FormatType.get(label), prefix, postfix, false, 5);
    }

    @Test
    void dailyNamesRollOverMonthYearAndLeapDay() {
        FilenameFormatterInterface daily = formatter("Daily: yyyymmdd", "ex", ".log");
        assertEquals("ex20090101.log", daily.getNextFilename("ex20081231.log"));
        // 2008 is a leap year, so 28 February goes to the 29th; in 2009 it goes to 1 March.
        assertEquals("ex20080229.log", daily.getNextFilename("ex20080228.log"));
        assertEquals("ex20090301.log", daily.getNextFilename("ex20090228.log"));

        // 1 means the first name comes before the second. 0 means it does not, including equal
        // names. -1 (below) means a name that does not fit the format.
        assertEquals(1, daily.isBeforeFilename("ex20081231.log", "ex20090101.log"));
        assertEquals(0, daily.isBeforeFilename("ex20090101.log", "ex20081231.log"));
        assertEquals(0, daily.isBeforeFilename("ex20090101.log", "ex20090101.log"));

        assertTrue(daily.isFilenameFormat("ex20090101.log"));
        // Month 13 and a missing date both fail the format.
        assertFalse(daily.isFilenameFormat("ex20091301.log"));
        assertFalse(daily.isFilenameFormat("ex.log"));
    }

    @Test
    void dottedDailyNamesKeepTheirSeparator() {
        FilenameFormatterInterface dotted = formatter("Daily: yyyy-mm-dd", "fw-", ".txt");
        assertEquals("fw-2010-01-01.txt", dotted.getNextFilename("fw-2009-12-31.txt"));
    }

    @Test
    void paddedIncrementsCountUpAndCompare() {
        FilenameFormatterInterface padded = formatter("Increment: Padded#", "_WEB_", ".iis");
        assertEquals("_WEB_00000.iis", padded.createNewFilename());
        // The count keeps its five digits: 9 becomes 00010.
        assertEquals("_WEB_00010.iis", padded.getNextFilename("_WEB_00009.iis"));
        assertEquals(1, padded.isBeforeFilename("_WEB_00009.iis", "_WEB_00010.iis"));
        // _WEB_9 is unpadded, so it does not fit and gives -1.
        assertEquals(-1, padded.isBeforeFilename("_WEB_9.iis", "_WEB_00010.iis"));
    }

    @Test
    void minutelyNamesParse() {
        // Minutes roll over the hour, day, month and year at once.
        assertEquals("ex201001010000.log", formatter("Minutely: yyyymmddhhmm", "ex", ".log").getNextFilename("ex200912312359.log"));
    }

    @Test
    void weekOneNamesStayInTheirMonth() {
        // December 2026 starts on a Tuesday
        assertEquals("ex26122.log", formatter("Weekly: yymmw", "ex", ".log").getNextFilename("ex26121.log"));
        // A four-digit year follows the same week rule.
        assertEquals("ex2026122.log", formatter("Weekly: yyyymmw", "ex", ".log").getNextFilename("ex2026121.log"));
    }

    @Test
    void alphabeticNamesCompareOnTheirLaterCharacters() {
        // The leading "00" is equal, so the order comes from the last character.
        assertEquals(0, formatter("Netware: Padded#", "", "").isBeforeFilename("00B", "00A"));
        assertEquals(1, formatter("Netware: Padded#", "", "").isBeforeFilename("00A", "00B"));
        assertEquals(0, new NovellAlphabeticFilenameFormatter().isBeforeFilename("AB", "AA"));
    }
}
