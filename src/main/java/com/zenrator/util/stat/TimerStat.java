package com.zenrator.util.stat;

import com.zenrator.util.CvsVersionInterface;

import java.util.concurrent.TimeUnit;

/**
 * Statistics class to track specific timing information from
 * smaller measurements.
 * <p>
 * The goal is an average for a known responding service.
 * Unreliable for undetermined task completion times.
 * This class requires begin() and end() are called on the
 * same thread.
 * <p>
 * <b>Multiple Concurrent threads (Warnings 1-3):</b>
 * <ul>
 * <li>Will produce unreliable results.
 * <li>Will reduce accuracy of logging throughput and make synched logging unreliable.
 * <li>Should be used with splitLog enabled unless any synchronusability is maintained.
 * </ul>
 * <p>
 * <b>getMin/getMax behavior notes:</b><br>
 * <ul>
 * <li>Ambiguous behavior when begin and end is called in series.
 * <li>Do not use mean or variance unless a begin/end has completed.
 * <li>Multiple concurrent threads may produce incorrect results unless
 * variance/mean access is explicitly synchronized by the user.
 * </ul>
 */
public interface TimerStat {

    /** Starts a time measurement window if the given logLevel is logged */
    public long begin(CvsVersionInterface logger, int logLevel);

    /** Starts a time measurement window */
    public long begin();

    /** Ends a time measurement window */
    public long end();

    /** @return data granularity */
    public TimeUnit getTimeUnit();

    /**
     * @return the calculated mean, in the timer's time unit, for the gathered
     * measurements.
     */
    public double getMean();    

    /**
     * The maximum measured value
     */
    public long getMax();

    /**
     * The minimum measured value
     */
    public long getMin();

    /** @return the statistical variance since class load or last reset */
    public double getVariance();

    /**
     * Compares the given value to the statistical info on this class
     * @param val Value to test
     * @return true if val lies strictly within mean +/- n std devs
     *         false otherwise
     */
    public boolean inStddev(long val, double n);

    /**
     * Compares the given value to the statistical info on this class
     * @param val Value to test
     * @return true if val < mean + n std devs
     *         false otherwise
     */
    public boolean underStddev(long val, double n);

    /**
     * Compares the given value to the statistical info on this class
     * @param val Value to test
     * @return true if val lies strictly within mean +/- variance
     *         false otherwise
     */
    public boolean inVariance(long val);

    /**
     * Compares the given value to the statistical info on this class
     * @param val Value to test
     * @return true if val < mean + variance
     *         false otherwise
     */
    public boolean underVariance(long val);

    /** @return statistics summary */
    public String toString();
}
