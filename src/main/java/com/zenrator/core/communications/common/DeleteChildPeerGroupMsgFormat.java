/*
 * Encodes and decodes a command carrying a peer group name: one byte holding format id 13,
 * followed by the name's bytes in the platform default charset.
 */
package com.zenrator.core.communications.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeleteChildPeerGroupMsgFormat extends CommandMessageFormat implements MessageParsingConstants {
	protected String groupName = "" ;

	
	public DeleteChildPeerGroupMsgFormat(){
		super.msgFormatId = 13;
	}
	
	public DeleteChildPeerGroupMsgFormat(String groupName){
		// The constructor rejects null, but the setter turns null into an empty name.
		if (groupName == null) throw new NullPointerException();
		super.msgFormatId = 13;
		this.groupName = groupName;
	}
	
	public void setGroupName(String groupName){
		if (groupName == null) {
			this.groupName = "";
			return;
		}
		this.groupName = groupName;
	}
	
	public String getGroupName(){
		return groupName;
	}
	
	/**
	 * Encode the command message into sequence of bytes
	 */
	public byte[] encodeCommandMessage() {
		ByteArrayOutputStream baos = null;
		
		try{
			baos = new ByteArrayOutputStream();
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits of the id.
			baos.write((byte) super.msgFormatId);
			baos.write(groupName.getBytes());
			return baos.toByteArray();
		}catch (IOException io_e){
			io_e.printStackTrace();
			return null;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}	
	}
	
	public CommandMessageFormat decodeCommandMessage(byte[] message) throws InvalidMessageCodeException{
		if (message == null) return null;
		// The first byte must equal 13, and the rest becomes the name, e.g. {13, 'a', 'b'} decodes
		// to "ab". Null input returns null, and a match returns this same instance.
		if (message[0] == super.msgFormatId){
			setGroupName( new String(message, 1, message.length - 1) );
			return this;	
		} else {
			throw new InvalidMessageCodeException(" Invalid Message Code for DeleteChildPeerGroupMsgFormat: Received code "
					+message[0] + " Expected code " + super.msgFormatId);
		}

	}
}
