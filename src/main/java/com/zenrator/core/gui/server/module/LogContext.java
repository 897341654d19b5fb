/*
 * Records one log entry (session id, user name, message and creation time as text) and makes or
 * checks a SHA digest over those fields. toHash and isHashValid build the same string by joining
 * the trimmed fields in a fixed order, so a digest from one matches the other while no field
 * changes. The constructor rejects null strings, but that exception is caught and logged inside
 * the constructor, so the object keeps its empty-string defaults and session id 0.
 */
package com.zenrator.core.gui.server.module;

import com.zenrator.util.Log;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class LogContext implements Serializable {

	private int sessionId;
	private String userName = "";
	private String logMessage = "";
	private  String timeString = "";

	public int getSessionId() {
		return sessionId; 
	}	

	public String getUserName() {
		return userName; 
	}

	public String getLogMessage() {
		return logMessage;
	}

	public String getTimeOfAction() {
		return timeString;
	}

	private static MessageDigest md;

	public LogContext(int _sessionId, String _userName, String _logMessage) {
		try {	
			if (_userName == null || _logMessage == null)
				throw new NullPointerException("LogContext: Null String Obtained");
			sessionId = _sessionId;
			userName = _userName;
			logMessage = _logMessage;
			// The time is taken once, here, and is part of the hashed string, so it must come back
			// unchanged after serialization for the hash to match.
			timeString = Calendar.getInstance().getTime().toString();
			md = MessageDigest.getInstance("SHA");
		}
		catch (NoSuchAlgorithmException e) {
			Log.error("Logger module", "Reason: "+e.getMessage());
		}
		catch(Exception e) {
			Log.error("Logger module", "Reason: "+e.getMessage());
		}
	}

	public ByteArray toHash() {
		try {
			// The field order here must stay identical to isHashValid; changing either string
			// makes every stored hash fail to match.
			String s = Integer.toString(sessionId).trim() + userName.trim() + logMessage.trim() + timeString.trim();
			return new ByteArray(MessageDigest.getInstance("SHA").digest(s.trim().getBytes()));	
		}
		catch(Exception e) {
			Log.error("Logger module", "Reason: "+e.getMessage());
			return null;
		}
	}

	public boolean isHashValid(ByteArray _hash) {
		try {	
			String s = Integer.toString(sessionId).trim() + userName.trim() + logMessage.trim() + timeString.trim();
			// The digests are compared byte by byte. A null _hash throws inside the try, so the
			// method returns false.
			return MessageDigest.isEqual(_hash.getBytes(), MessageDigest.getInstance("SHA").digest(s.trim().getBytes())); 
		} 
		catch(Exception e) {
			Log.error("Logger module", "Reason: "+e.getMessage());
			return false;
		}
	}
}
