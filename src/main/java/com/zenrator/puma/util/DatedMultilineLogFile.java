package com.zenrator.puma.util;

import com.zenrator.util.logging.Log;
import com.zenrator.util.udl.Udl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.oro.text.regex.MalformedPatternException;

/**
 * Reads log entries that may span several physical lines, joining them with a tab; an entry ends
 * when the next line parses to a date no earlier than the current entry's date.
 */
public class DatedMultilineLogFile extends SimpleLogFile {
	public static final String CONFIG_multiline = "Multiline";
	public static final String CONFIG_dateFormat = "DateFormat";

	private static final LogFileFactory _factory = new DatedMultilineLogFileFactory();

	protected long _lastLineDate = 0;
	protected int _dateFailCount = 0;
	protected long _prevOffset = 0;

	protected boolean _multiline = false;
	protected DateFormat _dateFormat = null;
	protected String _lineDelimiter = "\t";

	public DatedMultilineLogFile() {
	}

	public DatedMultilineLogFile(Udl configuration) throws IOException, MalformedPatternException {
		super(configuration);
		// The clone keeps attribute lookups below from touching the caller's configuration object.
		configuration = configuration.clone();

		Udl attr = configuration.getAttribute(CONFIG_multiline);
		if (attr != null) {
			_multiline = attr.getDataAsBoolean();
		}

		attr = configuration.getAttribute(CONFIG_dateFormat);
		if (attr != null) {
			// Only SimpleDateFormat patterns are accepted; without DateFormat every line is its
			// own entry because testContinue always returns false.
			_dateFormat = new SimpleDateFormat(attr.getDataAsString());
		}
	}

	public DatedMultilineLogFile(File logfile) throws IOException {
		super(logfile);
	}

	@Override
	public String readLine() throws IOException {
		// Remember where this entry began so the offset can be restored if the read is abandoned.
		_prevOffset = _offset;
		String buff = localReadLine();

		if (buff == null) {
			return null;
		}

		// Zero means the line did not parse; with no date format the current clock time is used
		// instead.
		_lastLineDate = parseDate(buff);

		StringBuilder sb = new StringBuilder();
		sb.append(buff);
		sb.append(_lineDelimiter);

		if (!_multiline) {
			_dataHandler.send(sb.toString());
			return sb.toString();
		}

		while (true) {
			// Track the start of each following line so it can be pushed back if it begins a new
			// entry.
			_prevOffset = _offset;

			String s = localReadLine();
			if ((s == null) || testContinue(s)) {
				// Reset to the start of the line that begins the next entry
				_offset = _prevOffset;
				// localReadLine does not send, so each whole entry goes to the data handler once,
				// here or in the single-line path above.
				_dataHandler.send(sb.toString());
				return sb.toString();
			} else {
				sb.append(s);
				sb.append(_lineDelimiter);
			}
		}
	}

	/**
	 * A line starts a new entry when its parsed date is at or after the last entry's date; a line
	 * that fails to parse yields 0 and so continues the current entry unless the last date was
	 * also 0.
	 */
	protected boolean testContinue(String s) {
		if (_dateFormat != null) {
			long tm = parseDate(s);
			return (tm >= _lastLineDate);
		}
		return false;
	}

	@Override
	protected void fixShrunkFile() {
		// If the offset is larger than the file, the file shrank or is a new file.

		if (_offset > _file.length()) {
			// With a known last date, binary search the new file for it rather than reading from
			// the start; a zero date means nothing was ever parsed, so rewind.
			if (_dateFormat != null && this._lastLineDate != 0) {
				try (RandomAccessFile raf = new RandomAccessFile(_file, "r")) {
					_offset = findDatePosition(_lastLineDate, 0, _file.length(), raf);
				} catch (IOException e) {
					rewind();
				}
			} else {
				rewind();
			}
		}
	}

