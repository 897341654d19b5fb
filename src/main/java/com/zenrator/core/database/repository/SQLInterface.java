package com.zenrator.core.database.repository;

import java.nio.ByteBuffer;

public interface SQLInterface {
    /**
     * Values returned by getSQLDatabaseType.
     */
    int STANDARD_SQL_DATABASE = 1;
    int WAREHOUSE_SQL_DATABASE = 2;
    int VERTICA_SQL_DATABASE = 3;

    /**
     * Return codes of the postBufferData methods; zero means success.
     */
    int POSTBUFFERDATA_NO_ERROR = 0;
    int POSTBUFFERDATA_NULL_BUFFER_ERROR = 1;
    int POSTBUFFERDATA_NO_REP_CONFIG = 2;
    int POSTBUFFERDATA_DATABASE_NOT_CONNECTED = 3;
    int POSTBUFFERDATA_DATABASE_DISCONNECTED = 4;
    int POSTBUFFERDATA_INIT_SQL_ERROR = 5;
    int POSTBUFFERDATA_INIT_NONSQL_ERROR = 6;
    int POSTBUFFERDATA_BUFFER_CORRUPT_ERROR = 7;
    int POSTBUFFERDATA_PROCESS_SQL_ERROR = 8;
    int POSTBUFFERDATA_PROCESS_NON_DATA_SQL_ERROR = 9;
    int POSTBUFFERDATA_PROCESS_NONSQL_ERROR = 10;
    int POSTBUFFERDATA_THREAD_INTERRUPTED = 11;
    int POSTBUFFERDATA_ILLEGAL_METHOD_CALL = 12;
    int POSTBUFFERDATA_ROTATION_CHECK_ERROR = 13;
    int POSTBUFFERDATA_UNHANDLED_ERROR = 14;
    /**
     * One past the highest error code, usable as an upper bound when checking a returned code.
     */
    int POSTBUFFERDATA_ERROR_CODE_UPPER_RANGE = 15;

    /**
     * Hooks used only by the WithDelay posting variants to slow posting, count alerts and simulate
     * the database being off.
     */
    public interface TestDelayCallback {
        public int getMicrosecDelay();

        public void incAlertCount();

        public boolean isDatabaseTurnedOff();
    }

    public int getSQLDatabaseType();

    public int postBufferData(ByteBuffer localBuffer);

    public int postBufferDataWithDelay(ByteBuffer localBuffer, TestDelayCallback testDelayCallback);

    /**
     * postBufferArrayData is a method for posting bulk data to the sql database.
     *
     * @param localBuffer    The array of bytebuffers containing the abstractBufferData objects.
     * @param protocolIDList the array of protocol ids associated with the respective ByteBuffer
     * @throws InterruptedException
     */
    public int postBufferArrayData(ByteBuffer[] localBuffer, int[] protocolIDList) throws InterruptedException;

    /**
     * postBufferArrayDataWithDelay is a method for posting bulk data to the sql database.
     *
     * @param localBuffer        The array of bytebuffers containing the abstractBufferData objects.
     * @param testDelayCallback  A call back interface for testing purposes
     * @param messageProtocolIDs the array of protocol ids associated with the respective ByteBuffer
     * @throws InterruptedException
     */
    public int postBufferArrayDataWithDelay(ByteBuffer[] localBuffer, int[] messageProtocolIDs,
                                            TestDelayCallback testDelayCallback)
            throws InterruptedException;

    public int getLastBufferCommittedAlertCount();

    public String getLastError();
}
