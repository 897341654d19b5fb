package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * This is a Filename object implementation that creates novell filenames based
 * on the Alphabetic format is generally used for Novell log indexes like:
 * control.000, error.000, etc. It generally starts at 000 and gets incremented
 * to 001, 002, ..., 009, 00A, 00B, ..., 00Z, 010, 011, ..., 019, 01A, 01B,
 * ..., etc.
 */
public class NetwareAlphabeticFilenameFormatter implements FilenameFormatterInterface {
    /**
     * Sequence origin. The creation, "now" and format methods all return this value.
     */
    private static final String STARTING_NOVELL_FORMAT = "000";
    /**
     * incAlpha returns this marker for any character outside 0-9 and A-Z. isFilenameFormat treats
     * it as an invalid character.
     */
    private static final String ERROR = "*";

    public String getNowFilename() {
        return STARTING_NOVELL_FORMAT;
    }
    
    public String createNewFilename() {
        return STARTING_NOVELL_FORMAT;
    }
    
    /**
     * Treats base as three base-36 digits and adds one. For example, "009" becomes "00A", "00Z"
     * becomes "010", and "0ZZ" becomes "100". "ZZZ" wraps round to "000". base must be at least
     * three characters long, or substring throws.
     */
    public String getNextFilename(String base) {
        String first = base.substring(0,1);
        String second = base.substring(1,2);
        String third = base.substring(2,3);

        // A carry only happens when a position wraps from Z to 0. An unknown character turns into
        // "*" and does not carry, so the "*" ends up in the result.
        third = incAlpha(third);

        if (third.equals("0")) {
            second = incAlpha(second);

            if (second.equals("0")) {
                first = incAlpha(first);

            } // if
        } // if

        return first + second + third;
    }

    /**
     * base and test must each be at least three characters long, or substring throws.
     */
    public int isBeforeFilename(String base, String test) {
        int retVal = -1;
        
        String base1 = base.substring(0,1);
        String base2 = base.substring(1,2);
        String base3 = base.substring(2,3);
        String test1 = test.substring(0,1);
        String test2 = test.substring(1,2);
        String test3 = test.substring(2,3);

        // The comparison works from the most significant character down.
        if (base1.equals(test1)) {
            if (base2.equals(test2)) {
                if (lessthan(base3,test3)) {
                    retVal = 1;
                } // if

                else {
                    retVal = 0;
                } // else

            } // if

            else {
                if (lessthan(base2,test2)) {
                    retVal = 1;
                } // if

                else {
                    retVal = 0;
                } // else

            } // else

        } // if

        else {
            // The first characters differ, so they alone decide the order.
            if (lessthan(base1,test1)) {
                retVal = 1;
            } // if

            else {
                retVal = 0;
            } // else

        } // else

        return retVal;
    }
    
    public String getFilenameFormat() {
        return STARTING_NOVELL_FORMAT;
    }
    
    /**
     * Lowercase letters fail here because the character matching in incAlpha is case-sensitive.
     * For example, "00a" is rejected.
     */
    public boolean isFilenameFormat(String test) {
        boolean retVal = false;

        if (test.length() == 3) {
            String first = test.substring(0,1);
            String second = test.substring(1,2);
            String third = test.substring(2,3);
        
            // incAlpha doubles as a membership test: only the 0-9 and A-Z characters map to
            // something other than ERROR.
            if ( ! incAlpha(first).equals(ERROR) 
              && ! incAlpha(second).equals(ERROR)
              && ! incAlpha(third).equals(ERROR)) {
                retVal = true;

            } // if
        } // if

        return retVal;
    }

