package com.zenrator.puma.io;

import com.zenrator.util.ByteArrayCharSequence;
import com.zenrator.util.io.RecordReformatter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A data record byte buffer reformatter for syslog output records. This
 * implementation returns the record time header as milliseconds followed by
 * the source words and the message, separated by barriers. The reformatted
 * record is placed into a reusable buffer which is returned.
 * 
 * <p>
 * Lines from syslog log files vary in their structure and time format. Examples
 * of different formats found in syslog log files: <br>
 * Oct 12 10:10:55 hostname sshd[31602]: Accepted password for someuser from ...
 * Oct 21 05:00:46.129 hostname crond[435]: (root) CMD (cd / && run- ... Jul 15
 * 23:30:23.898 hostname daemon: compute-group-lib: WARNING - cfq: Task ...
 * WARNING Oct 18 05:03:44.606 hostname daemon: entd: indication - examplehost
 * firebox private ip set (203.0.113.10) <br>
 * June 20, 2008 22:11:32.827 hostname daemon entd:SpecCheck showAIO(): WARNING
 * 2Ghz Intel processor </br> June 21, 2008 16:56:00.574 hostname daemon
 * Hyper-Threading detected in /proc/cpuinfo. WARNING </br> June 21, 2008
 * 16:56:00.578 hostname daemon bogomips: 4794.84 - WARNING
 * 
 * </p>
 */
public class SyslogReformatter implements RecordReformatter {

	// -------------------------------------------
	// Class private variables.
	// -------------------------------------------

	private static final int BUF_SIZE = 4096;

	// -------------------------------------------
	// Member variables.
	// -------------------------------------------

	/** The date formats used for reading the log file. */
	private final DateFormat[] _inFormat;

	/** The "Date" format for standard output records. */
	private final DateFormat _outFormat;

	/** The string encoding to use for reading records from the log file. */
	private final String _encoding;

	/** The timezone of records from log file. */
	private final TimeZone _timeZone;

	/** The number of records remaining to return. */
	private int _repeatedLines = 0;

	/** Temporary Calendar needed for parsing dates. */
	private final Calendar _tempCalendar;

	/** For Dec/Jan boundary corrections of missing year. */
	private int _year;

	/** For Dec/Jan boundary corrections of missing year. */
	private int _lastMonth;

	/** Reusable formatted characters. */
	private final CharBuffer _dataChars = CharBuffer.allocate(BUF_SIZE);

	/** The delimiter inserted between events within a record. */
	private final String _barrierChars;

	/** Reusable formatted bytes. */
	private final ByteBuffer _dataBytes = ByteBuffer.allocate(BUF_SIZE);

	/** The delimiter inserted between events within a record. */
	private final byte[] _barrierBytes;

	/** The characters decoder. */
	private final CharsetDecoder _decoder;

	/** The characters encoder. */
	private final CharsetEncoder _encoder;

	// -------------------------------------------
	// Constructors, finalize, etc.
	// -------------------------------------------

	/**
	 * Constructs a SyslogReformatter that uses the US-ASCII encoding and the
	 * default timezone.
	 * 
	 */
	public SyslogReformatter() throws UnsupportedEncodingException {
		this("US-ASCII", TimeZone.getDefault().getID());
	}

	/**
	 * 
	 * @param encoding
	 *            String charset name for decoding messages.
	 * @param timezone
	 *            String timezone ID - if null the default timezone will be used.
	 * 
	 */
	public SyslogReformatter(String encoding, String timezone)
			throws UnsupportedEncodingException {

		// A null encoding falls back to US-ASCII. An unknown charset name makes Charset.forName
		// throw.
		this._encoding = encoding == null ? "US-ASCII" : encoding;
		final Charset charset = Charset.forName(_encoding);
		this._decoder = charset.newDecoder();
		this._encoder = charset.newEncoder();

		/* Initialize all of the date parsers and formatters. */
		this._inFormat = new DateFormat[] {
				new SimpleDateFormat("MMM dd HH:mm:ss "),
				new SimpleDateFormat("MMM dd HH:mm:ss.SSS "),
				new SimpleDateFormat("MMM dd, yyyy HH:mm:ss.SSS "),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss\t") };
		this._outFormat = null;

		/* Initialize any special string constants. */
		this._barrierChars = SPACE_CHARS.substring(0, 1);
		// The barrier is a single space, encoded in the record charset so byte and char output
		// match.
		this._barrierBytes = SPACE_CHARS.substring(0, 1).getBytes(_encoding);

		/* Initialize timezone-specific variables. */
		this._timeZone = (timezone == null) ? TimeZone.getDefault() : TimeZone
				.getTimeZone(timezone);

		// The year for headers without one starts as the current year in the record timezone.
		this._tempCalendar = new GregorianCalendar(_timeZone);
		this._year = _tempCalendar.get(Calendar.YEAR);
		this._lastMonth = _tempCalendar.get(Calendar.MONTH);

	}

	// -------------------------------------------
	// Methods
	// -------------------------------------------

	/**
	 * Returns the encoding property.
	 */
	public String getEncoding() {
		return _encoding;
	}

	// -------------------------------------------
	// Helper methods
	// -------------------------------------------

	/**
	 * @return The calendar from the last date parsed.
	 */
	protected Calendar lastRecordDate() {
		return _tempCalendar;
	}

	/**
	 * Process a record of text data and place the reformatted result into the
	 * reusable character buffer. If the record timestamp can't be parsed this
	 * returns null.
	 */
	public synchronized CharBuffer reformat(CharBuffer buff) {

		// Empty input is handed back unchanged rather than as null.
		if (buff.remaining() < 1) {
			return buff; /* EOF, short read, or other problem. */
		}
		/* check for "last repeated" messages here: */
		int repeated = lastMessageRepeatedMessage(buff);
		// The reusable buffer is returned untouched, so it still holds the previous record. This
		// call yields one copy and the other repeated - 1 copies are left for splitChars. For
		// "last message repeated 3 times", that is this call plus 2 splits.
		if (repeated > 0) {
			this._repeatedLines = repeated - 1;
			return _dataChars; /* because we can't return just one record */
		}
		// After slicing, all positions below are relative to the record start.
		buff = buff.slice();

		_dataChars.clear();

		CharBuffer input = null;
		/*
		 * check if the message starts with milliseconds. Log entries logged by
		 * some newer kiwi tools don't have a timestamp, rather they have only
		 * their time in milliseconds, by comparing their timestamps with other
		 * messages we can get a sense of when they occurred
		 */
		int space = startsWithMilliseconds(buff);
		int off = buff.arrayOffset();
		// Epoch-millisecond header, such as "1700000000123 host prog: msg". Here space is 13, the
		// digits are copied as-is and input begins at "host".
		if (space > 0) {
			int pos = buff.position();
			/*
			 * this might throw an exception if the only thing in buff is
			 * time-stamp, should never be the case if the log files are not
			 * corrupted
			 */
			buff.position(pos + space + 1);
			input = buff.slice();
			buff.limit(pos + space).position(pos);
			_dataChars.put(buff);

		} else {

			/* Read the record timestamp. */
			int[] bounds = new int[2];
			// array() spans the whole backing array, so the slice's array offset is added.
			String str = new String(buff.array(), buff.position() + off,
					buff.remaining());
			Calendar date = null;

			try {
				date = getDate(str, bounds);
			} catch (ParseException ex) {
				// Nothing has been written yet, so the flipped buffer is empty. A later repeat
				// notice then repeats an empty record.
				_dataChars.flip();
				return null; /*
							 * couldn't parse the timestamp, if any in the
							 * message.
							 */
			}
			// Keeps only the text after the timestamp.
			buff.limit(bounds[1]).position(bounds[0]);
			input = buff.slice();
			if (_outFormat == null) {
				/* Extract the timestamp in ms. */
				CharBuffer in = CharBuffer
						.wrap(String.valueOf(date.getTimeInMillis()));
				_dataChars.put(in);
			} else {
				/* Extract the timestamp based on the outDateFormat. */
				CharBuffer in = CharBuffer.wrap(_outFormat.format(date.getTime()));
				_dataChars.put(in);

			}
		}
		// msgbounds holds [start, end) pairs relative to input. Each non-empty pair is written
		// after a barrier, in the returned order.
		int[] msgbounds = splitSourceBounds(input, true);
		int pos = input.position();
		for (int i = 1; i < msgbounds.length; i += 2) {
			if (msgbounds[i] - msgbounds[i - 1] != 0) {
				_dataChars.put(_barrierChars);
				int newPos = msgbounds[i - 1] + pos;
				int limit = msgbounds[i] + pos;
				limit = Math.min(_dataBytes.remaining() - newPos, limit);
				input.limit(limit);
				input.position(newPos);
				/* Write the message words. */
				_dataChars.put(input);
			}
		}
		// The same buffer is returned on every call, so its contents are valid only until the next
		// reformat.
		_dataChars.flip();
		return _dataChars;

	}

	/**
	 * Parse the date from the header of a log record and determine the beginning
	 * and ending positions of the date string.
	 * 
	 * @param buff
	 *            The input buffer from which to parse the date.
	 * @param bounds
	 *            Output array where the beginning and ending offsets of the date
	 *            string will be reported.
	 * 
	 * @return The calendar set to the date parsed from the header.
	 * @throws ParseException
	 *             if none of the date formats matches the header.
	 */
	protected final Calendar getDate(String buff, int[] bounds)
			throws ParseException {

		if (_inFormat == null || _inFormat.length < 1) {
			throw new UnsupportedOperationException();
		}

		_tempCalendar.setTime(parse(buff, bounds));

		int month = _tempCalendar.get(Calendar.MONTH);
		int day = _tempCalendar.get(Calendar.DAY_OF_MONTH);
		if (month == Calendar.JANUARY) {
			GregorianCalendar cal = new GregorianCalendar(_timeZone);
			if (month == Calendar.DECEMBER) {
				_year = cal.get(Calendar.YEAR) + 1;
			} else if (_lastMonth == Calendar.DECEMBER) {
				_year = cal.get(Calendar.YEAR);
			}
		}

		// Without a year, "Feb 29" is parsed leniently in 1970 and rolls to Mar 1. In a leap
		// _year, the header is parsed again with the year so Feb 29 is recovered.
		if (month == Calendar.MARCH && day == 1) {
			GregorianCalendar cal = new GregorianCalendar(_timeZone);
			if (cal.isLeapYear(_year)) {
				_tempCalendar.setTime(parseWithYear(buff, _year));
			}
		}
		// The year is always overwritten, because formats without yyyy yield 1970.
		_tempCalendar.set(Calendar.YEAR, _year);
		_lastMonth = _tempCalendar.get(Calendar.MONTH);
		return _tempCalendar;
	}

	private Date parseWithYear(String buff, int year) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		String text = year + " " + buff;
		Date d = null;
		for (int i = 0; d == null && i < _inFormat.length; i++) {
			// A clone is used so the shared formats keep their patterns. For example, 2024 with
			// "Feb 29 10:00:00 host" is parsed by "yyyy MMM dd HH:mm:ss ".
			SimpleDateFormat f = (SimpleDateFormat) _inFormat[i].clone();
			f.applyPattern("yyyy " + f.toPattern());
			pos.setIndex(0);
			pos.setErrorIndex(-1);
			d = f.parse(text, pos);
		}
		if (d == null) {
			throw new ParseException("Unknown date format for record: "
					+ buff, pos.getErrorIndex());
		}
		return d;
	}

	protected final Date parse(String buff, int[] bounds)
			throws ParseException {

		ParsePosition pos = new ParsePosition(0);

		/* Try the first matching parser. */
		Date d = _inFormat[0].parse(buff, pos);
		for (int i = 1; d == null && i < _inFormat.length; i++) {
			// A failed parse sets the error index, so both fields are reset before the next
			// format. The thrown exception carries the last format's error index.
			pos.setIndex(0);
			pos.setErrorIndex(-1);
			d = _inFormat[i].parse(buff, pos);
		}

		if (d == null) {
			throw new ParseException("Unknown date format for record: "
					+ buff, pos.getErrorIndex());
		}

		/* Check if bounds were requested. */
		if (bounds != null) {
			bounds[0] = pos.getIndex();
			// The pattern has already consumed one separator, so this skips one more space, as in
			// a doubled blank.
			if (Character.isSpaceChar(buff.charAt(bounds[0]))) {
				bounds[0]++;
			}
			bounds[1] = buff.length();
		}
		return d;
	}

	private CharSequence[] splitSource(CharSequence buff, boolean strict) {
		int len = buff.length();
		int w1start = 0;
		int w1end = 0;
		int w2start = 0;
		int w2end = 0;

		for (int i = 1; i < len; i++) {

			switch (buff.charAt(i)) {
			case '[':
			case ':':
				if (w2start != 0) {
					w2start = 0;
					w2end = w1end;
					i = len;
					break;
				}
			case '.':
				if (strict && w2start != 0) {
					strict = false;
				}
			default:
				if (w2start == 0 && w1end != 0) {
					w2start = i;
				}
				break;

			case ' ':
			case '\t':
			case '\n':
			case '\r':
			case '\f':
				if (w1end == 0) {
					w1end = i;
				} else if (w2start != 0) {
					w2end = i;
					i = len;
				}
				break;

			}
		}

		CharSequence word1 = buff.subSequence(w1start, w1end);
		CharSequence word2 = null;
		if (strict || w2start == 0) {
			buff = buff.subSequence(w1end + 1, buff.length());
		} else {
			word2 = buff.subSequence(w2start, w2end);
			buff = buff.subSequence(w2end + 1, buff.length());
		}
		return new CharSequence[] { word2, word1, buff };

	}

	/**
	 * Word 1 runs from offset 0 to the first whitespace. Word 2 is the next word, but '[' or ':'
	 * inside it cancels it, and then only word 1 and the rest are returned. A '.' in word 2 turns
	 * strict off, so word 2 becomes a separate source word placed first.
	 */
	private int[] splitSourceBounds(CharSequence buff, boolean strict) {

		int len = buff.length();
		int w1start = 0;
		int w1end = 0;
		int w2start = 0;
		int w2end = 0;
		for (int i = 1; i < len; i++) {

			switch (buff.charAt(i)) {
			case '[':
			case ':':
				if (w2start != 0) {
					w2start = 0;
					w2end = w1end;
					i = len;
					break;
				}
			case '.':
				if (strict && w2start != 0) {
					strict = false;
				}
			default:
				if (w2start == 0 && w1end != 0) {
					w2start = i;
				}
				break;
			case ' ':
			case '\t':
			case '\n':
			case '\r':
			case '\f':
				if (w1end == 0) {
					w1end = i;
				} else if (w2start != 0) {
					w2end = i;
					i = len;
				}
				break;

			}
		}

		if (strict || w2start == 0) {
			// For "host sshd[31602]: Accepted", this returns {0, 4, 5, len}, giving " host
			// sshd[31602]: Accepted".
			return new int[] { w1start, w1end, w1end + 1, len };
		}
		// For "host local7.info rest", this returns {5, 16, 0, 4, 17, len}, giving " local7.info
		// host rest".
		return new int[] { w2start, w2end, w1start, w1end, w2end + 1, len };

	}

	/**
	 * Process a record of text data and place the reformatted result into the
	 * reusable byte buffer. If the record timestamp can't be parsed this
	 * returns null.
	 */
	public synchronized ByteBuffer reformat(ByteBuffer buff) {

		if (buff.remaining() < 1) {
			return buff; /* EOF, short read, or other problem. */
		}
		/* check for "last repeated" messages here: */
		int repeated = lastMessageRepeatedMessage(new ByteArrayCharSequence(
				buff));
		if (repeated > 0) {
			this._repeatedLines = repeated - 1;
			return _dataBytes; /* because we can't return just one record */
		}
		buff = buff.slice();

		_dataBytes.clear();

		ByteBuffer input = null;
		/*
		 * check if the message starts with milliseconds. Log entries logged by
		 * some newer kiwi tools don't have a timestamp, rather they have only
		 * their time in milliseconds, by comparing their timestamps with other
		 * messages we can get a sense of when they occurred
		 */
		int space = startsWithMilliseconds(new ByteArrayCharSequence(buff));
		int off = buff.arrayOffset();
		if (space > 0) {
			int pos = buff.position();
			/*
			 * this might throw an exception if the only thing in buff is
			 * time-stamp, should never be the case if the log files are not
			 * corrupted
			 */
			buff.position(pos + space + 1);
			input = buff.slice();
			buff.limit(pos + space).position(pos);
			_dataBytes.put(buff);

		} else {

			/* Read the record timestamp. */
			int[] bounds = new int[2];
			String str = new String(buff.array(), buff.position() + off,
					buff.remaining());
			Calendar date = null;

			try {
				date = getDate(str, bounds);
			} catch (ParseException ex) {
				_dataBytes.flip();
				return null; /*
							 * couldn't parse the timestamp, if any in the
							 * message.
							 */
			}
			buff.limit(bounds[1]).position(bounds[0]);
			input = buff.slice();
			if (_outFormat == null) {
				/* Extract the timestamp in ms. */
				CharBuffer in = CharBuffer
						.wrap(String.valueOf(date.getTimeInMillis()));
				_encoder.encode(in, _dataBytes, true);

			} else {
				/* Extract the timestamp based on the outDateFormat. */
				CharBuffer in = CharBuffer.wrap(_outFormat.format(date.getTime()));
				_encoder.encode(in, _dataBytes, true);

			}
		}

		int pos = input.position();
		int[] msgbounds = splitSourceBounds(new ByteArrayCharSequence(input),
				true);
		for (int i = 1; i < msgbounds.length; i += 2) {
			if (msgbounds[i] - msgbounds[i - 1] != 0) {
				_dataBytes.put(_barrierBytes);
				int newPos = msgbounds[i - 1] + pos;
				int limit = msgbounds[i] + pos;
				limit = Math.min(_dataBytes.remaining() - newPos, limit);
				input.limit(limit);
				input.position(newPos);
				/* Write the message words. */
				_dataBytes.put(input);
			}

		}
		_dataBytes.flip();
		return _dataBytes;

	}

	/**
	 * Checks whether the CharSequence starts with a timestamp in milliseconds. If
	 * yes then it returns index of the space after the milliseconds else returns
	 * 0. Leading spaces are skipped, and if fewer than 9 digits come before the
	 * first non-digit character the method returns 0.
	 * 
	 * @param buff
	 *            the CharSequence
	 * @return index of the space after the milliseconds else 0
	 */
	private int startsWithMilliseconds(CharSequence buff) {
		// At least 9 digits must come before a space. For example, "1700000000123 host" returns 13
		// and "123 host" returns 0. A header like "2008-06-20" hits '-' first and goes on to the
		// date formats.
		int digits = 0;
		int len = buff.length();
		for (int i = 0; i < len; i++) {
			char ch = buff.charAt(i);
			if (digits == 0 && Character.isSpaceChar(ch)) {
				continue;
			}
			if (digits < 9 && false == Character.isDigit(ch)) {
				return 0;
			} else if (Character.isSpaceChar(ch)) {
				return i;
			}

			digits++;

		}
		return 0;
	}

	/**
	 * Plain substring search that returns -1 when find is longer than string. find must not be
	 * empty, because its first char is read.
	 */
	public static int indexOf(CharSequence string, CharSequence find) {

		int flen = find.length();
		int len = string.length() - flen + 1;

		// Try to optimize this loop by looking for the 1st character of
		// the find string:

		char c0 = find.charAt(0);

		for (int i = 0; i < len; i++) {
			if (string.charAt(i) == c0) {

				// If we found the 1st character of the find string
				// then run through the entire find string, to determine if
				// there's a match starting from offset i.

				int j = 1;
				int k = i + 1;

				do {

					// j is checked before any compare, so a one-char find matches on the first
					// character alone. k stays in range because i is below length - flen + 1.
					if (j >= flen) {
						return i;
					} // found match
				} while (string.charAt(k++) == find.charAt(j++));

			}
		}
		return -1;
	}

	private final static String REPEATED = "last message repeated ";
	private final static int REPEATED_LEN = REPEATED.length();

	private final static String SPACE_CHARS = " \t\n\r\f";

	/**
	 * Returns N for "last message repeated N " found anywhere in the record. It returns 0 when
	 * there is no match, when no space follows N, or when N is not an integer. Callers act only on
	 * a positive result.
	 */
	private int lastMessageRepeatedMessage(CharSequence buffer) {
		boolean retVal = false;

		int index = indexOf(buffer, REPEATED);
		if (index < 0) {
			return 0;
		}

		CharSequence temp = buffer.subSequence(index + REPEATED_LEN,
				buffer.length());
		int endIndex = indexOf(temp, " ");
		if (endIndex < 0) {
			return 0;
		}
		try {
			temp = buffer.subSequence(index + REPEATED_LEN, index + REPEATED_LEN
					+ endIndex);
			return Integer.parseInt(temp.toString());

		} catch (IndexOutOfBoundsException ioobe) {
			return 0;
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Returns the number of split records available to be fetched using the
	 * <code>splitBytes</code> and <code>splitChars</code> methods.
	 */
	public int splitCount() {
		return _repeatedLines;
	}

	/**
	 * Returns the next byte formatted split record and decrements the split
	 * record count. If no splits records are available this will return null.
	 */
	public ByteBuffer splitBytes() {
		// Always the same reusable buffer, so each split repeats the last reformatted record.
		if (_repeatedLines < 1) {
			return null;
		}
		_repeatedLines--;
		return _dataBytes;
	}

	/**
	 * Returns the next character formatted split record and decrements the split
	 * record count. If no splits records are available this will return null.
	 */
	public CharBuffer splitChars() {
		if (_repeatedLines < 1) {
			return null;
		}
		_repeatedLines--;
		return _dataChars;
	}

	/**
	 * Resets the count of pending split records. This will generally only be
	 * called when the underlying stream is resetting.
	 */
	public void splitReset() {
		_repeatedLines = 0;
	}

}
