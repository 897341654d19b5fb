/*
 * Encodes the make-certificate-request command as its single code byte, 9, and decodes by checking
 * that byte and returning the same object.
 */
package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;

public class MakeCertificateRequestMsgFormat extends CommandMessageFormat
									implements MessageParsingConstants
{
		public MakeCertificateRequestMsgFormat()
		{
				msgFormatId = 9;
		}

		public byte[] encodeCommandMessage()
		{
				try
				{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						baos.write ((byte)msgFormatId);
						return baos.toByteArray();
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
				if (message == null)
						return null;

				// Only the first byte is checked. A mismatch throws InvalidMessageCodeException
				// straight to the caller, since nothing here catches it.
				if (message[0] == (byte)msgFormatId)
						return this;

				else
						throw new InvalidMessageCodeException (
										" Invalid Message Code for MakeCertificateRequestMsgFormat: " +
										"Received code " + message[0] + " Expected code " +
										msgFormatId);
		}
}
