/*
 * Encodes and decodes the delete-node command, a message made of nothing but its code byte (5).
 * Decoding only checks that byte and returns the same object.
 */
package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;

public class DeleteNodeMsgFormat extends CommandMessageFormat 
						implements MessageParsingConstants
{

	public DeleteNodeMsgFormat()
	{
		msgFormatId = 5;
	}

	public byte[] encodeCommandMessage()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write((byte)msgFormatId);

		return baos.toByteArray();
	}

	public CommandMessageFormat decodeCommandMessage(byte[] message)
		throws InvalidMessageCodeException
	{
		if (message == null)
		{
			return null;
		}
		// Only the code byte is checked; any bytes after it are not read.
		if (message[0] != (byte)msgFormatId)
		{
			throw new InvalidMessageCodeException(
				" Invalid Message Code for DeleteNodeMsgFormat: "
				+ "Received code " + message[0] + " Expected code " +
				msgFormatId);
		}

		return this;

	}
}
