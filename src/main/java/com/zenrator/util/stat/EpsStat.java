package com.zenrator.util.stat;

/**
 * Statistics class to track the data flow rate for a channel.
 * <p>
 * <b>getMin/getMax behavior notes:</b><br>
 * <ul>
 * <li>Since the eps is only calculated every "measureInterval" posts, any single
 * post may not immediately effect the min/max. Java holds the max/min over the
 * lifetime of the statistics object but there is currently no way to guarantee
 * that the measurement is accurate.
 * <li>The minimum can be artificially low when the start point occurs a long
 * time before actual traffic flow. Enability on a running system will cause a
 * sudden drop of short duration (one post).
 * </ul>
 * <p>
 * <i>TODO: Issue eps post with incremental interval count to avoid min/max
 * skewing with data flow pauses and errors.</i>
 */
public interface EpsStat {

	/**
	 * @return the statistical maximum since class load or last reset.
	 * <ul>
	 * <li>Interval of measurement hides real min/max as long as it's consistent.
	 * <li>Does {@code <code>}max > mean * interval{@code </code>} then something
	 * happened.
	 * </ul>
	 */
	double getMax();

	/**
	 * @return the statistical mean since class load or last reset.
	 * <ul>
	 * <li>Total/second over entire lifetime.
	 * <li>Not instantaneous rate.
	 * </ul>
	 */
	double getMean();

	/**
	 * @return the statistical minimum since class load or last reset.
	 * <ul>
	 * <li>Interval of measurement hides real min/max as long as it's consistent.
	 * <li>Does {@code <code>}min < mean / interval{@code </code>} then something
	 * bad happened.
	 * </ul>
	 */
	double getMin();

	/** @return the statistical variance since class load or last reset */
	double getVariance();

	/**
	 * Register a packet has flowed through this channel.
	 */
	boolean post();

	/**
	 * Register packets have flowed through this channel.
	 * <p>
	 * eg. <i>For blocked IO, echo blocksize.</i>
	 */
	boolean post(int count);

	/** Sets the data flow begin at this instant */
	void start();

	/**
	 * Clears and resets statistics.
	 * <ul>
	 * <li>Ambiguous behavior with concurrent {@code post()}.
	 * <li>Do not use mean or variance unless a post has completed successfully
	 * after and the operation is complete.
	 * <li>An initial post occurs after reset.
	 * </ul>
	 */
	void reset();

	/** marks the start of the next post */
	void mark();

	/** @return statistics summary */
	String toString();

	/** @return A fixed snapshot of the statistics at a given instant. */
	EpsStat snapshot();
}