    /**
     * Steps one base-36 digit: 0-9 goes to the next digit, 9 goes to A, and Z wraps to 0. The wrap
     * to "0" is what getNextFilename checks to decide on a carry.
     */
    private String incAlpha(String base) {
        String retVal = null;

        if (base.equals("0")) {
            retVal = "1";
        } // if

        else if (base.equals("1")) {
            retVal = "2";
        } // else if

        else if (base.equals("2")) {
            retVal = "3";
        } // else if

        else if (base.equals("3")) {
            retVal = "4";
        } // else if

        else if (base.equals("4")) {
            retVal = "5";
        } // else if

        else if (base.equals("5")) {
            retVal = "6";
        } // else if

        else if (base.equals("6")) {
            retVal = "7";
        } // else if

        else if (base.equals("7")) {
            retVal = "8";
        } // else if

        else if (base.equals("8")) {
            retVal = "9";
        } // else if

        else if (base.equals("9")) {
            retVal = "A";
        } // else if

        else if (base.equals("A")) {
            retVal = "B";
        } // else if

        else if (base.equals("B")) {
            retVal = "C";
        } // else if

        else if (base.equals("C")) {
            retVal = "D";
        } // else if

        else if (base.equals("D")) {
            retVal = "E";
        } // else if

        else if (base.equals("E")) {
            retVal = "F";
        } // else if

        else if (base.equals("F")) {
            retVal = "G";
        } // else if

        else if (base.equals("G")) {
            retVal = "H";
        } // else if

        else if (base.equals("H")) {
            retVal = "I";
        } // else if

        else if (base.equals("I")) {
            retVal = "J";
        } // else if

        else if (base.equals("J")) {
            retVal = "K";
        } // else if

        else if (base.equals("K")) {
            retVal = "L";
        } // else if

        else if (base.equals("L")) {
            retVal = "M";
        } // else if

        else if (base.equals("M")) {
            retVal = "N";
        } // else if

        else if (base.equals("N")) {
            retVal = "O";
        } // else if

        else if (base.equals("O")) {
            retVal = "P";
        } // else if

        else if (base.equals("P")) {
            retVal = "Q";
        } // else if

        else if (base.equals("Q")) {
            retVal = "R";
        } // else if

        else if (base.equals("R")) {
            retVal = "S";
        } // else if

        else if (base.equals("S")) {
            retVal = "T";
        } // else if

        else if (base.equals("T")) {
            retVal = "U";
        } // else if

        else if (base.equals("U")) {
            retVal = "V";
        } // else if

        else if (base.equals("V")) {
            retVal = "W";
        } // else if

        else if (base.equals("W")) {
            retVal = "X";
        } // else if

        else if (base.equals("X")) {
            retVal = "Y";
        } // else if

        else if (base.equals("Y")) {
            retVal = "Z";
        } // else if

        else if (base.equals("Z")) {
            retVal = "0";
        } // else if

        else {
            retVal = ERROR;
        } // else

        return retVal;
    }

    private boolean lessthan(String base, String test) {
        boolean retVal = false;

        // Both arguments go through getNumVal, so an unknown character compares as 1000, greater
        // than any valid digit.
        if (getNumVal(base) < getNumVal(test)) {
            retVal = true;  // base < test
        } // if

        return retVal;
    }

    /**
     * Maps 0-9 to 0-9 and A-Z to 10-35. Anything else keeps 1000, so it sorts after every valid
     * character.
     */
    private int getNumVal(String base) {
        int retVal = 1000;

        if (base.equals("0")) {
            retVal = 0;
        } // if

        else if (base.equals("1")) {
            retVal = 1;
        } // else if

        else if (base.equals("2")) {
            retVal = 2;
        } // else if

        else if (base.equals("3")) {
            retVal = 3;
        } // else if

        else if (base.equals("4")) {
            retVal = 4;
        } // else if

        else if (base.equals("5")) {
            retVal = 5;
        } // else if

        else if (base.equals("6")) {
            retVal = 6;
        } // else if

        else if (base.equals("7")) {
            retVal = 7;
        } // else if

        else if (base.equals("8")) {
            retVal = 8;
        } // else if

        else if (base.equals("9")) {
            retVal = 9;
        } // else if

        else if (base.equals("A")) {
            retVal = 10;
        } // else if

        else if (base.equals("B")) {
            retVal = 11;
        } // else if

        else if (base.equals("C")) {
            retVal = 12;
        } // else if

        else if (base.equals("D")) {
            retVal = 13;
        } // else if

        else if (base.equals("E")) {
            retVal = 14;
        } // else if

        else if (base.equals("F")) {
            retVal = 15;
        } // else if

        else if (base.equals("G")) {
            retVal = 16;
        } // else if

        else if (base.equals("H")) {
            retVal = 17;
        } // else if

        else if (base.equals("I")) {
            retVal = 18;
        } // else if

        else if (base.equals("J")) {
            retVal = 19;
        } // else if

        else if (base.equals("K")) {
            retVal = 20;
        } // else if

        else if (base.equals("L")) {
            retVal = 21;
        } // else if

        else if (base.equals("M")) {
            retVal = 22;
        } // else if

        else if (base.equals("N")) {
            retVal = 23;
        } // else if

        else if (base.equals("O")) {
            retVal = 24;
        } // else if

        else if (base.equals("P")) {
            retVal = 25;
        } // else if

        else if (base.equals("Q")) {
            retVal = 26;
        } // else if

        else if (base.equals("R")) {
            retVal = 27;
        } // else if

        else if (base.equals("S")) {
            retVal = 28;
        } // else if

        else if (base.equals("T")) {
            retVal = 29;
        } // else if

        else if (base.equals("U")) {
            retVal = 30;
        } // else if

        else if (base.equals("V")) {
            retVal = 31;
        } // else if

        else if (base.equals("W")) {
            retVal = 32;
        } // else if

        else if (base.equals("X")) {
            retVal = 33;
        } // else if

        else if (base.equals("Y")) {
            retVal = 34;
        } // else if

        else if (base.equals("Z")) {
            retVal = 35;
        } // else if

        return retVal;
    }
}
