package com.zenrator.core.database.sql2;

import com.zenrator.puma.alerts.Alert;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Writes alerts into the buffers of an AlertQueueToBytes for the database streams. Each record is
 * an int length, the alert's wire format (after the partition key for the Vertica stream), then
 * the running count of alerts in the buffer, so a buffer's last int is its alert count.
 * Returns false when the record did not fit and a new buffer can still be issued.
 */
public class AlertByter
{
    /**
     * Records for the general stream carry no partition key; the catch below also rethrows the
     * runtime exceptions, so callers see them unchanged.
     */
    public static boolean serializeAlertGeneral(Alert a, ByteBuffer bb, BuffBytesOneReaderOneWriter bbs, int count) throws Throwable
    {
        return serialize(a, bb, bbs, count, null);
    }

    public static boolean serializeAlertVertica(Alert a, ByteBuffer bb, BuffBytesOneReaderOneWriter bbs, int count, long partkey)
    {
        return serialize(a, bb, bbs, count, partkey);
    }

    private static boolean serialize(Alert a, ByteBuffer bb, BuffBytesOneReaderOneWriter bbs, int count, Long partkey)
    {
        int start = bb.position();
        try
        {
            bb.position(start + 4);
            if (partkey != null)
                bb.putLong(partkey);
            bb.put(a.toWireFormat());
            // The length is patched in last, once the record size is known; it counts the
            // partition key and wire bytes but not itself or the trailing count.
            bb.putInt(start, bb.position() - start - 4);
            bb.putInt(count);
            return true;
        }
        catch (BufferOverflowException | IllegalArgumentException e)
        {
            // too large even for a fresh buffer
            if (bbs.writingWithNewBufferIssued())
                throw e;
            // Lowering the limit to the record's start drops the partial bytes, so the buffer ends
            // on its last complete record and count.
            bb.limit(start);
            return false;
        }
    }
}
