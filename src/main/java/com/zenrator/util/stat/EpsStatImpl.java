/*
 * Measures an event rate in events per second by counting posts in windows timed with
 * System.nanoTime. _start holds the current window's start and is 0 when no window is open.
 * _accumulator counts posts since then. When a window is full (post, post(int)) or is flushed
 * early (mark), pushStat turns its count and elapsed time into one rate sample in a
 * SampleStatistics, which the getters, toString and snapshot read. The first post after
 * construction or reset only starts the clock and is not counted.
 */
package com.zenrator.util.stat;

import JSci.maths.statistics.SampleStatistics;

import java.text.MessageFormat;

public class EpsStatImpl implements EpsStat {
    /**
     * Prints min and max with no decimals, mean and standard deviation with up to two, then the
     * unit; min 10, mean 12.25, max 15, variance 2.25 gives "(10/12.25/15) +/- 1.5 eps".
     */
    private static final MessageFormat STRFMT = new MessageFormat("({0,number,#}/{1,number,0.##}/{2,number,#}) +/- {3,number,0.##} {4}");
    /**
     * Number of posts that closes a window; the factory has already lowered it to at most
     * 1073741823.
     */
    private final int _interval;
    private SampleStatistics _stat;
    private int _accumulator = 0;
    private long _start = 0; // ns

    /** Internal use only */
    EpsStatImpl(int measureInterval) {
        // reset creates the SampleStatistics and leaves _start at 0, so the first post only opens
        // a window; it does not touch _interval.
        reset();
        _interval = measureInterval;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#post()
     */
    @Override
    public final boolean post() {
        // With interval 3, post #1 only sets _start; posts #2 to #4 take _accumulator to 3, and #4
        // pushes one rate sample and returns true.
        if (_start == 0) {
            start();
            return false;
        } else {
            final int accumulated = ++_accumulator;
            // post adds one at a time and every full window sets _accumulator back to 0, so the
            // equality test is hit exactly at the interval.
            if (accumulated == _interval) {
                final long now = System.nanoTime();
                pushStat(_start, now, _interval);
                _accumulator = 0;
                // The next window starts at the instant this one ended, so no time is left out
                // between windows.
                _start = now;
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#post(int)
     */
    @Override
    public final boolean post(int count) {
        if (_start == 0) {
            start();
            return false;
        } else {
            // Any overshoot is kept in the sample: with interval 100, 90 pending and post(25), 115
            // posts are pushed against the elapsed time.
            final int accumulated = _accumulator += count;
            if (accumulated >= _interval) {
                final long now = System.nanoTime();
                pushStat(_start, now, accumulated);
                _accumulator = 0;
                _start = now;
                return true;
            }
        }
        return false;
    }

    private boolean pushStat(long startTime, long time, int size) {
        // Rate is size times 1e9 over elapsed nanoseconds; 500 posts over 250,000,000 ns give 2000
        // eps.
        _stat.update(1000000000d * (((double) size)) / ((double) (time - startTime)));
        return true;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#reset()
     */
    @Override
    public final void reset() {
        // A new SampleStatistics drops every earlier sample, and _start at 0 makes the next post
        // restart the clock.
        _stat = new SampleStatistics();
        _accumulator = 0;
        _start = 0;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#mark()
     */
    @Override
    public final void mark() {
        // Flushes a partly filled window: pending posts become one rate sample and a new window
        // starts now. With nothing pending, neither the samples nor _start change.
        final int pending = _accumulator;
        final long start = _start;
        final long now = System.nanoTime();
        if (pending != 0) {
            _accumulator = 0;
            _start = now;
            pushStat(start, now, pending);
        }
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#getMax()
     */
    @Override
    public double getMax() {
        return _stat.getMaximum();
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#getMin()
     */
    @Override
    public double getMin() {
        return _stat.getMinimum();
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#getMean()
     */
    @Override
    public double getMean() {
        return _stat.getMean();
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#getVariance()
     */
    @Override
    public double getVariance() {
        return _stat.getVariance();
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#toString()
     */
    @Override
    public String toString() {
        return STRFMT.format(new Object[] {getMin(), getMean(), getMax(), Math.sqrt(getVariance()), "eps"});
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#snapshot()
     */
    @Override
    public EpsStat snapshot() {
        // Copies the current values and formatted text, so later posts do not change the returned
        // object.
        return new EpsStatSnapshot(getMax(), getMean(), getMin(), getVariance(), toString());
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.EpsStat#start()
     */
    @Override
    public void start() {
        // Leaves _accumulator as it is, so posts already counted are timed from this new instant.
        _start = System.nanoTime();
    }
}
