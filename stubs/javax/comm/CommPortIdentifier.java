/*
 * Stand-in for the javax.comm serial-port API (a device driver no registry serves). This machine
 * reaches no serial device through it: no port is listed and naming one fails.
 */
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public class CommPortIdentifier
{
	public static final int PORT_SERIAL = 1;

	private final String _name;
	private final int _type;

	private CommPortIdentifier(String name, int type)
	{
		_name = name;
		_type = type;
	}

	public static Enumeration getPortIdentifiers()
	{
		return Collections.enumeration(Collections.<CommPortIdentifier>emptyList());
	}

	/**
	 * Every name fails here; javax.comm finds its listed ports.
	 */
	public static CommPortIdentifier getPortIdentifier(String name) throws NoSuchPortException
	{
		throw new NoSuchPortException("no serial device: " + name);
	}

	public String getName()
	{
		return _name;
	}

	public int getPortType()
	{
		return _type;
	}

	/**
	 * Always fails, unlike javax.comm, which opens a free port.
	 */
	public SerialPort open(String owner, int timeout) throws PortInUseException
	{
		throw new PortInUseException(_name);
	}
}
