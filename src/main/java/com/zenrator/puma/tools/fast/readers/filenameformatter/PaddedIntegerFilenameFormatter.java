/*
 * Builds and orders filenames made of a fixed prefix, a zero-padded decimal counter and a fixed
 * suffix. Every method finds the counter between the prefix length and the name length minus the
 * suffix length, so _pre and _post, set only by the three-argument constructor, must be present
 * before any call. getNextFilename parses that slice, adds one and re-pads it through getPadding.
 * isFilenameFormat accepts a slice of digits only, exactly _int_length wide, and isBeforeFilename
 * requires both names to pass it before comparing their counters as integers.
 */
package com.zenrator.puma.tools.fast.readers.filenameformatter;

/**
 * This is a Filename object implementation that creates filenames based on the
 * Numeric pattern.  This is for files that carry a zero padded number of a
 * fixed length between a prefix and a postfix, like:
 * 
 * <ul>
 *   <li>_WEB_00001.iis
 * </ul>
 */
public class PaddedIntegerFilenameFormatter implements FilenameFormatterInterface {

    private String _pre;
    private String _post;

    /**
     * Width the counter is padded to, and the exact width isFilenameFormat demands.
     */
    private int _int_length;

    public PaddedIntegerFilenameFormatter() {
        try {
            jbInit();

        } // try
        catch(Exception ex) {        
            ex.printStackTrace();

        } // catch
    }

    public PaddedIntegerFilenameFormatter(String pre, String post, int integer_length) {
        _pre = pre;
        _post = post;
        _int_length = integer_length;
    }

    public String getNowFilename() {
        // getPadding("0") gives _int_length - 1 zeros, so with width 5 the result is _pre +
        // "00000" + _post.
        return _pre + getPadding("0") + "0" + _post;
    }

    public String createNewFilename() {
        return _pre + getPadding("0") + "0" + _post;
    }

    public String getNextFilename(String base) {
        int start = _pre.length();
        int finish = base.length() - _post.length();

        String ordinal = "0";
        String next_int = "0";

        // A name with no room between prefix and suffix yields counter "0", not 1.
        if (start < finish) {
            ordinal = base.substring(start, finish);

            // For "_WEB_00010.iis", start 5 and finish 10 give "00010", parsed 10, so next_int is
            // "11" and the result ends "00011.iis".
            next_int = String.valueOf(Integer.parseInt(ordinal) + 1);

        } // if

        // Once next_int is wider than _int_length no padding is added, so 99999 becomes 100000 and
        // that name fails isFilenameFormat.
        return _pre + getPadding(next_int) + next_int + _post;
    }

    public int isBeforeFilename(String base, String test) {
        int start = _pre.length();
        int finish = test.length() - _post.length();

        String base_ordinal = null;
        String test_ordinal = null;

        // Passing the format check makes both names the same length, so offsets taken from test
        // also fit base.
        if (isFilenameFormat(base) && isFilenameFormat(test)) {
            if (start < finish) {
                base_ordinal = base.substring(start, finish);
                test_ordinal = test.substring(start, finish);

                // Returns 1 only when base's counter is smaller; equal or larger counters give 0,
                // and any out-of-format name gives -1.
                return (Integer.parseInt(base_ordinal) < Integer.parseInt(test_ordinal) ? 1 : 0);

            } // if

            else {
                return -1;
            } // else

        } // if

        else {
            return -1;
        } // else

    }

    public String getFilenameFormat() {
        return _pre + "[Padded_Number]" + _post;
    }

    public boolean isFilenameFormat(String test) {
        int start = _pre.length();
        int finish = test.length() - _post.length();

        String ordinal = null;

        if (start < finish) {
            ordinal = test.substring(start, finish);

            // The "_WEB_005.iis" sample fails on width and "_WEB_4dx5.iis" fails on digits.
            if (ordinal.matches("\\d+") && ordinal.length() == _int_length) {
                return true;
            } // if

            else {
                return false;
            } // else

        } // if

        else {
            return false;
        } // else

    }

    private String getPadding(String next_int) {
        // Negative when next_int is already as wide or wider; the loop then appends nothing.
        int needed_padding = _int_length - next_int.length();

        StringBuffer strbuf = new StringBuffer();

        while (needed_padding > 0) {
            strbuf.append("0");

            needed_padding--;
        } // while

        return strbuf.toString();
    }

    public static void main(String[] args) {
        PaddedIntegerFilenameFormatter paddedintfnf = new PaddedIntegerFilenameFormatter(
          "_WEB_", ".iis", 5);

        System.err.println("createname: " + paddedintfnf.createNewFilename());
        System.err.println("   nowname: " + paddedintfnf.getNowFilename());
        System.err.println(" getformat: " + paddedintfnf.getFilenameFormat());
        System.err.println("  Getnext1: " + paddedintfnf.getNextFilename("_WEB_00000.iis"));
        System.err.println("  Getnext2: " + paddedintfnf.getNextFilename("_WEB_00010.iis"));
        System.err.println(" isformat1: " + paddedintfnf.isFilenameFormat("_WEB_00015.iis"));
        System.err.println(" isformat2: " + paddedintfnf.isFilenameFormat("_WEB_4dx5.iis"));
        System.err.println(" isformat3: " + paddedintfnf.isFilenameFormat("_WEB_005.iis"));
        System.err.println(" isformat4: " + paddedintfnf.isFilenameFormat("_WEB_000051.iis"));
        System.err.println(" isbefore1: " + paddedintfnf.isBeforeFilename("_WEB_00051.iis",
          "_WEB_00050.iis"));
        System.err.println(" isbefore2: " + paddedintfnf.isBeforeFilename("_WEB_00051.iis",
          "_WEB_00052.iis"));
        System.err.println(" isbefore3: " + paddedintfnf.isBeforeFilename("_WEB_0051.iis",
          "_WEB_00052.iis"));
    } // main

    private void jbInit() throws Exception {}
}
