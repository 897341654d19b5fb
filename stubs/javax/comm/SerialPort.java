/*
 * Stand-in for the javax.comm serial-port API (a device driver no registry serves): only the
 * members the tree calls on an open port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * javax.comm's SerialPort is an abstract class.
 */
public interface SerialPort
{
	int DATABITS_8 = 8;
	int STOPBITS_1 = 1;
	int PARITY_NONE = 0;

	void setSerialPortParams(int baud, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void close();
}
