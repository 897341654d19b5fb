package com.zenrator.core.agent.bbs;

import com.zenrator.core.database.sql2.BuffBytesOneReaderOneWriter;
import com.zenrator.puma.alerts.Alert;
import com.zenrator.puma.alerts.AlertDataVisible;
import com.zenrator.util.CvsInfo;
import com.zenrator.util.CvsVersionInterface;
import com.zenrator.util.logging.Log;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NetworkMessageBuilder implements CvsVersionInterface {
	public static final CvsInfo VERSION = new CvsInfo(
			"$Id: NetworkMessageBuilder.java 23873 2011-03-14 18:40:48Z jsmith $");
	public static final String MODULE = "NetworkMessageBuilder";

	public CvsInfo version() {
		return VERSION;
	}

	public String module() {
		return MODULE;
	}

	/**
	 * Four bytes, enough for the int length prefix written in front of each alert.
	 */
	protected static final int alertFrontHeaderSize = Integer.SIZE / 8;

	/**
	 * Writes one length-prefixed alert at the current position. Returns false if the alert did not
	 * fit in a buffer that can still be swapped, so the caller can retry in a new buffer. Overflow
	 * in an already-new buffer is rethrown.
	 */
	public static final boolean buildAlertMessageForParent(Alert a,
			ByteBuffer bb, BuffBytesOneReaderOneWriter bbs, int counter)
			throws Throwable {
		boolean retVal = true;
		int originalPos = bb.position();
		try {
			// mark the buffer in its current state
			bb.mark();

			// Skips the four header bytes now, because the length is known only after
			// serialisation.
			bb.position(originalPos + alertFrontHeaderSize); // leaving room for
																// the header

			AlertDataVisible.toWireFormat(bb, a);
			// The counter is written only when positive.
			if (counter > 0)
				bb.putInt(counter);

			int newPos = bb.position();

			// Length excludes the header and subtracts four more bytes for the counter,
			// only when one was written. For example, a 100 byte body plus counter written at
			// position 0 ends at 108 and gives 108 - 0 - 4 - 4 = 100.
			int alertLen = (newPos - originalPos - alertFrontHeaderSize - (counter > 0 ? Integer.SIZE / 8 : 0));
			if (alertLen > 10240
					&& Log.test(NetworkMessageBuilder.class, 10)) { // debugging
																	// large
																	// alerts
																	// 10k
				Log.message_debug(VERSION, "NetworkMessageBuilder",
						NetworkMessageBuilder.class,
						"Reading alert greater than 100k");
			} else if (alertLen > 1024
					&& Log.test(NetworkMessageBuilder.class, 12)) { // debugging
																	// large
																	// alerts 1k
				Log.method_debug(VERSION, "NetworkMessageBuilder",
						NetworkMessageBuilder.class,
						"Reading alert greater than 1k");
			}
			// Returns to the mark set at originalPos to fill in the length, then jumps back past
			// the alert.
			bb.reset();
			bb.putInt(alertLen);
			bb.position(newPos);
		} catch (BufferOverflowException e) {
			if (bbs.writingWithNewBufferIssued() == false) {
				// restore the buffer to the original position set on entry
				bb.limit(originalPos);
				retVal = false;
			} else {
				Log.err(VERSION,
						"NetworkMessageBuilder",
						NetworkMessageBuilder.class,
						new Object[] { "Alert is larger than buffer ", e });
				// throw the exception to be handled at a higher level
				throw e;
			}
		} catch (IllegalArgumentException e) {
			if (bbs.writingWithNewBufferIssued() == false) {
				// indicate that the buffer needs a new buffer to write to
				// restore the buffer to the original position set on entry
				bb.limit(originalPos);
				retVal = false;
			} else {
				Log.err(VERSION,
						"NetworkMessageBuilder",
						NetworkMessageBuilder.class,
						new Object[] { "Alert is larger than buffer ", e });
				throw e;
			}
		} catch (Throwable t) {
			// restore buffer to the original state
			if (bbs.writingWithNewBufferIssued() == false)
				bb.position(originalPos);
			else {
				// restore the state of the buffer
				bb.rewind();
			}
			// Any other failure is rethrown after the position is put back.
			throw t;
		}
		return retVal;
	}
}
