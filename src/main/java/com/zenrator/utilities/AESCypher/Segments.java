package com.zenrator.utilities.AESCypher;

/**
 * Hardcoded segments that are combined with the certificate data to build
 * the key sequences
 */
public class Segments {

    /**
     * Must hold one entry per leading character in KeyFactory.loadCerts, 19 in all, in the same
     * order.
     */
    public static final String[] CRUX = new String[]{"09gL0L", "TRc+lH", "BlfpC9",
        "cmjNIc", "LKODjn", "ptiUHq", "s1NTpl", "nNzY/l", "YlnAMB", "TtKWn8",
        "itFsMG", "sXTnnn", "J6HJ51", "kYQlwg", "Bo9kEI", "jF1Dn9", "TJ3P/z",
        "+9/v8l", "Lb9/JG"};
}
