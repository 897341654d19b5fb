package com.zenrator.core.newpolicy.core;

import com.zenrator.util.ChainedRuntimeException;

/**
 * Unchecked exception for rule assertion failures. It can chain a cause.
 */
public class RuleAssertionFailureException
	extends ChainedRuntimeException
{
	/**
	 * Creates a RuleAssertionFailureException.
	 * 
	 * @param message the informational message of a RuleAssertionFailureException.
	 */
	public RuleAssertionFailureException(String message)
	{
		super(message);
	}
	
	/**
	 * Creates a RuleAssertionFailureException.
	 *
	 * @param throwable the cause of a RuleAssertionFailureException.
	 */
	public RuleAssertionFailureException(Throwable throwable)
	{
		super(throwable);
	}
	
	/**
	 * Creates a RuleAssertionFailureException.
	 * 
	 * @param message the informational message of a RuleAssertionFailureException.
	 * @param throwable the cause of this RuleAssertionFailureException.
	 */
	public RuleAssertionFailureException(String message, Throwable throwable)
	{
		super(message, throwable);
	}
}
