/*
 * Holds a byte array as a synchronized list of boxed Byte values so it can be serialized. The
 * constructor copies the bytes in, and getBytes copies them back out.
 */
package com.zenrator.core.gui.server.module;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ByteArray implements  Serializable {

	List byteChain  = Collections.synchronizedList(new ArrayList());

	public ByteArray(byte[] byteArray) {
		if (byteArray == null)
			throw new NullPointerException();
		for(int iVal = 0;iVal < byteArray.length;iVal++) {
			Byte b = new Byte(byteArray[iVal]);
			byteChain.add(b);
		}	
	}
		
	/**
	 * Builds a new array sized from the list on every call, so a caller can change the result
	 * without changing the stored bytes.
	 */
	public byte[] getBytes() {
		byte[] tempBytes = new byte[byteChain.size()];
		for(int iVal = 0;iVal < byteChain.size();iVal++) {
			Byte b = (Byte) byteChain.get(iVal);
			tempBytes[iVal] = b.byteValue();
		}
		return tempBytes;	
	}

	int size() {
		return byteChain.size();
	}
}
