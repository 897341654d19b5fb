/*
 * Checked exception for a badly formatted database, whose message always begins with the same
 * fixed sentence.
 */
package com.zenrator.puma.tools;

public class DataBaseFormatException extends Exception
{
    public DataBaseFormatException()
    {
        super("The format of the database is incorrect.");
    }

    /**
     * The caller's text follows that sentence after a colon.
     */
    public DataBaseFormatException(String errMsg)
    {
        super("The format of the database is incorrect: " + errMsg);
    }
}
