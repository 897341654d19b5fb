/*
 * Stand-in for the javax.comm serial-port API (a device driver no registry serves).
 */
package javax.comm;

public class NoSuchPortException extends Exception
{
	public NoSuchPortException(String msg)
	{
		super(msg);
	}
}
