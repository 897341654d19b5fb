package com.zenrator.util.stat;

/**
 * Statistics class for multidimensional data series with correlation and
 * time dependence.
 * <p>
 * <tt>TODO: Implement a timeSeries or windowAverage property.</tt>
 */
public interface VolumeTimeStat {

	/**
	 * @return the statistical maximum since class load or last reset.
	 * <ul>
	 * <li>Interval of measurement hides real min/max as long as it's consistent.
	 * <li>Does {@code <code>}max > mean * interval{@code </code>} then something
	 * happened.
	 * </ul>
	 */
	public double getMax();
	/**
	 * The undimensioned getters describe the whole series; the int overloads take a dimension
	 * index from zero below getDimensions().
	 */
	public double getMean();
	public double getMin();
	public double getVariance();

	// Sub-dimension access
	public double getMax(int dimension);
	/**
	 * The no-op VolumeTimeStat reports one dimension and returns zero for any index.
	 */
	public double getMean(int dimension);
	public double getMin(int dimension);
	public double getVariance(int dimension);

	/** @return the data sequence dimension */
	public int getDimensions();

	/**
	 * Register a packet has flowed through this channel.
	 *
	 * @param data
	 *            data point for each configured dimension.
	 */
	public boolean post(double... data);

	/**
	 * Clears and resets statistics.
	 * <ul>
	 * <li>Ambiguous behavior with concurrent {@code post()}.
	 * <li>Do not use mean or variance unless a post has completed successfully
	 * after and the operation is complete.
	 * <li>An initial post occurs after reset.
	 * </ul>
	 */
	public void reset();

	/** @return statistics summary */
	public String toString();

	/** @return non-updating snapshot of this statistic */
	public VolumeTimeStat snapshot();
}
