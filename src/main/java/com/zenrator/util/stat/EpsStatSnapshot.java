/*
 * Holds values captured from another EpsStat, as EpsStatImpl.snapshot builds them, and returns
 * them unchanged. The getters and toString read these fields. Each method that would record or
 * reset data throws UnsupportedOperationException, and snapshot returns the same instance.
 */
package com.zenrator.util.stat;

/**
 * Immutable snapshot of the state of a EpsStat.
 */
public class EpsStatSnapshot implements EpsStat {
	private final double _max;
	private final double _mean;
	private final double _min;
	private final double _var;
	private final String _print;

	/**
	 * Arguments come in max, mean, min, variance order, unlike the min/mean/max order of the
	 * printed summary.
	 */
	public EpsStatSnapshot(double max, double mean, double min, double variance, String print) {
		_max = max;
		_mean = mean;
		_min = min;
		_var = variance;
		_print = print;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#getMax()
	 */
	@Override
	public double getMax() {
		return _max;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#getMean()
	 */
	@Override
	public double getMean() {
		return _mean;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#getMin()
	 */
	@Override
	public double getMin() {
		return _min;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#getVariance()
	 */
	@Override
	public double getVariance() {
		return _var;
	}

	/**
	 * Unsupported
	 */
	@Override
	public boolean post() {
		// Every mutating method throws instead of ignoring the call, so a caller that posts to a
		// snapshot fails at once.
		throw new UnsupportedOperationException("Snapshot is unmodifiable");
	}

	/**
	 * Unsupported
	 */
	@Override
	public boolean post(int count) {
		throw new UnsupportedOperationException("Snapshot is unmodifiable");
	}

	/**
	 * Unsupported
	 */
	@Override
	public void reset() {
		throw new UnsupportedOperationException("Snapshot is unmodifiable");
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#snapshot()
	 */
	@Override
	public EpsStat snapshot() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.zenrator.util.stat.EpsStat#toString()
	 */
	@Override
	public String toString() {
		// The text was formatted at capture time, so it matches the stored numbers.
		return _print;
	}

	/**
	 * Unsupported
	 */
	@Override
	public void mark() {
		throw new UnsupportedOperationException("Snapshot is unmodifiable");
	}

	/**
	 * Unsupported
	 */
	@Override
	public void start() {
		throw new UnsupportedOperationException("Snapshot is unmodifiable");
	}
}
