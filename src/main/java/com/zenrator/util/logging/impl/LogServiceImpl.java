package com.zenrator.util.logging.impl;

import com.zenrator.util.ZenraTorThread;
import com.zenrator.util.text.DelayedFormat;

import java.io.Flushable;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Backend writer, serializes and delivers the messages to a stream that will be buffered as bytes are written to it.
 *
 *
 */
public class LogServiceImpl<T extends Appendable & Flushable>
        implements Runnable
{

    private BlockingQueue<LogRecord> _ioQueue;
    private volatile T                    _out;
    private volatile ScheduledFuture<?>   _task = null;
    private DelayedFormat _headerFormat;
    private String _lineSeparator;

    public LogServiceImpl(T out, DelayedFormat<LogRecord> headerFormat, ScheduledExecutorService exec)
    {
        throw new UnsupportedOperationException(LogServiceImpl.class + " is currently not operational");
    }

    /**
     * Adds more data for next iteration.
     */
    public void log(LogRecord msg)
    {
        // Records are still accepted before the task is first started, and dropped once it has
        // been cancelled.
        if (this._task == null || !this._task.isCancelled())
        { //If this task is cancelled, then this log will never write any data
            this._ioQueue.add(msg);
        }
    }

    @Override
    public synchronized void run()
    {
        // The output is read once per run, so a setOutput during a run takes effect only on the
        // next run.
        T out = this._out;

        try
        {
            LogRecord msg = null;

            do
            {
                //Spin on getting the next element
                for (int i = 0; i < 10; i++)
                {
                    // Each empty poll waits one second, so an idle run ends after about ten
                    // seconds without data.
                    msg = this._ioQueue.poll();

                    if (msg == null)
                    {
                        // The thread sleeps between polls instead of blocking on take, which keeps
                        // the wait bounded.
                        ZenraTorThread.sleep(1000l);

                        continue;
                    }
                    else
                    {
                        break;
                    }
                }

                //Give up waiting
                if (msg == null)
                {
                    return;
                }

                //Write the record
                this._headerFormat.format(msg, out);
                // Message pieces are written back to back, and String.valueOf turns null into
                // "null".
                for (Object arg : msg.getMessage())
                {
                    out.append(String.valueOf(arg));
                }
                // Every entry ends with ";" followed by the line separator.
                out.append(";");
                out.append(this._lineSeparator);

            }
            while (!this._ioQueue.isEmpty());
        }
        catch (InterruptedException ie)
        {
            //Exit thread quietly
        }
        catch (IOException ioe)
        {
            //Exit thread quietly (must be cancelled)
        }
        finally
        {
            try
            {
                // Flushing in finally writes out buffered data on every exit; for LogOutputImpl
                // this also closes the file and may rotate it.
                out.flush();
            }
            catch (IOException ioe)
            {
                //Nothing more can be done with the output
            }
        }
    }

    /**
     * Changes which object this uses as output.
     * 
     * @param out object that is used to append data logged
     * 
     * @return previous output.
     */
    public T setOutput(T out)
    {
        if (out == null)
        {
            // Null is rejected so run never has to deal with a missing output.
            throw new NullPointerException();
        }

        T old = this._out;
        this._out = out;
        return old;
    }

    /**
     * @return current object being used as output.
     */
    public T getOutput()
    {
        return _out;
    }

    /**
     * Schedules work to start at a regular interval.
     * 
     * @param exec thread pool used to get thread that will perform scheduled work.
     * 
     * @return task future used to check in on progress, or to shutdown the writer.
     */
    public ScheduledFuture start(ScheduledExecutorService exec)
    {
        // scheduleWithFixedDelay waits for each run to finish before the next starts, so runs
        // never overlap.
        this._task = exec.scheduleWithFixedDelay(this, 1l, 1l, TimeUnit.SECONDS);
        return this._task;
    }

    /**
     * Stops the task and flushes the remaining content.
     */
    public void shutdown()
    {
        this.cancel();
        // After cancel, run is called on the calling thread to write out what is still queued.
        this.run();
    }

    /**
     * @return true if the task was never started or has been cancelled.
     */
    public boolean isCancelled()
    {
        return this._task == null || this._task.isCancelled();
    }

    /**
     * Cancels the scheduled task without interrupting a run in progress.
     */
    public void cancel()
    {
        // This throws if start was never called, because _task is still null.
        this._task.cancel(false);
    }

    /**
     * Discards all data and stops task immediately.
     */
    public void dispose()
    {
        this._ioQueue.clear();
        // Passing true interrupts a run in progress; the InterruptedException is caught and the
        // output is still flushed.
        this._task.cancel(true);
    }

}
