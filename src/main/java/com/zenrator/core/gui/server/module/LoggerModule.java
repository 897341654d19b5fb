/*
 * Appends LogContext entries to a log file and their SHA digests to a matching hash file, then
 * reads them back to check or list them. Each addLog opens both files in append mode and writes
 * one object through a fresh ObjectOutputStream, so each file is a run of separate serialization
 * streams, each with its own header. The readers match this by opening one ObjectInputStream per
 * record, and checkLogIntegrity pairs the nth log record with the nth hash record. Failures are
 * logged and returned as false or null rather than thrown.
 */
package com.zenrator.core.gui.server.module;

import com.zenrator.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Calendar;
import java.util.Vector;

public class LoggerModule  {

	private Calendar calendar = Calendar.getInstance();
	private static final boolean APPEND = true;
	private String logFileName;
	private String hashFileName;
	
	public LoggerModule(String _logFileName, String _hashFileName) throws FileNotFoundException { 
		if ( _logFileName == null || _hashFileName == null )
			throw new NullPointerException("Logging Module: Null encountered instead of a Configuration-Possible deletion of the Log (or/and) hash file(s)");
		else {
			logFileName = _logFileName;
			hashFileName = _hashFileName;
		}
	}

	public void addLog(LogContext _lc) {
		if (_lc == null)
			throw new NullPointerException("AddLog error: Null encountered");
		else {
			try {
				FileOutputStream fstream = new FileOutputStream(logFileName, APPEND);
				FileOutputStream hstream = new FileOutputStream(hashFileName, APPEND);
				// A new object stream per call writes its own header, which is why the readers
				// open one ObjectInputStream per record.
				ObjectOutputStream fObjStream = new ObjectOutputStream(fstream);
				ObjectOutputStream hObjStream = new ObjectOutputStream(hstream); 
				fObjStream.writeObject(_lc);
				// toHash may return null. That null is written as is, and isHashValid later fails
				// on it, so the integrity check returns false.
				hObjStream.writeObject(_lc.toHash());
				fObjStream.close();
				hObjStream.close();
				fstream.close();
				hstream.close();
			}
			catch(Exception e) {
				Log.error("Logger module", "Reason: "+e.getMessage());
			}	
		}
	}

	/**
	 * Returns true only when every log record's digest matches the hash record in the same
	 * position; an empty log file gives true.
	 */
	public static boolean checkLogIntegrity(String _lFile, String _hFile) throws FileNotFoundException {
		if (_lFile == null || _hFile == null)
			throw new NullPointerException("Null filename(s) encountered");
		else {
			try {
				FileInputStream simpleStream = new FileInputStream(_lFile);
				FileInputStream hashStream = new FileInputStream(_hFile);
				LogContext lc = null;
				ByteArray ba = null;

				// The loop runs while the log stream has bytes available. If the hash file runs
				// out first, its read throws an IOException and the method returns false.
				while (simpleStream.available() > 0) {
					ObjectInputStream fObjInStream = new ObjectInputStream(simpleStream);
					ObjectInputStream hObjInStream = new ObjectInputStream(hashStream);
					lc = (LogContext) fObjInStream.readObject(); 	
					ba = (ByteArray) hObjInStream.readObject();
					if (!lc.isHashValid(ba)) {
						return false;
					}	
				}
				simpleStream.close();
				hashStream.close();
				return true;
			}	
			catch(StreamCorruptedException sc_e) {
				Log.info("Logger module", "Logs tampered");
				Log.error("Logger module", "Reason: "+sc_e.getMessage());
				return false;
			}
			catch(IOException io_e) {
				Log.error("Logger module", "IO error");
				return false;
			}	
			catch(Exception e) {
				Log.error("Logger module", "Reason: "+e.getMessage());
				return false;
			}		
		}
	}

	/**
	 * Returns the stored entries as an Object[] of LogContext. If any read fails, it returns null
	 * and drops the entries already read.
	 */
	public static Object[] getLogs(String _lFile) throws FileNotFoundException {
		if (_lFile == null)
			throw new NullPointerException();
		else {
			try {
				Vector v = new Vector();		
				LogContext lc = null;
				FileInputStream fInStream = new FileInputStream(_lFile);
				while (fInStream.available() > 0) {
					ObjectInputStream fObjInStream = new ObjectInputStream(fInStream);
					lc = (LogContext) fObjInStream.readObject(); 
					if (lc != null)
						v.add(lc);
				}
				fInStream.close();
				return v.toArray();
			}
			catch(Exception e) {
				Log.error("Logger module", "Reason: "+e.getMessage());
				return null;
			}
		}
	}
}
