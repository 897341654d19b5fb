/*
 * Times intervals between begin and end on the same thread. The start time lives in a per-thread
 * Entry, and end computes the elapsed value, drops it if above _maxVal and records it. With
 * threadStats true each thread records into its own SampleStatistics held in its Entry, and
 * getters then see only the calling thread's data. Otherwise one shared SampleStatistics takes
 * every thread's values under synchronization. The range tests compare a value with the mean and
 * the standard deviation or variance.
 */
package com.zenrator.util.stat;

import JSci.maths.statistics.SampleStatistics;

import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

public class TimerStatImpl implements TimerStat {
	private static final MessageFormat STRFMT = new MessageFormat("({0,number,#}/{1,number,0.##}/{2,number,#}) +/- {3,number,0.##} {4}");
	private final ThreadLocal<Entry> _values;
	/**
	 * Null when statistics are kept per thread; each reader picks between this and the caller's
	 * Entry by that null check.
	 */
	private final SampleStatistics _stat;
	private final TimeUnit _unit;
	/**
	 * True for NANOSECONDS or MICROSECONDS, which read System.nanoTime; other units read
	 * System.currentTimeMillis, so SECONDS uses the millisecond clock.
	 */
	private final boolean _nanos;
	private final long _maxVal;

	/** Internal use only */
	TimerStatImpl(TimeUnit timeunit, final boolean threadStats, long maxVal) {
		_values = new ThreadLocal<Entry>(){
			// Each thread gets its Entry on its first get; the Entry holds a SampleStatistics only
			// in per-thread mode.
			protected Entry initialValue() { return new Entry(threadStats ? new SampleStatistics() : null); }
			};
		_stat = threadStats ? null : new SampleStatistics();
		_unit = timeunit;
		_nanos = _unit == TimeUnit.NANOSECONDS || _unit == TimeUnit.MICROSECONDS;
		_maxVal = maxVal;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#begin(com.zenrator.util.CvsVersionInterface, int)
     */
    @Override
    public final long begin(CvsVersionInterface caller, int logLevel) {
        // When the level is not logged nothing starts, so a following end on this thread returns
        // -1 and records nothing.
        if(Log.getInstance().testLog(caller.getClass(), logLevel)) return begin();
        return 0;
    }

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#begin()
     */
	@Override
	public final long begin() {
		final Entry entry = _values.get();
		// A non-zero start means begin was already called on this thread without end.
		if (entry.start != 0) throw new IllegalStateException();
		long val = _nanos ? System.nanoTime() : System.currentTimeMillis();
		// Treats the reading as a count of _unit and converts it to the clock's unit; for the
		// factory's NANOSECONDS timers the nanoTime reading is unchanged.
		val = (_nanos ? TimeUnit.NANOSECONDS : TimeUnit.MILLISECONDS).convert(val, _unit);
		entry.start = val;
		return val;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#end()
     */
	@Override
	public final long end() {
		final Entry entry = _values.get();
		// No open window on this thread: -1 is returned and nothing is recorded.
		if (entry.start == 0) return -1;
		long val = _nanos ? System.nanoTime() : System.currentTimeMillis();
		val = (_nanos ? TimeUnit.NANOSECONDS : TimeUnit.MILLISECONDS).convert(val, _unit);
		// Both readings went through the same conversion, so the difference is in one scale.
		val -= entry.start;
		entry.value = val;
		// Clearing start closes the window so the next begin on this thread is allowed.
		entry.start = 0;
		// The elapsed value is returned even if pushHeuristics drops it for exceeding _maxVal.
		pushHeuristics(entry, val);
		return val;
	}

	private boolean pushHeuristics(Entry entry, long val) {
		// Values above _maxVal are not recorded; with Long.MAX_VALUE every value is kept.
		if (val > _maxVal) return false;
		if (_stat != null)
			synchronized (_stat) {
				_stat.update(val);
			}
		else entry.stat.update(val);
		return true;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#getTimeUnit()
     */
    @Override
	public final TimeUnit getTimeUnit() {
		return _unit;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#getMean()
     */
	@Override
	public final double getMean() {
		return (_stat != null ? _stat : _values.get().stat).getMean();
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#getMax()
     */
	@Override
	public final long getMax() {
		// The double maximum is cast to long, which truncates toward zero.
		return (long) (_stat != null ? _stat : _values.get().stat).getMaximum();
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#getMin()
     */
	@Override
	public final long getMin() {
		return (long) (_stat != null ? _stat : _values.get().stat).getMinimum();
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#getVariance()
     */
	@Override
	public final double getVariance() {
		return (_stat != null ? _stat : _values.get().stat).getVariance();
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#inStddev(long, double)
     */
	@Override
	public final boolean inStddev(long val, double n) {
		// Mean 100, variance 25, n 2 gives a width of 10 and the open range (90, 110): 95 is
		// inside, 110 is not.
		final double stddev = n * Math.sqrt(getVariance());
		final double max = getMean();
		final double min = max - stddev;
		return val < (max + stddev) ? val > min : false;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#underStddev(long, double)
     */
	@Override
	public final boolean underStddev(long val, double n) {
		// Only an upper bound: with mean 100, variance 25 and n 2, any value below 110 passes,
		// however small.
		return val < getMean() + (n * Math.sqrt(getVariance()));
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#inVariance(long)
     */
	@Override
	public final boolean inVariance(long val) {
		// The variance itself is the width here: mean 100 and variance 25 give the open range (75,
		// 125).
		final double var = getVariance();
		final double max = getMean();
		final double min = max - var;
		return val < (max + var) ? val > min : false;
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#underVariance(long)
     */
	@Override
	public final boolean underVariance(long val) {
		return val < getMean() + getVariance();
	}

    /* (non-Javadoc)
     * @see com.zenrator.util.stat.TimerStat#toString()
     */
	@Override
	public String toString() {
		// Standard deviation is printed as the square root of the variance, then the unit label.
		return STRFMT.format(new Object[] { getMin(), getMean(), getMax(), Math.sqrt(getVariance()), unitName(_unit) });
	}

	private static final String unitName(TimeUnit unit) {
		switch (unit) {
		case SECONDS:
			return "s";
		case MICROSECONDS:
			return "us";
		case MILLISECONDS:
			return "ms";
		case NANOSECONDS:
			return "ns";
		default:
			// Units without a label, such as MINUTES, print as "??".
			return "??";
		}
	}

	/**
	 * Per-thread timing state: start of 0 means no window is open, value keeps the last elapsed
	 * time, and stat is this thread's statistics or null in shared mode.
	 */
	class Entry {
		public long start = 0;
		public long value = 0;
		public final SampleStatistics stat;
		public Entry(SampleStatistics stat) { this.stat = stat; }
	};
}
