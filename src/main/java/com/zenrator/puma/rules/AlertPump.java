package com.zenrator.puma.rules;

import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.core.AlertDiskQueue;
import com.zenrator.puma.core.AlertListener;
import com.zenrator.util.Log;
import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.smac.SmacPublisher;
import com.zenrator.util.smac.SmacResponse;
import com.zenrator.util.smac.SmacSchema;
import com.zenrator.util.smac.StatusMonitorAndController;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Pump holds Alerts as they are generated and pushes them out to an
 * interested listener. Or put another way, it keeps track of alerts for
 * the rule engine. Additionally, buffering is performed if instructed.
 * If the buffer fills it will eventually dump to disk and then retrieve from
 * disk via an AlertDiskQueue interface passed into the class via the
 * public void setBackup(AlertDiskQueue alertDiskQueue) method.
 *
 */
public class AlertPump
    implements Runnable, AlertListener
{

    /**
     * Just makes a referance to a system property w/o all the typo possibilities.
     *
     * @value Memory
     */
    public static final String PROP_MEMORY = "Memory";


    /**
     * While this is null, alerts pushed out of a full memory buffer are dropped and counted. Once
     * it is set, they are written here instead and read back before memory.
     */
    private AlertDiskQueue   alertDiskQueue = null;
    /**
     * newListener holds a listener given to setListener until the pump thread swaps it into
     * outListener between two deliveries, so a delivery already under way keeps its listener.
     */
    private AlertListener    outListener,
                             newListener;
    private LinkedList       alertList;
    private boolean          iLive;
    /**
     * mutex is used only to wait and notify; the buffer itself is guarded by locking alertList.
     */
    private Object           mutex;
    private final AtomicLong alertCount = new AtomicLong(0);
    /**
     * Written only by the pump thread and read without a lock by getAverageProcessTime.
     */
    private long             processTime = 0;
    private static final int DEFAULT_MAX_SIZE = 100;
    private int              maxSize = DEFAULT_MAX_SIZE;
    private final AtomicLong alertsDropped = new AtomicLong(0);
    private final AtomicLong alertsEnqueued = new AtomicLong(0);

    private final SmacPublisher _smacRef;


    /**
     * Creates an AlertPump with the default memory buffer size and the given
     * name
     *
     * @param name A human readable name for the AlertPump, that can help
     * sysadmins.
     */
    public AlertPump(String name)
    {
        this(null, DEFAULT_MAX_SIZE, name);
    }


    /**
     * Creates an AlertPump with a non-default buffer size.
     *
     * @param maxSize The non-default buffer size.
     */
    public AlertPump(int maxSize)
    {
        this(null, maxSize, "");
    }


    /**
     * Creates an AlertPump that has a non-null alert listener already attached
     * and default buffer size.
     *
     * @param al The listener to attach.
     */
    public AlertPump(AlertListener al)
    {
        this(al, DEFAULT_MAX_SIZE, "");
    }


    /**
     * Full fledged AlertPump that has a non-null alert listener already
     * attached, with a non-default buffer size and a memory buffer
     *
     * @param al The listener to attach.
     * @param maxSize The non-default buffer size, can be overridden by setting
     * PROP_MEMORY as a System property.
     * @param name A human readable name for the AlertPump, that can help
     * sysadmins.
     */
    public AlertPump(AlertListener al, int maxSize, String name)
    {

        // A Memory system property overrides the maxSize argument; a non-numeric value makes
        // parseInt throw and the constructor fail.
        String temp_string = System.getProperty(PROP_MEMORY);

        if (temp_string != null)
        {
            maxSize = Integer.parseInt(temp_string);
        }

        // Sizes of 2 or less, including zero and negatives, are replaced by the default of 100
        // rather than rejected.
        if (maxSize <= 2)
        {
            Log.error("AlertPump",
                    "Illegal MaxSize, setting to default of " +
                    DEFAULT_MAX_SIZE + ".");

            this.maxSize = DEFAULT_MAX_SIZE;
        }
        else
        {
            this.maxSize = maxSize;
        }

        alertList = new LinkedList();
        mutex = new Object();
        outListener = al;

        if (name == null)
        {
            name = "";
        }

        _smacRef = new SmacPublisher() {
            @Override
            public void getSmacInfo(SmacResponse smacres)
            {
                // The three longs are set in the order enqueued, dequeued, dropped to match the
                // field names in the schema string below; alertCount counts delivered alerts.
                smacres.setInt(0, alertList.size());
                smacres.setLong(0, alertsEnqueued.get()).setLong(1,
                        alertCount.get()).setLong(2, alertsDropped.get());
            }
        };

        // getMaxSize is read after the size checks, so the label shows the effective size, e.g.
        // "<AlertPump[rules(100)]>".
        StatusMonitorAndController.getInstance().registerPublisher(_smacRef,
                new SmacSchema(
                    new int[] { 1, 3, 0 },
                                "size:total-enqueued:total-dequeued:total-dropped"),

                          "<AlertPump[" + name + "(" + getMaxSize() + ")]>");

        // The pump thread starts as soon as the object is built and keeps running until die() is
        // called or the thread is interrupted.
        ZenraTorThread tgt = new ZenraTorThread(this, "AlertPump:" + name);
        tgt.start();

    }


    /**
     * Sets the main listener for this pump, this pump will make call backs to
     * the supplied AlertListener whenever an object is ready for consumption.
     *
     * @param al The supplied listener for this pump's alerts
     */
    public synchronized void setListener(AlertListener al)
    {
        newListener = al;

        // Wakes the pump thread if it was waiting only for a listener.
        synchronized (mutex)
        {
            mutex.notifyAll();
        }
    }


    /**
     * Hook up the optional AlertDiskQueue to be used by the pump. The pump will
     * use the described queue if it has been filled with alerts. Note that
     * the actual mechanism by which the pump moves alerts from memory to disk
     * is outlined in postAlert(Alert alert) n the AlertDiskQueue.
     *
     * @param alertDiskQueue The supplied disk queue for the pump.
     *
     * @see postAlert(Alert alert)
     */
    public synchronized void setBackup(AlertDiskQueue alertDiskQueue)
    {
        this.alertDiskQueue = alertDiskQueue;

        synchronized (mutex)
        {
            mutex.notifyAll();
        }
    }

    // implements AlertListener
    public void postAlert(Alert alert)
    {
        // When the buffer is full the oldest alert leaves to make room, so the new alert is always
        // kept. With maxSize 100 and 100 buffered, the 101st post moves the first alert to disk,
        // or drops it when there is no disk queue.
        synchronized (alertList)
        {

            if (alertList.size() >= maxSize)
            {
                if (alertDiskQueue != null)
                {
                    Alert oldest = (Alert) alertList.removeFirst();
                    alertDiskQueue.postAlert(oldest);
                }
                else
                {
                    alertList.removeFirst();
                    alertsDropped.incrementAndGet();
                }
            }

            // Counts every posted alert, including ones dropped later.
            alertsEnqueued.incrementAndGet();

            alertList.add(alert);

        }

        // The pump thread waits on mutex, not on alertList, so it has to be notified separately.
        synchronized (mutex)
        {
            mutex.notifyAll();
        }
    }


    /**
     * Dumps the contents of the current memory queue to disk, note that
     * this pauses queue processing while running and stops the pump
     * afterwards.
     *
     * @return The number of records dumped as a string
     *
     */
    public String dumpMemoryToDisk()
    {

        // Returns the count as a string on success, or a message holding the partial count; in
        // both cases the pump is stopped.
        String retVal = null;

        synchronized (alertList)
        {

            Alert alert = null;
            long count = 0;

            while (alertList.size() > 0)
            {
                // Without a disk queue nothing is removed, so the alerts stay in memory while the
                // pump still dies.
                if (alertDiskQueue == null)
                {
                    retVal = "Disk Queue appears to be null, saved " + count + " alerts";

                    break;
                }

                try
                {
                    alert = (Alert) alertList.removeFirst();
                }
                catch (NoSuchElementException nsee)
                {
                    retVal = "Memory Queue index out of sync, saved " + count + " alerts";

                    break;
                }


                alertDiskQueue.postAlert(alert);

                count++;
            }

            if (retVal == null)
            {
                retVal = Long.toString(count);
            }

            // OK, so this object is about to be hosed as the internal state
            // might be below water. You may want to reset it, or recreate
            // the object.
            this.die();
        }

        return retVal;

    }


    /**
     * Main runnable method, checking incoming alerts, and then track them
     */
    @Override
    public void run()
    {
        iLive = true;

        while (iLive)
        {
            try
            {
                try
                {
                    // The thread sleeps when there is nothing to deliver (counting the disk queue
                    // when one is set) or when no listener is installed yet. Any notify wakes it,
                    // and the loop below rechecks.
                    synchronized (mutex)
                    {
                        if (alertDiskQueue == null)
                        {
                            if (alertList.isEmpty() || (outListener == null))
                            {
                                mutex.wait();
                            }
                        }
                        else
                        {
                            if ((alertDiskQueue.isEmpty() && alertList.isEmpty()) ||
                                (outListener == null))
                            {
                                mutex.wait();
                            }
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the thread outright, leaving iLive true.
                    return;
                }

                // Also entered when only newListener is set, which is how the first listener
                // passed to setListener gets installed.
                while (((!alertList.isEmpty()) ||
                        (alertDiskQueue != null && (!alertDiskQueue.isEmpty()))) &&
                       iLive && (outListener != null || newListener != null))
                {
                    Alert alert = null;

                    if (newListener != null)
                    {
                        outListener = newListener;
                        newListener = null;
                    }

                    if (outListener != null)
                    {

                        synchronized (alertList)
                        {
                            // The disk queue is drained before memory because anything on disk was
                            // pushed out of the buffer earlier and is older. If pulling fails, the
                            // memory head is used so that one disk error does not stall delivery.
                            if (alertDiskQueue != null &&
                                (!alertDiskQueue.isEmpty()))
                            {
                                try
                                {
                                    alert = alertDiskQueue.pullAlert();
                                }
                                catch (Exception e)
                                {
                                    Log.exception("AlertPump", e);

                                    if (!alertList.isEmpty())
                                    {
                                        alert = (Alert) alertList.removeFirst();
                                    }
                                }
                            }
                            else
                            {
                                alert = (Alert) alertList.removeFirst();
                            }
                        }

                        // No alert means the disk pull failed while memory was empty, or the queue
                        // gave back null. The thread waits for the next notify rather than
                        // spinning.
                        if (alert == null)
                        {
                            try
                            {
                                synchronized (mutex)
                                {
                                    if (iLive)
                                    {
                                        mutex.wait();
                                    }
                                }
                            }
                            catch (InterruptedException e)
                            {
                                return;
                            }

                            continue;
                        }

                        // squirt the object out
                        long systime = System.currentTimeMillis();
                        // Called outside the alertList lock so posting threads are not blocked
                        // while the listener works. processTime adds up wall-clock milliseconds.
                        outListener.postAlert(alert);
                        processTime += (System.currentTimeMillis() - systime);

                        alertCount.incrementAndGet();

                        ZenraTorThread.yield();
                    }
                }
            }
            catch (Throwable t)
            {
                // Any error, including one thrown by the listener, is logged and the loop carries
                // on; the alert in hand is not retried.
                Log.exception(Thread.currentThread().getName(), t);
            }
        }
    }


    /**
     * Cause this instance to cease execution of it's internal thread.
     */
    public void die()
    {
        // Cleared before notifying so a waiting pump thread wakes and sees it. The thread is not
        // joined, and an alert being delivered still completes.
        iLive = false;

        synchronized (mutex)
        {
            mutex.notifyAll();
        }

    }


    /**
     * Use this to interogate an AlertPump as to it's current 
     * queue length. 
     * 
     * @return The Alert Queue length 
     */
    public int getQueueLength()
    {
        synchronized (alertList)
        {
            // Counts the memory buffer only; alerts on the disk queue are not included.
            return alertList.size();
        }
    }


    /**
     * Use this to interogate an AlertPump as to the number of Alerts
     * passed through it.
     *
     * @return Alert Queue count
     */
    public long getAlertCount()
    {
        // Counts alerts handed to the listener, not alerts posted.
        return alertCount.get();
    }


    /**
     * Use this method to determine how fast an AlertPump is turning
     * around Alerts on average.
     *
     * @return Average turn around speed in milliseconds
     */
    public double getAverageProcessTime()
    {
        if (alertCount.get() > 0)
        {
            // Example: 4 alerts delivered in a total of 10 ms gives 2.5.
            return ((double) processTime) / ((double) alertCount.get());
        }

        return 0;
    }


    /**
     * Set the buffer size that may flush to disk if an AlertDiskQueue
     * is present. (note: memory buffer is still a buffer before disk
     * kicks in).
     * 
     * @param maxSize The desired maximum buffer size
     */
    // When shrinking, the oldest alerts beyond the new size go to the disk queue if one exists,
    // otherwise they are dropped and counted.
    public void setMaxSize(int maxSize)
    {
        if (maxSize < this.maxSize)
        {
            synchronized (alertList)
            {
                while (alertList.size() > maxSize)
                {
                    Alert oldest = (Alert) alertList.removeFirst();
                    if (alertDiskQueue != null)
                    {
                        alertDiskQueue.postAlert(oldest);
                    }
                    else
                    {
                        alertsDropped.incrementAndGet();
                    }
                }
            }
        }

        // Same bounds rule as the constructor: 2 or less becomes 100.
        if (maxSize <= 2)
        {
            Log.error("AlertPump",
                    "Illegal MaxSize, setting to default of " +
                    DEFAULT_MAX_SIZE + ".");

            this.maxSize = DEFAULT_MAX_SIZE;
        }
        else
        {
            this.maxSize = maxSize;
        }
    }


    /**
     * Use this to find out the maximum memory queue size for this
     * AlertPump instance.
     *
     * @return Maximum memory queue size
     */
    public int getMaxSize()
    {
        return maxSize;
    }


    /**
     * Use this to determine when the pump's servicing does not
     * keep up with the Alerts coming INTO the pump.
     *
     * @return The number of dropped Alerts.
     */
    public long getDropCount()
    {
        // Counts only alerts discarded while no disk queue is set; alerts moved to disk are not
        // counted here.
        return alertsDropped.get();
    }


}
