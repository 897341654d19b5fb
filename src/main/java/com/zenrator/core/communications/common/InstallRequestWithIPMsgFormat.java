/*
 * Variant of the install request, code 23, that carries the child's name, event address and IP
 * address, each followed by a '|' byte, then the certificate, with no child id. It reuses the
 * parent's name and certificate fields and setters. Decoding always sets the child id to 0.
 */
package com.zenrator.core.communications.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;

/**
 * Similar to the InstallRequestMsgFormat, however it does not carry a unique ID;
 * 	instead it carries the event address and IP address of the requesting child
 */
public class InstallRequestWithIPMsgFormat extends InstallRequestMsgFormat
										implements MessageParsingConstants
{
	private String _eventAddress = null;
	private String _ipAddress = null;

	public InstallRequestWithIPMsgFormat()
	{
		msgFormatId = 23;
	}


	public String getEventAddress()
	{
		return _eventAddress;
	}

	protected void setEventAddress(String eventAddress)
	{
		_eventAddress = eventAddress;
	}

	public String getIPAddress()
	{
		return _ipAddress;
	}

	protected void setIPAddress(String ipaddress)
	{
		_ipAddress = ipaddress;
	}

	public byte[] encodeCommandMessage()
	{
		try
		{
			// The event and IP addresses must be set first. A null one throws NullPointerException
			// at getBytes, which the generic catch turns into a null return.
			if (certificateRequest == null)
				return null;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream (baos);


			dos.write ((byte)msgFormatId);
			dos.write (childName.getBytes());
			dos.write (0x7C);
			dos.write (_eventAddress.getBytes());
			dos.write (0x7C);
			dos.write (_ipAddress.getBytes());
			dos.write (0x7C);
			dos.write (certificateRequest.getEncoded ());

			return baos.toByteArray ();
		}
		catch (IOException io_e)
		{
			io_e.printStackTrace();
			return null;
		}
		catch (CertificateException ce_e)
		{
			ce_e.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public CommandMessageFormat decodeCommandMessage (byte[] message)
						throws InvalidMessageCodeException
	{
		try
		{
			if (message == null)
				return null;

			// No length check is made. An empty array fails at message[0] and, like a missing '|'
			// later, is caught and returned as null.
			if (message[0] != (byte)msgFormatId)
				throw new InvalidMessageCodeException (
					" Invalid Message Code for InstallRequestWithIPMsgFormat: " +
					"Received code " + message[0] + " Expected code " +
					msgFormatId);

			// No id travels in this format, so the inherited id is reset to 0.
			setChildUniqueId (0);

			// Example: code 23, then n | e | i | and the certificate. The three scans stop at
			// indexes 2, 4 and 6, giving one-byte fields at 1, 3 and 5, and the certificate starts
			// at index 7.
			int firstIndex = 1;
			int index = firstIndex;
			while (message[index] != 0x7C) index++;
			setChildName (new String (message, firstIndex, index - firstIndex));

			index++;
			firstIndex = index;
			while (message[index] != 0x7C) index++;
			setEventAddress(new String (message, firstIndex, index - firstIndex));

			index++;
			firstIndex = index;
			while (message[index] != 0x7C) index++;

			setIPAddress(new String (message, firstIndex, index - firstIndex));
			index++;

			firstIndex = index;

			ByteArrayInputStream bais = new ByteArrayInputStream (
							message, firstIndex, message.length - firstIndex);

			setCertificateRequest (bais);

			return this;
		}
		catch (IOException io_e)
		{
			io_e.printStackTrace();
			return null;
		}
		catch (CertificateException ce_e)
		{
			ce_e.printStackTrace();
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

}
