package com.zenrator.puma.core;

import com.zenrator.puma.alerts.Alert;

import java.io.IOException;

/**
 * Provides a minimal interface for an AlertDiskQueue
 * to persist Alerts that AlertPump may want to keep.
 *
 */
public interface AlertDiskQueue
    extends AlertListener
{

    /**
     * Put the supplied Alert on the disk queue.
     *
     * @param alert The alert to insert into the queue
     */
    public void postAlert(Alert alert);


    /**
     * Pull an Alert off the head of the disk queue.
     *
     * @return The alert
     *
     * @throws IOException
     */
     public Alert pullAlert() throws IOException;

     /**
      * Check if the disk queue is empty.
      *
      * @return True if the queue is empty, false otherwise.
      */
     public boolean isEmpty();

     /**
      * AlertPump never calls close, not even after dumpMemoryToDisk, so the code that passes the
      * queue to setBackup has to close it.
      */
     public void close();
}
