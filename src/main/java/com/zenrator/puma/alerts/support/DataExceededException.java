package com.zenrator.puma.alerts.support;

/**
 * Throw this exception when data length is exceeded
 */
public class DataExceededException extends Exception {
    /**
     * Throw this if too many data pieces are added to a message.
     */
    public DataExceededException() {
        // The message is fixed; no count or limit is passed in.
        super("Number of data elements in message exceeds maximum length.");
    }
}
