/*
 * Stand-in for the javax.comm serial-port API (a device driver no registry serves).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception
{
	public UnsupportedCommOperationException(String msg)
	{
		super(msg);
	}
}
