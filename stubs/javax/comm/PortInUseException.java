/*
 * Stand-in for the javax.comm serial-port API (a device driver no registry serves).
 */
package javax.comm;

public class PortInUseException extends Exception
{
	public PortInUseException(String msg)
	{
		super(msg);
	}
}
