package com.zenrator.core.genericpump;

import com.zenrator.core.datacenter.DataListener;
import com.zenrator.core.genericpump.q.GenericSnakeQueue;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.logging.Log;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.io.File;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <li>Title: GenericPump</li>
 * <li>Description: Class that buffers every element passed in and passes them along
 * to the declared listener.  If backed up with a queue, it will use thst for
 * overflow.</li>
 */
public class GenericPump
    implements Runnable, DataListener, CvsVersionInterface
{
    /**
     * Revision information for this class
     */
    public final static CvsInfo VERSION = new CvsInfo("$Id: GenericPump.java 23873 2011-03-14 18:40:48Z devuser $");
    public final static String PROP_MEMORY = "Memory";

    private LinkedList dataList;
    private GenericDiskQueue _genericDiskQueue  = null;
    private boolean iLive;
    private Object mutex;
    private DataListener outListener;
    private DataListener newListener;
    /**
     * Counts items handed off by run(), including disk pulls that came back null.
     */
    private final AtomicLong dataCount = new AtomicLong(0); 
    private long processTime = 0;
    private final static int DEFAULT_MAX_SIZE = 100;
    private int maxSize = DEFAULT_MAX_SIZE;

    private final AtomicLong dataDropped = new AtomicLong(0);
    private final AtomicLong dataEnqueued = new AtomicLong(0);

    private final SmacPublisher _smacRef;
    private static final String MODULE = "GenericPump";

    /**
     * Constructor; starts the pump thread.
     * @param dl The DataListener that is an immediate child that is to receive data.
     * @param maxSize The maximum number of data objects to hold in memory.
     * @param name   The name to be painted to the circuit monitor for identification
     * @param configdir   The directory name to check for queue configuration
     * @param purge  Erase the queue on startup
     */
    public GenericPump(final DataListener dl,
                       final int maxSize,
                       final String name,
                       final String configdir,
                       final boolean purge)
    {
        // The "Memory" system property, when set, overrides the maxSize argument for every pump; a
        // non-numeric value makes Integer.parseInt throw and the constructor fail.
        String temp_string = System.getProperty(PROP_MEMORY);                
        int allocSize = maxSize;
        if (temp_string != null) {
        	allocSize = Integer.parseInt(temp_string);                    
        }
        
        // Sizes of 2 or less fall back to 100.
        if (allocSize <= 2) {
            Log.error(MODULE, "Illegal MaxSize, setting to default of " + DEFAULT_MAX_SIZE + ".");
            this.maxSize = DEFAULT_MAX_SIZE;
        } else {
        	this.maxSize = allocSize;
        }
        
        dataList = new LinkedList();
        mutex = new Object();
        outListener = dl;

        // A null name becomes empty, so the disk queue path becomes qdir plus a trailing separator
        // and the thread is named "GenericPump:".
        final String qname = (name == null) ? "" : name;
    	if (configdir != null) {

            // find path to the persistent queue directory.
            // use any "Queue" property to overwrite default location
    	    final String qdir = getQueueDirectory(configdir);

            // this pump needs to be backed up with a disk queue.
            GenericSnakeQueue snakequeue = new GenericSnakeQueue(qdir + File.separator + qname, qname, ".q", purge);
            // Called before the thread starts, so run() sees the disk queue from its first loop.
            setBackup(snakequeue);
        }
        else {
            Log._6_info(this, "Not using a disk queue for: " + qname);
        }

        _smacRef = new SmacPublisher()
        {
            public void getSmacInfo(final SmacResponse smacres)
            {
                // Reads the list size without taking the dataList lock.
                smacres.setInt(0, dataList.size());

                // data enqueued/dequeued and dropped
                smacres.setLong(0, dataEnqueued.get())
                       .setLong(1, dataCount.get())
                       .setLong(2, dataDropped.get());
            }
        };

        // register the pump with the smac stuff
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef, new SmacSchema(
            new int[]{1,3,0},
            "size:total-enqueued:total-dequeued:total-dropped"),
                                                                   new StringBuilder()
                                                                       .append("<").append(MODULE).append("[")
                                                                       .append(qname)
                                                                       .append("(").append(getMaxSize()).append(")]>")
                                                                       .toString());

        // The thread starts inside the constructor, so run() can execute before the constructor
        // returns.
        final ZenraTorThread tgt = new ZenraTorThread(this, "GenericPump:" + qname);
        tgt.start();
    }

    /**
     * Returns the disk queue directory: the "Queue" system property if set,
     * otherwise the "q" subdirectory of the config directory.
     */
    private String getQueueDirectory(final String configDir)
    {
        // For example configdir "/etc/x" gives "/etc/x/q".
        String retVal = configDir + File.separator + "q";   // default value

        // override from Java System property (if so configured)
        try {
            // check if override is present
            final String temp = System.getProperty("Queue");
            if (temp != null) {
                retVal = temp;               // use from system property
            }
        }
        catch (NullPointerException npe) {
            /* eat */
        }
        catch (IllegalArgumentException iae) {
            /* eat */
        }

        return retVal;
    }

    /**
     * Return the CvsInfo for this class, containing current version information.
     * @return The CvsInfo for this class.
     */
    public CvsInfo version()
    {
        return VERSION;
    }

    /**
     * Return the module name for this class.
     */
    public String module()
    {
        return MODULE;
    }
    /**
     * Set a new DataListener.
     * <p></p>
     * This method allows a new output listener to be inserted in the
     * GenericPump class.  When the next data output point is reached,
     * the new DataListener is substituted before the next call to the
     * output listener's postData method.
     * @param dl The new DataListener
     */
    public synchronized void setListener(final DataListener dl)
    {
        // Only recorded here; run() swaps it in before its next hand-off, so delivery stays on the
        // pump thread.
        newListener = dl;
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }


    /**
     * Set a new Disk Queue.
     * <p></p>
     * This method allows the addition of a persistent Disk Queue to be added.
     * @param genericDiskQueue   The Disk Queue to add to the GenericPump class.
     */
    public synchronized void setBackup(final GenericDiskQueue genericDiskQueue)
    {
        _genericDiskQueue = genericDiskQueue;

        synchronized (mutex) {
            mutex.notifyAll();
        }
    }
    
    public void postData(final Object o)
    {
        synchronized (dataList) {
            // If the dataList is at or above the max size, move the oldest element to disk if the queue exists, otherwise drop it
            if (dataList.size() >= maxSize) {
            	if (_genericDiskQueue != null) {
            		final Object object = dataList.removeFirst();
            		_genericDiskQueue.postData(object);
            	}
            	else {
	        		dataList.removeFirst();
	        		dataDropped.incrementAndGet();
            	}
            } 
            // Counted even when an older item was dropped to make room.
            dataEnqueued.incrementAndGet();
            dataList.add(o);
        }
        // Wakes run() after the dataList lock is released, so the pump thread can then take it.
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    /**
     * Empties the queue to the configured Disk Queue and kills the GenericPump.
     * @return The number of elements written to the disk queue, or an error message
     */
    public String dumpMemoryToDisk()
    {
        String retVal = null;
        synchronized (dataList) {
            Object data  = null;
            long   count = 0;

            while (dataList.size() > 0) {
                // Without a disk queue the remaining items stay in memory and the pump is still
                // stopped below.
                if (_genericDiskQueue == null) {
                    retVal = "Disk Queue appears to be null, saved " + count + " data";
                    break;
                }

                try {
                    data = dataList.removeFirst();
                }
                catch (NoSuchElementException nsee) {
                       retVal = "Memory Queue index out of sync, saved " + count  + " data";
                       break;
                }

                // ok, write an event to the Disk auger queue.
                _genericDiskQueue.postData(data);
                count++;
            }

            if (retVal == null) {
                retVal = Long.toString(count);
            }

            // The pump always stops, even when the dump ended early on an error.
            die();

            return retVal;
        }
    }

    /**
     * Not to be called, run() is called when class is instantiated.
     */
    public void run()
    {
        Object data;
        iLive = true;
        while (iLive) {
            try {
                try {
                    synchronized (mutex) {
                        if (_genericDiskQueue == null) {
                            if (dataList.isEmpty() ||
                                outListener == null) {
                                // Waits only when there is nothing to deliver or no listener; a
                                // notify from postData, setListener, setBackup or die wakes it.
                                mutex.wait();
                            }
                        }
                        else {
                            // Parsed as (disk empty AND memory empty) OR no listener.
                            if (_genericDiskQueue.isEmpty() &&
                                dataList.isEmpty() ||
                                outListener == null) {
                                mutex.wait();
                            }
                        }
                    }
                }
                catch (InterruptedException e) {
                    // Interruption ends the thread outright, without clearing iLive.
                    return;
                }
                while ((!dataList.isEmpty() ||
                         (_genericDiskQueue != null && !_genericDiskQueue.isEmpty())) &&
                        iLive &&
                        (outListener != null || newListener != null)) {

                    data = null;

                    if (newListener != null) {
                        outListener = newListener;
                        newListener = null;
                    }
                    if (outListener != null) {
                        synchronized (dataList) {
                            // check and see if we have to pull from disk queue
                            if (_genericDiskQueue != null && !_genericDiskQueue.isEmpty()) {
                                try {
                                    data = _genericDiskQueue.pullData();
                                }
                                catch (Exception e) {
                                    Log.exception(module(), e);
                                }
                            }
                            else {
                                // if queue is empty, then get from local queue
                                data = dataList.removeFirst();
                            }
                            // Incremented even when the disk pull failed and data is null.
                            dataCount.incrementAndGet();
                        }
                        if (data != null) {
                            final long systime = System.currentTimeMillis();
                            // Delivered outside the dataList lock so a slow listener does not
                            // block postData.
                            outListener.postData(data);
                            processTime += (System.currentTimeMillis() - systime);
                        }
                        ZenraTorThread.yield();
                    }
                }
            } catch (Throwable t) {
                // Any other failure, including from the listener, is logged and the loop goes on,
                // so one bad item does not kill the pump.
                Log.exception(Thread.currentThread().getName(), t);
            }
        }
    }

    /**
     * Stop the pump thread.
     */
    public void die()
    {
        // Only stops the loop; queued data stays in memory unless dumpMemoryToDisk was used.
        iLive = false;
        synchronized (mutex) {
            mutex.notifyAll();
        }
    }

    /**
     * Return the current length of the data list.
     * <p></p>
     * This tells the caller the length of the current data list
     * @return The int current length of the list of data elements.
     */
    public int getQueueLength()
    {
        int size;
        synchronized (dataList) {
            size = dataList.size();
        }
        return size;
    }

    public long getAlertCount()
    {
        return dataCount.get();
    }
    
    public double getAverageProcessTime()
    {
        if (dataCount.get() > 0) {
            // Average delivery time in milliseconds per item; processTime is read without a lock.
            final double ave = (double) processTime / dataCount.get();
            return ave;
        }
        return 0;
    }

    /**
     * Method to set the maxSize variable.  The queue uses this number internally to know the
     * maximum number of objects in it at one time respective to available memory if backed by
     * a queue that support deferrement.
     * @param maxSize
     */
    public void setMaxSize(final int maxSize)
    {
        // Shrinking moves the oldest items to the disk queue if one exists, otherwise drops them and counts them in dataDropped.
        if(maxSize < this.maxSize) {
            synchronized(dataList) {
                while(dataList.size() > maxSize) {
                    final Object object = dataList.removeFirst();
                    if (_genericDiskQueue != null) {
                        _genericDiskQueue.postData(object);
                    }
                    else {
                        dataDropped.incrementAndGet();
                    }
                }
            }
        }
        // An illegal size still trims the list to that size above before resetting maxSize to 100.
        if (maxSize <= 2) {
            Log.error(module(), "Illegal MaxSize, setting to default of " + DEFAULT_MAX_SIZE + ".");
            this.maxSize = DEFAULT_MAX_SIZE;
        }
        else {
        	this.maxSize = maxSize;
        }
    }

    /**
     * Method to get the max size of the internal queue.
     */
    public int getMaxSize()
    {
        return maxSize;
    }
    
    /**
     * Method to get the number of items dropped from this queue.
     */
    public long getDropCount()
    {
    	return dataDropped.get();
    }

}