	/**
	 * Reads the next non-blank physical line from the saved offset, handling moved and shrunk
	 * files first, and stores the new offset; returns null when no complete line is available.
	 */
	public String localReadLine() throws IOException {

		// Length is refreshed on every call so the end-of-file and shrink checks see the current
		// size.
		_length = _file.length();

		// If we're at the end of the file, see if it moved.
		// If it did, open it if it exists and start from 0.
		if (isFinishedReading() && fixMovedFile()) {
			// The moved-file check runs only at end of file, so a rotated log is picked up after
			// the old one has been drained.
			rewind();
		}

		fixShrunkFile();

		// If it's a directory, we can't read it.
		if (_file.isDirectory()) {
			return null;
		}

		// And if we can't read the file, shame on us.
		if (_file.canRead() == false) {
			return null;
		}

		// Open the file as read-only and seek to the last byte position read.
		RandomAccessFile readFile = _readFile;

		if (readFile == null) {
			_readFile = readFile = new RandomAccessFile(_file, "r");
		}

		String buffer = null;
		// Skip past handled data, then read line.
		readFile.seek(_offset);

		buffer = rawReadLine();

		// If the buffer is null, a line hasn't been completed yet.
		// If the buffer is blank, skip it.

		// While either of these conditions is true, keep reading.
		while ((buffer == null) || (buffer.length() == 0)) {
			buffer = rawReadLine();
			// If we hit End of File again, just return null and wait for next
			// trigger.
			if (buffer == null) {
				break;
			}
		}

		// This just sets the offset and resets the number of remembered lines
		// read.
		setState(readFile.getFilePointer());

		return buffer;
	}

	/*
	 * If the file has moved, close it and reopen it by name.
	 * If the new file doesn't exist, keep going.
	 * If the new file exists, open it.
	 * Returns true when the reader should rewind to the start of the file.
	 */
	private final boolean fixMovedFile() throws IOException {
		RandomAccessFile readFile = _readFile;

		// On a move the handle is dropped so the file is reopened by name below.
		if (hasMoved()) {
			Log.info(this, new String[]{_file.getName(), " - Log moved, reopening and rewinding."});
			_file = new File(_name);
			if (readFile != null) {
				readFile.close();
			}
			readFile = null;
			_readFile = null;
		}

		if (!_file.exists()) {
			if (readFile != null) {
				readFile.close();
				readFile = null;
				_readFile = null;
				// A file that vanished while open asks for a rewind so reading restarts when it
				// reappears.
				return true;
			}
			readFile = null;
			_readFile = null;
			return false;
		} else if (readFile == null) {
			_readFile = readFile = new RandomAccessFile(_file, "r");
			// A freshly opened file is read from the beginning.
			return true;
		}

		return false;
	}

	protected long parseDate(String input) {
		if (_dateFormat == null) {
			return System.currentTimeMillis();
		}

		try {
			return _dateFormat.parse(input).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}

	/**
	 * Binary search between byte offsets lb and ub for a line whose date equals date; for example
	 * lb 0, ub 1000 probes at 500.
	 */
	protected long findDatePosition(long date, long lb, long ub, RandomAccessFile raf) throws IOException {
		if (lb >= ub) {
			return lb;
		}

		// What position is in between?
		long pos = ((ub - lb) / 2) + lb;

		// Put the read on the 'middle' position, and make sure we are on the beginning of a line
		raf.seek(pos);
		// Discards the partial line at pos so the next read starts on a line boundary.
		raf.readLine();

		// Now the date!
		String s1 = raf.readLine();
		if (s1 == null) {
			// The probe fell inside the last line; search the lower half.
			return findDatePosition(date, lb, pos, raf);
		}

		// What is the log date here?
		long d = parseDate(s1);

		// Same date, we can return now
		if (d == date) {
			return pos;
		} else if (date < d) {
			// Recursion depth grows with the logarithm of the file size, since the range halves
			// each call.
			return findDatePosition(date, lb, pos, raf);
		} else if (date > d) {
			return findDatePosition(date, pos + 1, ub, raf);
		} else {
			// Reached only when the comparisons above all fail.
			return pos;
		}
	}

	@Override
	public LogFileFactory getFactory() {
		return _factory;
	}
}
