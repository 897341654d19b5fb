package com.zenrator.core.util.q;

import com.zenrator.puma.alerts.Alert;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes the alert records of the queue files: a 4-byte length followed by the alert's
 * wire format (see GenericQAlertAccess for the generic queue's twin).
 */
class QAlertAccess extends Reportable {
	static final String MODULE = "QAlAc";
	/**
	 * 10485760 is 10 × 1024 × 1024 bytes.
	 */
	static final int MAX_SIZE = 10485760; // 10 MB

	int _dataSize = -1;		// stays -1 when the alert gives no bytes or more than 10 MB
	private byte[] _data = null;
	private Alert _alert = null;

	QAlertAccess(Alert a) {
		this(a, wireFormat(a));
	}

	private QAlertAccess(Alert a, byte[] data) {
		_alert = a;
		_data = data;
		// An alert without bytes, or one larger than MAX_SIZE, keeps _dataSize -1, and writeToFile
		// skips it.
		if (data != null && data.length <= MAX_SIZE)
			_dataSize = data.length;
	}

	private static byte[] wireFormat(Alert a) {
		try {
			return a.toWireFormat();
		} catch (Exception e) {
			return null;
		}
	}

	Alert getAlert() {
		return _alert;
	}

	/* Appends the record at the end of the file, where postAlert has pointed the node. */
	static void writeToFile(RandomAccessFile raf, QAlertAccess qa) throws IOException {
		if (raf != null && qa != null && qa._dataSize > 0) {
			long start = -1;
			try {
				// Records are always appended at the current file end.
				start = raf.length();
				raf.seek(start);
				raf.writeInt(qa._dataSize);
				raf.write(qa._data);
			} catch (IOException io) {
				staticError("writeToFile(raf,qa)", "Exception while writing alert: " + io.getMessage(), MODULE);
				// Drop any partly written record so later reads stay aligned; the caller reports the failure
				if (start >= 0) {
					try {
						// Truncating back to the start removes the partial length and data.
						raf.setLength(start);
					} catch (IOException ignore) {
					}
				}
				throw io;
			}
		}
	}

	/* Null for a skipped or corrupt record; EOFException tells the caller the file ends early. */
	static QAlertAccess readFromFile(RandomAccessFile raf, QNode qn) throws EOFException {
		String methodName = "readFromFile(raf," + qn + ")";
		QAlertAccess qa = null;
		try {
			if (raf != null && qn._dataLocation > 0 && qn._dataLocation < raf.length()) {
				raf.seek(qn._dataLocation);
				int size = raf.readInt();
				// The length in the file must match the node's recorded size. A mismatch means the
				// node points at the wrong offset or a damaged record.
				if (size == qn._dataSize && size > 0 && size <= MAX_SIZE) {
					byte[] data = new byte[size];
					raf.readFully(data);
					qa = new QAlertAccess(new Alert(data), data);
				} else {
					staticError(methodName, "Alert and node sizes do not match: " + size + "," + qn._dataSize + ".  Skipping to next alert.", MODULE);
				}
			} else {
				staticError(methodName, "Alert location is outside the file.  Skipping to next alert.", MODULE);
			}
		} catch (EOFException eof) {
			// An end-of-file is passed up; any other error only skips this record.
			throw eof;
		} catch (Exception e) {
			staticError(methodName, "Error while reading alert: " + e + ".  Skipping to next alert.", MODULE);
		}
		return qa;
	}
}
