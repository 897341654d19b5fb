package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * This is a Filename object implementation that creates novell filenames based
 * on the Alphabetic format generally used for Novell log indexes. It starts at
 * -A and gets incremented to -B, -C, ..., -Z, AA, AB, ..., AZ, BA, BB, ..., ZZ.
 */
public class NovellAlphabeticFilenameFormatter implements FilenameFormatterInterface {

    /**
     * Sequence origin. "-" in the first position sorts below A, so one-letter names come before
     * the two-letter ones.
     */
    private static final String STARTING_NOVELL_FORMAT = "-A";
    private static final String ERROR = "*";

    public String getNowFilename() {
        return STARTING_NOVELL_FORMAT;
    }

    public String createNewFilename() {
        return STARTING_NOVELL_FORMAT;
    }

    /**
     * Adds one to a two-character name. For example, "-A" becomes "-B", "-Z" becomes "AA", "AZ"
     * becomes "BA", and "ZZ" wraps to "AA". base must be non-empty; every character after the
     * first is treated as one unit.
     */
    public String getNextFilename(String base) {
        String first = base.substring(0, 1);
        String second = base.substring(1);

        second = incAlpha(second);

        // Only a Z-to-A wrap in the second position produces "A" here, so that is the only case
        // that carries into the first character.
        if (second.equals("A")) {
            first = incAlpha(first);
        } // if

        return first + second;
    }

    public int isBeforeFilename(String base, String test) {
        int retVal = -1;

        String base1 = base.substring(0, 1);
        String base2 = base.substring(1);
        String test1 = test.substring(0, 1);
        String test2 = test.substring(1);

        if (base1.equals(test1)) {
            if (lessthan(base2, test2)) {
                retVal = 1;
            } // if

            else {
                retVal = 0;
            } // else
        } // if

        else {
            if (lessthan(base1, test1)) {
                retVal = 1;
            } // if

            else {
                retVal = 0;
            } // else
        } // else

        return retVal;
    }

    public String getFilenameFormat() {
        return "aa";
    }

    /**
     * incAlpha accepts "-" in either position, so names such as "A-" and "--" also pass this
     * check.
     */
    public boolean isFilenameFormat(String test) {
        boolean retVal = false;

        if (test.length() == 2) {
            String first = test.substring(0, 1);
            String second = test.substring(1);

            if (!incAlpha(first).equals(ERROR) && !incAlpha(second).equals(ERROR)) {
                retVal = true;
            } // if
        } // if

        return retVal;
    }

    /**
     * Steps one position: "-" goes to A, each letter goes to the next, and Z wraps to A. Any other
     * character, lowercase included, gives ERROR.
     */
    private String incAlpha(String base) {
        String retVal = null;

        if (base.equals("-")) {
            retVal = "A";
        } // if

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
            retVal = "A";
        } // else if

        else {
            retVal = ERROR;
        } // else

        return retVal;
    }

    private boolean lessthan(String base, String test) {
        boolean retVal = false;

        if (getNumVal(base) < getNumVal(test)) {
            retVal = true; // base < test
        } // if

        return retVal;
    }

    /**
     * Maps "-" to 0 and A-Z to 1-26. Any other character keeps 1000, so it sorts after all valid
     * ones.
     */
    private int getNumVal(String base) {
        int retVal = 1000;

        if (base.equals("-")) {
            retVal = 0;
        } // if

        else if (base.equals("A")) {
            retVal = 1;
        } // else if

        else if (base.equals("B")) {
            retVal = 2;
        } // else if

        else if (base.equals("C")) {
            retVal = 3;
        } // else if

        else if (base.equals("D")) {
            retVal = 4;
        } // else if

        else if (base.equals("E")) {
            retVal = 5;
        } // else if

        else if (base.equals("F")) {
            retVal = 6;
        } // else if

        else if (base.equals("G")) {
            retVal = 7;
        } // else if

        else if (base.equals("H")) {
            retVal = 8;
        } // else if

        else if (base.equals("I")) {
            retVal = 9;
        } // else if

        else if (base.equals("J")) {
            retVal = 10;
        } // else if

        else if (base.equals("K")) {
            retVal = 11;
        } // else if

        else if (base.equals("L")) {
            retVal = 12;
        } // else if

        else if (base.equals("M")) {
            retVal = 13;
        } // else if

        else if (base.equals("N")) {
            retVal = 14;
        } // else if

        else if (base.equals("O")) {
            retVal = 15;
        } // else if

        else if (base.equals("P")) {
            retVal = 16;
        } // else if

        else if (base.equals("Q")) {
            retVal = 17;
        } // else if

        else if (base.equals("R")) {
            retVal = 18;
        } // else if

        else if (base.equals("S")) {
            retVal = 19;
        } // else if

        else if (base.equals("T")) {
            retVal = 20;
        } // else if

        else if (base.equals("U")) {
            retVal = 21;
        } // else if

        else if (base.equals("V")) {
            retVal = 22;
        } // else if

        else if (base.equals("W")) {
            retVal = 23;
        } // else if

        else if (base.equals("X")) {
            retVal = 24;
        } // else if

        else if (base.equals("Y")) {
            retVal = 25;
        } // else if

        else if (base.equals("Z")) {
            retVal = 26;
        } // else if

        return retVal;
    }
}
