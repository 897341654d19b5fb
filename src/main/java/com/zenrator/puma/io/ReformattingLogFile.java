/*
 * Produces text lines through a RecordReformatter. Pending split records from the reformatter are
 * returned before a new raw line is read; otherwise a raw line is read, reformatted and decoded
 * with the reformatter's encoding. The first decoded line decides once, for the whole file,
 * whether a dotted severity token is stripped from each line. Seeking clears pending splits first.
 */
package com.zenrator.puma.io;

import com.zenrator.puma.util.BufferedLogFile;
import com.zenrator.puma.util.LogFileFactory;
import com.zenrator.util.PropertyMap;
import com.zenrator.util.io.RecordReformatter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class ReformattingLogFile extends BufferedLogFile {

	private final RecordReformatter _formatter;
	private int isAKiwiLog;

	public ReformattingLogFile(RecordReformatter formatter,
			PropertyMap configuration) throws IOException,
			FileNotFoundException, IllegalArgumentException {
		super(configuration);
		this.isAKiwiLog = -1;
		if (formatter == null) {
			throw new NullPointerException();
		}
		this._formatter = formatter;
	}

	@Override
	public abstract LogFileFactory getFactory();

	/**
	 * 
	 * @see
	 * com.zenrator.puma.util.BufferedLogFile#readLine()
	 */
	@Override
	public String readLine() throws IOException {
		ByteBuffer buf = null;
		if (_formatter.splitCount() > 0) {
			buf = _formatter.splitBytes();
		} else {
			buf = super.bufferReadLine();
			if (buf == null) {
				return null;
			}
			buf = _formatter.reformat(buf);

		}
		if (buf == null) {
			return null;
		}
		String line = new String(buf.array(), buf.position(),
				buf.remaining(), _formatter.getEncoding());
		// -1 means undecided; when the first line holds a severity marker, case -1 falls through
		// into case 1 so that line is stripped too.
		switch (isAKiwiLog) {
		case -1: {
			if (line.contains(".Warning") || line.contains(".Debug")
					|| line.contains(".Info") || line.contains(".Emerg")
					|| line.contains(".Error") || line.contains(".Notice")
					|| line.contains(".Critical") || line.contains(".Alert")) {
				isAKiwiLog = 1;
			} else {
				isAKiwiLog = 0;
				break;
			}
		}
		case 1:
			// Drops the first dotted word that follows a number and a word, e.g. "12 host
			// local7.Warning msg" becomes "12 host msg".
			line = line.replaceFirst("(\\d+ \\S+) \\S+\\.\\S+(.*)", "$1$2");
		}
		return line;
	}

	/**
	 * Sets the file position to the given location, discarding any pending
	 * split records.
	 */
	@Override
	protected void position(long position) {
		_formatter.splitReset();
		super.position(position);
	}

}
