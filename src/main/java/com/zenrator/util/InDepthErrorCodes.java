package com.zenrator.util;

/**
 * Error codes shared by in-depth query implementations
 */

public class InDepthErrorCodes
{
	/**
	 * Unknown error
	 */
	public static final int UNK_ERR=0;
	/**
	 * Communication error
	 */
	public static final int COMM_ERR=1;
	/**
	 * Database query error
	 */
	public static final int QUERY_ERR=2;
	/**
	 * Calculated result error
	 */
	public static final int RESULT_ERR=3;
}
