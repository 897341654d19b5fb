package com.zenrator.core.genericpump;

import com.zenrator.core.datacenter.DataListener;

import java.io.IOException;

/**
 * <li>Title: GenericDiskQueue</li>
 * <li>Description: Interface used by the GenericPump to buffer the queue to Disk for scalable growth during
 * a peak network event. NOTE: this class pre-supposes that there is an overflow into
 * GenericPump internal memory queue! </li>
 *
 */
public interface GenericDiskQueue
    extends DataListener
{
    /**
     * Insert data onto the queue
     * @param o     Any serializable object to store on the queue
     */
    void postData(final Object o);

    /**
     * Pull the next object from the disk queue
     * @return  Any serializable object from the queue
     */
    Object pullData() throws IOException;

    /**
     * Get the empty status of the queue
     * @return  true if queue is empty, False if not
     */
    boolean isEmpty();

    /**
     * Close the genericqueue
     */
    void close();
}
