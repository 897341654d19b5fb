package com.zenrator.core.communications.common;

/**
 * Base type of all command message formats. Extend this class to come
 * up with specific format for each of the command messages.
 * 
 */
public abstract class CommandMessageFormat {
	
	/**
	 * Its first encoded byte identifies the format on decode, so it must fit in one signed byte.
	 */
	protected int msgFormatId;
	
	/**
	 * Encode the command message into sequence of bytes
	 */
	public abstract byte[] encodeCommandMessage();
	
	/**
	 * Implementations may fill in and return this same instance rather than a new one.
	 */
	public abstract CommandMessageFormat decodeCommandMessage(byte[] message) throws InvalidMessageCodeException;
	
}
