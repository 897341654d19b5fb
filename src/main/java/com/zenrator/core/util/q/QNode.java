/*
 * Holds one fixed-size record of a queue file (data size, data location, read flag, creation time)
 * and moves it to and from disk. Each record is serialized in a fixed field order into a 21-byte
 * slot. The static writeToFile and readFromFile seek to a slot by its index, counted from just
 * past the file header. Errors are logged through staticError and setLogOutput instead of being
 * thrown, so readFromFile signals any failure by returning null.
 */
package com.zenrator.core.util.q;

import com.zenrator.core.genericpump.q.GenericQHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.Timestamp;

/**
 * @pre Data to be contained in the Node.
 * @post Contains the data for the Snake Queue (ts, fileLocation, fileSize, read).
 */
class QNode extends Reportable {
	/**
	 * Node slots begin after these 28 bytes at the start of the file, so node writes never overlap
	 * the header.
	 */
	final static long FIRST_LOCATION = 28L;				//the queue header size
	/**
	 * Must equal the bytes written by toWireFormat: int 4, long 8, boolean 1, long 8, which is 21.
	 * Slot 2, for example, starts at 28 + 2*21 = 70.
	 */
	final static long SIZE = 4+8+1+8;					//the byte count of qnode variables
	
	final static String MODULE = "QNode";

	int _dataSize = -1;			// length of the data to be read
	long _dataLocation = -1;	// pointer to the start of the data in the file
	boolean _read = true;		// has the data been read or not
	/**
	 * A new node is stamped with the current time. validateQueue counts a node as a stored alert
	 * only when _read is false, so a default node counts as empty.
	 */
	long _creationTime = System.currentTimeMillis();
	
	QNode(long location, int size) {
  		_dataLocation = location;
  		_dataSize = size;
  	}

	public String toString() {
		try{
  			return "[" + _dataSize + "@" + _dataLocation + "]" + new Timestamp(_creationTime) + " Read == " + _read;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			return "[" + _dataSize + "@" + _dataLocation + "]" + " unknown time " + " Read == " + _read;
		}
  	}

	/**
	 * Fields are read in exactly the order toWireFormat writes them; fewer than 21 bytes in qb
	 * throws EOFException.
	 */
	private QNode(byte[] qb) throws IOException {
		InputStream is = new ByteArrayInputStream(qb);
		DataInputStream dis = new DataInputStream(is);

		_dataSize = dis.readInt();
		_dataLocation = dis.readLong();
		_read = dis.readBoolean();
		_creationTime = dis.readLong();
	}
  
	private byte[] toWireFormat() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream((int) SIZE); //21
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeInt(_dataSize);
		dos.writeLong(_dataLocation);
		dos.writeBoolean(_read);
		dos.writeLong(_creationTime);

		return baos.toByteArray();
	}
  
	/* NOTE! the nodes are numbered from 0 through (QHeader.NODES_PER_FILE - 1) */
	public static void writeToFile(RandomAccessFile raf, QNode qn, int index) {
		String methodName = "writeToFile(raf,qn,index:" + index + ")";

		if ((index < GenericQHeader.NODES_PER_FILE) && (index >= 0)) {
			if ((raf != null) && (qn != null)) {
				try {
					// SIZE is a long, so index*SIZE is computed in long arithmetic.
					raf.seek(FIRST_LOCATION + (index*SIZE));
					raf.write(qn.toWireFormat());
					setLogOutput(true, null);
				} catch (IOException ioe) {
					staticError(methodName, "IOException while writing QNode to disk: " + "("+index+"):" + qn.toString() + ":  " + ioe.getMessage(), MODULE);
					setLogOutput(false, "Unable to write QNode. ");
				}
			} else {
				// lost reference variables
				String error = "Unable to write Qnode to file: ";
				
				if (raf == null)
					error += "raf is null. ";
				if (qn == null)
					error += "qn is null. ";
				
				staticError(methodName, error, MODULE);
			}
		} else {
			// not a valid node
			String error = "Unable to write Qnode to file: ";
			
			if (index >= GenericQHeader.NODES_PER_FILE)
				error += "index is too large: " + index;
			if (index < 0)
				error += "index is too small: " + index;
			
			staticError(methodName, error, MODULE);
		}
	}
  
	/* NOTE! the nodes are numbered from 0 through (QHeader.NODES_PER_FILE - 1) */
	public static QNode readFromFile(RandomAccessFile raf, int index) {
		String methodName = "readFromFile(raf,index:" + index + ")";
		QNode qn = null;

		if ((index < GenericQHeader.NODES_PER_FILE) && (index >= 0)) {
			if (raf != null) {
				try {
					raf.seek(FIRST_LOCATION + (index*SIZE));
					byte[] data = new byte[(int) SIZE];
					int test = raf.read(data);
					
					// A short read, for example from a truncated file, leaves qn null, which
					// validateQueue treats as a corrupted queue.
					if (test == SIZE) {
						setLogOutput(true, null);
						qn = new QNode(data);
					} else {
						// RandomAccessFile.read returns -1 when the slot starts at or past the end
						// of the file.
						if (test == -1) {
							setLogOutput(false, "End of file has been reached in " + methodName);
						} else
							setLogOutput(true, null);

						staticError(methodName, "Read incorrect number of bytes from file:" + test + " instead of " + SIZE, MODULE);
					}
				} catch (IOException io) {
					staticError(methodName, "Something happened in QNode Read(" + index + "):" + io, MODULE);
					setLogOutput(false, "Exception: " + io.getMessage() + methodName);
				}
			} else {
				staticError(methodName, "Unable to read Qnode from file: raf is null", MODULE);
			}
		} else {
			String error = "Unable to read Qnode from file: ";
			
			if (index >= GenericQHeader.NODES_PER_FILE)
				error += "index is too large: " + index;
			if (index < 0)
				error += "index is too small: " + index;
			
			staticError(methodName, error, MODULE);
		}

		return qn;
	}
}
